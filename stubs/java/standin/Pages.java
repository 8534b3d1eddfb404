// Part of the stand-in for the school's servers (Backend.java): what each server answers.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * What the school backend, the route server and the tracking API answer, worked out from the data
 * file and from what earlier requests stored here. Every public-facing method is synchronized on
 * this object, so the servers' pool threads see one consistent state.
 */
class Pages {

    /** One answer: HTTP status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String s) {
            String type = s.startsWith("{") || s.startsWith("[") ? "application/json; charset=UTF-8"
                    : "text/html; charset=UTF-8";
            return new Reply(status, type, s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** 30 km/h, the speed the route server assumes. */
    private static final double SPEED = 8.33;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String dataPath;
    private Data data;

    /** First device id that logged in, per user name (lower case). */
    private final Map<String, String> imeis = new LinkedHashMap<>();
    /** Running trips by group id: group_id, group_name, user, bus_id, bus_name, route_id, leg, since. */
    private final Map<String, Map<String, String>> bookings = new LinkedHashMap<>();
    /** Absences: id, stid, gid, absence_type, notes, time, distance, user, day, at. */
    private final List<Map<String, String>> absences = new ArrayList<>();
    /** Check-ins and removals: stid, gid, leg, present, day, at, source. */
    private final List<Map<String, String>> attendance = new ArrayList<>();
    /** Parent notices "the bus is near": stid, gid, user, text, day, at, source. */
    private final List<Map<String, String>> notices = new ArrayList<>();
    /** Supervisor messages: stid, msg, user, day, at. */
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final List<Map<String, String>> tracking = new ArrayList<>();
    private final List<Map<String, String>> errors = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> requests = new LinkedHashMap<>();
    private int nextAbsenceId, nextGeofId, nextRouteId;

    Pages(String dataPath) throws IOException {
        this.dataPath = dataPath;
        reset();
    }

    /** Reads the data file again and forgets everything the requests stored. */
    synchronized void reset() throws IOException {
        data = Data.load(dataPath);
        imeis.clear();
        bookings.clear();
        absences.clear();
        attendance.clear();
        notices.clear();
        messages.clear();
        tracking.clear();
        errors.clear();
        logs.clear();
        requests.clear();
        nextAbsenceId = 1;
        nextGeofId = 1;
        nextRouteId = 1;
        for (Data.Student s : data.students)
            for (Data.Geofence g : s.geofences) nextGeofId = Math.max(nextGeofId, toInt(g.geof_id) + 1);
        for (Data.Route r : data.routes) nextRouteId = Math.max(nextRouteId, toInt(r.route_id) + 1);
    }

    // ---- accessors (copies) ----

    synchronized List<Map<String, String>> trackingRows() {
        return copy(tracking);
    }

    synchronized List<Map<String, String>> errorRows() {
        return copy(errors);
    }

    synchronized List<Map<String, String>> bookings() {
        return copy(new ArrayList<>(bookings.values()));
    }

    synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    synchronized List<Map<String, String>> requests(String page) {
        List<Map<String, String>> l = requests.get(page);
        return l == null ? new ArrayList<>() : copy(l);
    }

    // ---- HTTPS: school backend ----

    synchronized Reply school(String method, String path, String rawQuery, byte[] body, String contentType) {
        String p = path.replaceAll("/+", "/");
        Map<String, String> query = form(rawQuery, "UTF-8");
        Map<String, String> f = new LinkedHashMap<>(query);
        f.putAll(form(new String(body, java.nio.charset.StandardCharsets.ISO_8859_1), charset(contentType)));
        if (p.contains("loginclean_new2.php")) return Reply.text(200, login(f, rawQuery));
        if (p.contains("loginclean_supervisor.php")) return Reply.text(200, supervisorLogin(f, rawQuery));
        if (p.endsWith("/exe_log.php") || p.endsWith("/exe_log")) {
            record("exe_log", f);
            logs.add(f.getOrDefault("text", ""));
            return Reply.text(200, "1");
        }
        if (p.endsWith("/mobileapp_sup.php")) {
            String page = f.getOrDefault("page", "");
            record(page, f);
            return Reply.text(200, page(page, f));
        }
        if (p.toLowerCase().endsWith(".jpg")) {
            for (Data.Student s : data.students)
                if (s.image != null && !s.image.isEmpty() && p.equals("/" + s.image.replaceAll("^/+", "")))
                    return new Reply(200, "image/jpeg", photo(s));
        }
        return Reply.text(404, "not found");
    }

