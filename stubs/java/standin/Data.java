// Part of the stand-in for the school's servers (Backend.java): the school's records, from the data file.
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The school's records as read from the stand-in's data file (JSON, field names as below). Lists
 * the pages may change at run time (routes, student geofences) are plain mutable lists.
 */
class Data {

    static class Supervisor {
        String user, password, name, type, android, android_imp;
    }

    static class Group {
        String group_id, group_name, morning_stime, evening_stime;
        /** Seven flags, Sunday first, e.g. "1,1,1,1,1,0,0". */
        String working_days;
        /** User names of the supervisors who may run this group's trips. */
        List<String> supervisors = new ArrayList<>();
    }

    static class Bus {
        String bus_id, bus_name;
    }

    static class Route {
        String route_id, route_name, group_id;
        /** "1" morning, "2" evening. */
        String type;
        /** Student ids in pick-up order. */
        List<String> students = new ArrayList<>();
    }

    static class Geofence {
        String geof_id, name, lon, lat;
        /** "1" morning, "2" evening. */
        String location_time;
        String active;
    }

    static class Student {
        String stid, name, group_id, rfid, contactPhone, lon, lat, image, notes, isActive;
        List<Geofence> geofences = new ArrayList<>();
    }

    static class ParentGeofence {
        String stid, geof_name, geof_group, lon, lat;
    }

    List<Supervisor> supervisors = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    List<Bus> buses = new ArrayList<>();
    List<Route> routes = new ArrayList<>();
    List<Student> students = new ArrayList<>();
    List<ParentGeofence> parent_geofences = new ArrayList<>();

    static Data load(String path) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            Data d = new Gson().fromJson(r, Data.class);
            if (d == null) throw new IOException("empty data file " + path);
            for (Student s : d.students) if (s.geofences == null) s.geofences = new ArrayList<>();
            for (Route rt : d.routes) if (rt.students == null) rt.students = new ArrayList<>();
            for (Group g : d.groups) if (g.supervisors == null) g.supervisors = new ArrayList<>();
            if (d.parent_geofences == null) d.parent_geofences = new ArrayList<>();
            return d;
        }
    }

    Supervisor supervisor(String user, String password) {
        if (user == null || password == null) return null;
        for (Supervisor s : supervisors)
            if (s.user.equalsIgnoreCase(user.trim()) && s.password.equals(password)) return s;
        return null;
    }

    Group group(String id) {
        for (Group g : groups) if (g.group_id.equals(Pages.num(id))) return g;
        return null;
    }

    boolean runs(Supervisor sup, Group g) {
        for (String u : g.supervisors) if (u.equalsIgnoreCase(sup.user)) return true;
        return false;
    }

    Bus bus(String id) {
        for (Bus b : buses) if (b.bus_id.equals(Pages.num(id))) return b;
        return null;
    }

    Route route(String id) {
        for (Route r : routes) if (r.route_id.equals(Pages.num(id))) return r;
        return null;
    }

    Student student(String id) {
        for (Student s : students) if (s.stid.equals(Pages.num(id))) return s;
        return null;
    }

    List<Student> studentsOf(String groupId) {
        List<Student> out = new ArrayList<>();
        for (Student s : students) if (s.group_id.equals(Pages.num(groupId))) out.add(s);
        return out;
    }
}