    private String page(String page, Map<String, String> f) {
        switch (page) {
            case "groups": return groups(f);
            case "buses_list": return busesList(f);
            case "book_bus": return bookBus(f);
            case "get_routes": return getRoutes(f);
            case "students": return students(f);
            case "remove_attendance": return removeAttendance(f);
            case "submit_att": return submitAttendance(f);
            case "inform_abs2": return informAbsence(f);
            case "inform_absm": return informAbsences(f);
            case "notif_geof": return notifyNear(f);
            case "std_geof2": return saveGeofence(f);
            case "notif_sup": return notifySupervisor(f);
            case "notifications": return notifications(f);
            case "update_route": return updateRoute(f);
            case "geof_std": return parentGeofences(f);
            case "geof2": return studentGeofences(f);
            case "save_error": return saveError(f);
            case "mobileLogError": return mobileLogError(f);
            default: return "0";
        }
    }

    /** loginclean_new2.php: "1" right credentials, "3" right credentials from another device, "0" wrong. */
    private String login(Map<String, String> q, String rawQuery) {
        q.put("query", nz(rawQuery));
        record("login", q);
        Data.Supervisor s = data.supervisor(q.get("USER"), q.get("PASS"));
        String success = "0", name = "";
        if (s != null) {
            name = s.name;
            String imei = q.getOrDefault("imei", "");
            String first = imeis.get(s.user.toLowerCase());
            if (first == null) {
                imeis.put(s.user.toLowerCase(), imei);
                success = "1";
            } else {
                success = first.equals(imei) ? "1" : "3";
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("name", name);
        return result(r);
    }

    /** loginclean_supervisor.php: the account's type, name and the app version it should run. */
    private String supervisorLogin(Map<String, String> q, String rawQuery) {
        q.put("query", nz(rawQuery));
        record("login_supervisor", q);
        Data.Supervisor s = data.supervisor(q.get("USER"), q.get("PASS"));
        JsonObject r = new JsonObject();
        r.addProperty("success", s != null ? "1" : "0");
        r.addProperty("type", s != null ? s.type : "");
        r.addProperty("name", s != null ? s.name : "");
        r.addProperty("android", s != null ? s.android : "0");
        r.addProperty("android_imp", s != null ? s.android_imp : "0");
        return result(r);
    }

    private String result(JsonObject r) {
        JsonArray a = new JsonArray();
        a.add(r);
        JsonObject o = new JsonObject();
        o.add("login_result", a);
        return gson.toJson(o);
    }

    private String groups(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        if (s == null) return "0";
        int[] days = new int[7];
        JsonArray arr = new JsonArray();
        for (Data.Group g : data.groups) {
            if (!data.runs(s, g)) continue;
            Map<String, String> b = bookings.get(g.group_id);
            JsonObject o = new JsonObject();
            o.addProperty("group_id", g.group_id);
            o.addProperty("group_name", g.group_name);
            o.addProperty("active", b != null ? "1" : "0");
            o.addProperty("userid", b != null ? b.get("user") : "-");
            o.addProperty("enter", b != null ? b.get("leg") : "0");
            o.addProperty("morning_stime", g.morning_stime);
            o.addProperty("evening_stime", g.evening_stime);
            arr.add(o);
            String[] flags = g.working_days == null ? new String[0] : g.working_days.split(",");
            for (int i = 0; i < 7 && i < flags.length; i++) if (flags[i].trim().equals("1")) days[i] = 1;
        }
        StringBuilder wd = new StringBuilder();
        for (int i = 0; i < 7; i++) wd.append(i == 0 ? "" : ",").append(days[i]);
        JsonObject o = new JsonObject();
        o.addProperty("working_days2", wd.toString());
        o.add("groups", arr);
        return gson.toJson(o);
    }

    private String busesList(Map<String, String> f) {
        if (auth(f) == null) return "0";
        JsonArray arr = new JsonArray();
        for (Data.Bus b : data.buses) {
            JsonObject o = new JsonObject();
            o.addProperty("bus_id", b.bus_id);
            o.addProperty("bus_name", b.bus_name);
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("buses_list", arr);
        return gson.toJson(o);
    }

    /**
     * cancelled "0" starts the group's trip with the bus (bus "0" = without a listed bus); refused
     * when another supervisor runs the group or another group has the bus. cancelled "1" ends it.
     */
    private String bookBus(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        Data.Group g = data.group(f.get("group_id"));
        if (s == null || g == null || !data.runs(s, g)) return "0";
        Map<String, String> b = bookings.get(g.group_id);
        if ("1".equals(f.get("cancelled"))) {
            if (b == null) return "1";
            if (!b.get("user").equalsIgnoreCase(s.user)) return "0";
            bookings.remove(g.group_id);
            return "1";
        }
        if (b != null && !b.get("user").equalsIgnoreCase(s.user)) return "0";
        String busId = num(f.get("bus_id"));
        if (!busId.equals("0")) {
            if (data.bus(busId) == null) return "0";
            for (Map<String, String> other : bookings.values())
                if (other.get("bus_id").equals(busId) && !other.get("group_id").equals(g.group_id)) return "0";
        }
        Map<String, String> nb = new LinkedHashMap<>();
        nb.put("group_id", g.group_id);
        nb.put("group_name", g.group_name);
        nb.put("user", s.user);
        nb.put("bus_id", busId);
        nb.put("bus_name", f.getOrDefault("bus_name", ""));
        nb.put("route_id", "0");
        nb.put("leg", "0");
        nb.put("since", now());
        bookings.put(g.group_id, nb);
        return "1";
    }

    private String getRoutes(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        Data.Group g = data.group(f.get("group_id"));
        if (s == null || g == null || !data.runs(s, g)) return "0";
        String type = num(f.get("type"));
        JsonArray arr = new JsonArray();
        for (Data.Route r : data.routes) {
            if (!r.group_id.equals(g.group_id)) continue;
            if (!type.equals("0") && !type.isEmpty() && !type.equals(r.type)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("route_id", r.route_id);
            o.addProperty("route_name", r.route_name);
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("get_routes", arr);
        return gson.toJson(o);
    }

    /** The group's students (route "0") or a route's students in its order, with today's state for the leg. */
    private String students(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        Data.Group g = data.group(f.get("group_id"));
        if (s == null || g == null || !data.runs(s, g)) return "0";
        String leg = num(f.get("time"));
        String routeId = num(f.get("route_id"));
        List<Data.Student> list = new ArrayList<>();
        if (routeId.isEmpty() || routeId.equals("0")) {
            list = data.studentsOf(g.group_id);
        } else {
            Data.Route r = data.route(routeId);
            if (r != null && r.group_id.equals(g.group_id))
                for (String id : r.students) {
                    Data.Student st = data.student(id);
                    if (st != null && st.group_id.equals(g.group_id)) list.add(st);
                }
        }
        if ("yes".equals(f.get("save"))) {
            Map<String, String> b = bookings.get(g.group_id);
            if (b != null && b.get("user").equalsIgnoreCase(s.user)) {
                b.put("route_id", routeId.isEmpty() ? "0" : routeId);
                b.put("leg", leg);
            }
        }
        String period = period(leg);
        String today = today();
        JsonArray arr = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            Data.Student st = list.get(i);
            Map<String, String> abs = absence(st.stid, period, today);
            Data.Geofence home = home(st, period);
            JsonObject o = new JsonObject();
            o.addProperty("stid", st.stid);
            o.addProperty("name", st.name);
            o.addProperty("att", present(st.stid, g.group_id, leg, today) ? "1" : "0");
            o.addProperty("order", String.valueOf(i + 1));
            o.addProperty("image", st.image == null ? "" : st.image);
            o.addProperty("absence", abs != null ? "1" : "0");
            o.addProperty("notes", abs != null ? abs.get("notes") : nz(st.notes));
            o.addProperty("absenceID", abs != null ? abs.get("id") : "0");
            o.addProperty("lon", home != null ? home.lon : zero(st.lon));
            o.addProperty("lat", home != null ? home.lat : zero(st.lat));
            o.addProperty("geoid", home != null ? home.geof_id : "0");
            o.addProperty("geoname", home != null ? home.name : "");
            o.addProperty("notification", notified(st.stid, today) ? "1" : "0");
            o.addProperty("rfid", nz(st.rfid));
            o.addProperty("contactPhone", nz(st.contactPhone));
            o.addProperty("isActive", st.isActive == null ? "1" : num(st.isActive));
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("student", arr);
        return gson.toJson(o);
    }

    /** std_info "sid,att,time,type,name": the student's check-in for the leg is taken back. */
    private String removeAttendance(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        Data.Group g = data.group(f.get("group_id"));
        if (s == null || g == null || !data.runs(s, g)) return "0";
        String[] rec = f.getOrDefault("std_info", "").split("\\*\\*")[0].split(",");
        Data.Student st = data.student(rec[0]);
        if (st == null || !st.group_id.equals(g.group_id)) return "0";
        String leg = num(f.get("time"));
        if (leg.isEmpty() && rec.length > 3) leg = num(rec[3]);
        attend(st.stid, g.group_id, leg, false, System.currentTimeMillis(), "remove_attendance");
        return "1";
    }

    /** std_info "sid,att,time,type,name" records joined by "**". */
    private String submitAttendance(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        Data.Group g = data.group(f.get("group_id"));
        if (s == null || g == null || !data.runs(s, g)) return "0";
        int n = 0;
        for (String one : f.getOrDefault("std_info", "").split("\\*\\*")) {
            String[] rec = one.split(",");
            Data.Student st = data.student(rec[0]);
            if (st == null || !st.group_id.equals(g.group_id)) continue;
            String leg = num(f.get("time"));
            if (leg.isEmpty() && rec.length > 3) leg = num(rec[3]);
            attend(st.stid, g.group_id, leg, rec.length > 1 && rec[1].trim().equals("1"),
                    System.currentTimeMillis(), "submit_att");
            n++;
        }
        return n > 0 ? "1" : "0";
    }

    /** status add / delete of one absence; absence_type "1" morning, "2" evening. */
    private String informAbsence(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        Data.Student st = data.student(f.get("stdid"));
        if (s == null || st == null) return "0";
        String type = num(f.get("absence_type"));
        String status = f.getOrDefault("status", "");
        if (status.equals("add")) {
            addAbsence(s, st, type, nz(f.get("gid")), nz(f.get("notes")), nz(f.get("time")), nz(f.get("distance")));
            return "1";
        }
        if (status.equals("delete")) {
            Map<String, String> found = null;
            String id = num(f.get("id"));
            for (Map<String, String> a : absences) if (a.get("id").equals(id)) found = a;
            if (found == null) found = absence(st.stid, type, today());
            if (found == null) return "0";
            absences.remove(found);
            return "1";
        }
        return "0";
    }

    /** abslist = [{"absence_type","stdid","time","gid"}, ...]; all or nothing. */
    private String informAbsences(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        if (s == null) return "0";
        JsonArray list;
        try {
            list = JsonParser.parseString(f.getOrDefault("abslist", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return "0";
        }
        List<Data.Student> sts = new ArrayList<>();
        for (JsonElement e : list) {
            Data.Student st = data.student(str(e.getAsJsonObject(), "stdid"));
            if (st == null) return "0";
            sts.add(st);
        }
        if (sts.isEmpty()) return "0";
        for (int i = 0; i < list.size(); i++) {
            JsonObject o = list.get(i).getAsJsonObject();
            addAbsence(s, sts.get(i), num(str(o, "absence_type")), str(o, "gid"), "", str(o, "time"), "0");
        }
        return "1";
    }

    private void addAbsence(Data.Supervisor s, Data.Student st, String type, String gid, String notes,
                            String time, String distance) {
        Map<String, String> a = absence(st.stid, type, today());
        if (a == null) {
            a = new LinkedHashMap<>();
            a.put("id", String.valueOf(nextAbsenceId++));
            absences.add(a);
        }
        a.put("stid", st.stid);
        a.put("gid", num(gid));
        a.put("absence_type", type);
        a.put("notes", notes);
        a.put("time", time);
        a.put("distance", distance);
        a.put("user", s.user);
        stamp(a, System.currentTimeMillis());
    }

    /** The parents are told the bus is near; the student's row shows it for the rest of the day. */
    private String notifyNear(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        Data.Student st = data.student(f.get("stid"));
        if (s == null || st == null) return "0";
        Map<String, String> n = new LinkedHashMap<>();
        n.put("stid", st.stid);
        n.put("gid", num(f.get("gid")));
        n.put("user", s.user);
        n.put("text", "The bus is about to arrive.");
        n.put("source", "notif_geof");
        stamp(n, System.currentTimeMillis());
        notices.add(n);
        return "1";
    }

    /**
     * A student's home geofence: new (at most 3), or geof_id's one changed; an update of geof_id 0 (a home
     * known only from the student record) makes a new one.
     */
    private String saveGeofence(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        Data.Student st = data.student(f.get("stdid"));
        if (s == null || st == null) return "0";
        String lon = nz(f.get("lon")), lat = nz(f.get("lat"));
        try {
            Double.parseDouble(lon);
            Double.parseDouble(lat);
        } catch (NumberFormatException e) {
            return "0";
        }
        String time = num(f.get("location_time"));
        Data.Geofence g = null;
        if (f.containsKey("geof_id")) {
            for (Data.Geofence x : st.geofences) if (x.geof_id.equals(num(f.get("geof_id")))) g = x;
            if (g == null)
                for (Data.Geofence x : st.geofences)
                    if (same(x.lon, f.get("old_lon")) && same(x.lat, f.get("old_lat"))) g = x;
            if (g == null && !num(f.get("geof_id")).equals("0")) return "0";
        }
        if (g == null) {
            if (st.geofences.size() >= 3) return "0";
            g = new Data.Geofence();
            g.geof_id = String.valueOf(nextGeofId++);
            st.geofences.add(g);
        }
        for (Data.Geofence x : st.geofences) if (x != g && time.equals(x.location_time)) x.active = "0";
        g.lon = lon;
        g.lat = lat;
        g.name = nz(f.get("name_geof"));
        g.location_time = time;
        g.active = "1";
        return "1";
    }

    private String notifySupervisor(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        String msg = nz(f.get("msg"));
        if (s == null || msg.isEmpty()) return "0";
        int n = 0;
        for (String id : nz(f.get("stid")).split(",")) {
            Data.Student st = data.student(id);
            if (st == null) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("stid", st.stid);
            m.put("msg", msg);
            m.put("user", s.user);
            stamp(m, System.currentTimeMillis());
            messages.add(m);
            n++;
        }
        return n > 0 ? "1" : "0";
    }

    /** What the student's parents were told on the day whose midnight GMT is timestamp. */
    private String notifications(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        if (s == null) return "0";
        String sid = num(f.get("sid"));
        String day;
        try {
            day = Instant.ofEpochSecond(Long.parseLong(nz(f.get("timestamp")).trim()))
                    .atZone(ZoneOffset.UTC).toLocalDate().toString();
        } catch (RuntimeException e) {
            return "0";
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : messages)
            if (m.get("stid").equals(sid) && m.get("day").equals(day))
                out.add(note("Message from the supervisor", m.get("msg"), "1", m));
        for (Map<String, String> n : notices)
            if (n.get("stid").equals(sid) && n.get("day").equals(day))
                out.add(note("The bus is near", n.get("text"), "2", n));
        for (Map<String, String> a : absences)
            if (a.get("stid").equals(sid) && a.get("day").equals(day))
                out.add(note(a.get("absence_type").equals("1") ? "Morning absence" : "Afternoon absence",
                        a.get("notes"), "3", a));
        out.sort((a, b) -> Long.compare(Long.parseLong(a.get("at")), Long.parseLong(b.get("at"))));
        JsonArray arr = new JsonArray();
        for (Map<String, String> n : out) {
            JsonObject o = new JsonObject();
            o.addProperty("reason", n.get("reason"));
            o.addProperty("noti_text", n.get("noti_text"));
            o.addProperty("reason_code", n.get("reason_code"));
            o.addProperty("date", n.get("date"));
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("notifications", arr);
        return gson.toJson(o);
    }

    private Map<String, String> note(String reason, String text, String code, Map<String, String> from) {
        Map<String, String> n = new LinkedHashMap<>();
        n.put("reason", reason);
        n.put("noti_text", text);
        n.put("reason_code", code);
        n.put("date", from.get("date"));
        n.put("at", from.get("at"));
        return n;
    }

    /** flag 1 add, 2 change (name and students), 3 delete. */
    private String updateRoute(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        Data.Group g = data.group(f.get("group_id"));
        if (s == null || g == null || !data.runs(s, g)) return "0";
        String flag = num(f.get("flag"));
        String name = nz(f.get("route_name")).trim();
        Data.Route r = data.route(f.get("route_id"));
        if (r != null && !r.group_id.equals(g.group_id)) r = null;
        if (flag.equals("3")) {
            if (r == null) return "0";
            data.routes.remove(r);
            return "1";
        }
        if (!flag.equals("1") && !flag.equals("2")) return "0";
        List<String> ids = new ArrayList<>();
        try {
            JsonArray a = JsonParser.parseString(nz(f.get("list_student"))).getAsJsonArray();
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : a) items.add(e.getAsJsonObject());
            items.sort((x, y) -> Integer.compare(toInt(str(x, "order")), toInt(str(y, "order"))));
            for (JsonObject o : items) {
                Data.Student st = data.student(str(o, "std_id"));
                if (st == null || !st.group_id.equals(g.group_id)) return "0";
                if (!ids.contains(st.stid)) ids.add(st.stid);
            }
        } catch (RuntimeException e) {
            return "0";
        }
        if (name.isEmpty()) return "0";
        if (flag.equals("1")) {
            if (ids.isEmpty()) return "0";
            r = new Data.Route();
            r.route_id = String.valueOf(nextRouteId++);
            r.group_id = g.group_id;
            r.type = num(f.get("type"));
            data.routes.add(r);
        } else if (r == null) {
            return "0";
        }
        r.route_name = name;
        r.students = ids;
        return "1";
    }

    private String parentGeofences(Map<String, String> f) {
        if (auth(f) == null) return "0";
        String stid = num(f.get("stid"));
        JsonArray arr = new JsonArray();
        for (Data.ParentGeofence p : data.parent_geofences) {
            if (!num(p.stid).equals(stid)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("geof_name", p.geof_name);
            o.addProperty("geof_group", p.geof_group);
            o.addProperty("geof_lon", p.lon);
            o.addProperty("geof_lat", p.lat);
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("geof_std", arr);
        return gson.toJson(o);
    }

    /** The group's students with up to three geofences each, "lon,lat,id,name,active". */
    private String studentGeofences(Map<String, String> f) {
        Data.Supervisor s = auth(f);
        Data.Group g = data.group(f.get("group_id"));
        if (s == null || g == null || !data.runs(s, g)) return "0";
        JsonArray arr = new JsonArray();
        for (Data.Student st : data.studentsOf(g.group_id)) {
            JsonObject o = new JsonObject();
            o.addProperty("stid", st.stid);
            o.addProperty("std_name", st.name);
            o.addProperty("rfid", nz(st.rfid));
            for (int i = 0; i < 3; i++) {
                String loc = "";
                if (i < st.geofences.size()) {
                    Data.Geofence x = st.geofences.get(i);
                    loc = x.lon + "," + x.lat + "," + x.geof_id + "," + x.name + "," + ("1".equals(x.active) ? "1" : "0");
                }
                o.addProperty("loc" + (i + 1), loc);
            }
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("student", arr);
        return gson.toJson(o);
    }

    /** errorList = [{time, error, group, error_id, error_me, lat, lon}, ...]. */
    private String saveError(Map<String, String> f) {
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(nz(f.get("errorList"))).getAsJsonArray()) {
                Map<String, String> row = flat(e.getAsJsonObject());
                row.put("USER", nz(f.get("USER")));
                rows.add(row);
            }
        } catch (RuntimeException e) {
            return "0";
        }
        errors.addAll(rows);
        return "1";
    }

    private String mobileLogError(Map<String, String> f) {
        if (auth(f) == null) return "0";
        logs.add(nz(f.get("log")));
        return "1";
    }

    // ---- HTTP: route server ----

    /** /route/v1/{profile}/{lon},{lat};{lon},{lat}: straight line at 30 km/h. */
    synchronized Reply route(String path, String rawQuery) {
        String[] parts = path.split("/");
        List<double[]> pts = new ArrayList<>();
        if (parts.length >= 5 && parts[1].equals("route")) {
            for (String c : parts[parts.length - 1].split(";")) {
                String[] ll = c.split(",");
                try {
                    pts.add(new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])});
                } catch (RuntimeException e) {
                    pts.clear();
                    break;
                }
            }
        }
        Map<String, String> req = new LinkedHashMap<>();
        req.put("path", path);
        // The query string is only stored with the request and never read, so options such as
        // geometries=geojson or overview=false leave this answer unchanged; OSRM, whose /route/v1
        // API and InvalidUrl error this imitates, honours them, returning a GeoJSON object or no
        // geometry.
        req.put("query", nz(rawQuery));
        record("route", req);
        if (pts.size() < 2) {
            JsonObject o = new JsonObject();
            o.addProperty("code", "InvalidUrl");
            o.addProperty("message", "URL string malformed close to position " + path.length());
            return Reply.text(400, gson.toJson(o));
        }
        // Distance is summed as great-circle lines between consecutive given points, whereas OSRM
        // routes along the road network, so real distances and shapes are usually longer.
        double distance = 0;
        for (int i = 1; i < pts.size(); i++) distance += haversine(pts.get(i - 1), pts.get(i));
        distance = Math.round(distance * 10) / 10.0;
        JsonObject r = new JsonObject();
        // The geometry is only the given points, with nothing in between. OSRM's route object also
        // carries distance, weight and legs, and its answer a top-level waypoints array. None of
        // these are written here, so a caller reading them gets nothing from this stub.
        r.addProperty("geometry", polyline(pts));
        // Duration is a fixed 8.33 m/s with one decimal (1000 m gives 120.0 s), unlike OSRM, where
        // the profile's per-road speeds decide it.
        r.addProperty("duration", Math.round(distance / SPEED * 10) / 10.0);
        JsonArray routes = new JsonArray();
        routes.add(r);
        JsonObject o = new JsonObject();
        o.addProperty("code", "Ok");
        o.add("routes", routes);
        return Reply.text(200, gson.toJson(o));
    }

    // ---- HTTPS: tracking API ----

    /** A JSON array of location rows; check-in rows (type -2) and arrival notices (status -5) count for the day. */
    synchronized Reply tracking(int port, byte[] body) {
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            JsonArray a = JsonParser.parseString(new String(body, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement e : a) rows.add(flat(e.getAsJsonObject()));
        } catch (RuntimeException e) {
            return Reply.text(400, "false");
        }
        Map<String, String> req = new LinkedHashMap<>();
        req.put("port", String.valueOf(port));
        req.put("rows", String.valueOf(rows.size()));
        record("tracking", req);
        tracking.addAll(rows);
        for (Map<String, String> row : rows) {
            String stid = num(row.get("studentId"));
            if (stid.isEmpty() || stid.equals("0") || data.student(stid) == null) continue;
            long at = parseStamp(row.get("machineDate"));
            if (num(row.get("type")).equals("-2")) {
                attend(stid, num(row.get("groupId")), num(row.get("attType")),
                        num(row.get("attendance")).equals("1"), at, "tracking");
            } else if (num(row.get("status")).equals("-5")) {
                Map<String, String> n = new LinkedHashMap<>();
                n.put("stid", stid);
                n.put("gid", num(row.get("groupId")));
                n.put("user", nz(row.get("y_username")));
                String minutes = nz(row.get("extr1"));
                n.put("text", minutes.isEmpty() || minutes.equals("0") ? "The bus is about to arrive."
                        : "The bus arrives in about " + minutes + " minutes.");
                n.put("source", "tracking");
                stamp(n, at);
                notices.add(n);
            }
        }
        return Reply.text(200, "true");
    }

    // ---- state helpers ----

    private Data.Supervisor auth(Map<String, String> f) {
        return data.supervisor(f.get("USER"), f.get("PASS"));
    }

    private void record(String page, Map<String, String> fields) {
        Map<String, String> copy = new LinkedHashMap<>(fields);
        requests.computeIfAbsent(page, k -> new ArrayList<>()).add(copy);
    }

    private void attend(String stid, String gid, String leg, boolean present, long at, String source) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("stid", stid);
        a.put("gid", gid);
        a.put("leg", leg);
        a.put("present", present ? "1" : "0");
        a.put("source", source);
        stamp(a, at);
        attendance.add(a);
    }

    /** The latest check-in or removal of the day decides; a later arrival wins a tie. */
    private boolean present(String stid, String gid, String leg, String day) {
        Map<String, String> last = null;
        for (Map<String, String> a : attendance) {
            if (!a.get("stid").equals(stid) || !a.get("gid").equals(gid) || !a.get("leg").equals(leg)
                    || !a.get("day").equals(day)) continue;
            if (last == null || Long.parseLong(a.get("at")) >= Long.parseLong(last.get("at"))) last = a;
        }
        return last != null && last.get("present").equals("1");
    }

    private Map<String, String> absence(String stid, String type, String day) {
        for (Map<String, String> a : absences)
            if (a.get("stid").equals(stid) && a.get("absence_type").equals(type) && a.get("day").equals(day)) return a;
        return null;
    }

    private boolean notified(String stid, String day) {
        for (Map<String, String> n : notices) if (n.get("stid").equals(stid) && n.get("day").equals(day)) return true;
        return false;
    }

    /** The active geofence for the half of the day, else any active one. */
    private static Data.Geofence home(Data.Student st, String period) {
        for (Data.Geofence g : st.geofences) if ("1".equals(g.active) && period.equals(g.location_time)) return g;
        for (Data.Geofence g : st.geofences) if ("1".equals(g.active)) return g;
        return null;
    }

    /** Legs 1 and 2 are the morning ("1"), 3 and 4 the evening ("2"). */
    private static String period(String leg) {
        return leg.equals("1") || leg.equals("2") ? "1" : "2";
    }

    private static void stamp(Map<String, String> m, long at) {
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(at), ZoneId.systemDefault());
        m.put("at", String.valueOf(at));
        m.put("day", t.toLocalDate().toString());
        m.put("date", t.format(STAMP));
    }

    /** machineDate is "yyyy-MM-dd HH:mm:ss" in UTC; anything else counts as now. */
    private static long parseStamp(String s) {
        try {
            return LocalDateTime.parse(nz(s).trim(), STAMP).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            return System.currentTimeMillis();
        }
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    // ---- small helpers ----

    /** Trims and drops a ".0" that a REAL column adds to a number ("101.0" -> "101"). */
    static String num(String s) {
        if (s == null) return "";
        s = s.trim();
        return s.matches("-?\\d+\\.0+") ? s.substring(0, s.indexOf('.')) : s;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String zero(String s) {
        return s == null || s.isEmpty() ? "0" : s;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(num(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean same(String a, String b) {
        try {
            return Math.abs(Double.parseDouble(a) - Double.parseDouble(b)) < 1e-7;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Map<String, String> flat(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : o.keySet()) m.put(k, str(o, k));
        return m;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> l) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : l) out.add(new LinkedHashMap<>(m));
        return out;
    }

    static String charset(String contentType) {
        if (contentType != null)
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("charset=")) return p.substring(8).replace("\"", "").trim();
            }
        return "UTF-8";
    }

    /** Parses "a=1&b=2" (body read as ISO-8859-1 so the %-escapes and bytes survive). */
    static Map<String, String> form(String s, String charset) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k, charset), decode(v, charset));
        }
        return m;
    }

    private static String decode(String s, String charset) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static double haversine(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]), lat2 = Math.toRadians(b[1]);
        double dLat = lat2 - lat1, dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Google encoded polyline, precision 1e5, points given as {lon, lat}. */
    static String polyline(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLon = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[1] * 1e5), lon = Math.round(p[0] * 1e5);
            encode(lat - pLat, sb);
            encode(lon - pLon, sb);
            pLat = lat;
            pLon = lon;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** A photo of one flat colour taken from the student's id. */
    private static byte[] photo(Data.Student s) {
        int w = 120, h = 120;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (Math.abs(s.stid.hashCode()) % 360) / 360f;
        g.setColor(Color.getHSBColor(hue, 0.35f, 0.95f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
