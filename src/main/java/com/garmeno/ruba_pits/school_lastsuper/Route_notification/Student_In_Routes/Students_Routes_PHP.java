/*
 * Fetches the students of one route from the server on a background thread and hands them to an
 * AsyncResponseStudentRoutes callback on the UI thread. doInBackground posts the credentials,
 * group, time, route, user type and save value as a form. It parses the "student" JSON array into
 * Item objects. For each student it also looks up the local Insert_students store, whose differing
 * attendance can replace the server's. onPostExecute derives a flag from the route id and passes
 * the list, or null after a network or JSON error, to the delegate. As an AsyncTask, each instance
 * can be executed only once.
 */
package com.garmeno.ruba_pits.school_lastsuper.Route_notification.Student_In_Routes;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_students;
import com.garmeno.ruba_pits.school_lastsuper.listview.Item;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Students_Routes_PHP extends AsyncTask<Object, Object, ArrayList<Item>> {

    /**
     * Constructor arguments, each sent unchanged as a form field of the request.
     */
    String _username, _password, _route_id, _group_id, _time,_super_type;
    /**
     * Collects the parsed students and is the task result, so a response without an entity yields
     * an empty list rather than null.
     */
    private ArrayList<Item> studentlist2 = new ArrayList<>();
    private AsyncResponseStudentRoutes delegate = null;

    private Activity activity;
    private Context context;
    String save;
    /**
     * Only stores its arguments; nothing is sent until the task is executed, and context is used
     * later, from the background thread, for the local student lookup.
     */
    public Students_Routes_PHP(
            String username,
            String password,
            String route_id ,Context context,
            AsyncResponseStudentRoutes delegate,
            String group_id,
            String time,
            String utype,
            Activity activity,
            String save
    ){
        _username = username;
        _password = password;
        _route_id = route_id;
        _group_id=group_id;
        _time = time;
        _super_type=utype;
        this.delegate=delegate;
        this.activity=activity;
        this.context=context;
        this.save=save;
    }

    @Override
    protected ArrayList<Item> doInBackground(Object... params) {
        try {
            HttpPost httpPost2 = new HttpPost("https://school.example/mobileapp_sup.php");
            List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(6);
            nameValuePairs2.add(new BasicNameValuePair("USER", _username));
            nameValuePairs2.add(new BasicNameValuePair("PASS", _password));
            nameValuePairs2.add(new BasicNameValuePair("group_id", _group_id));
            nameValuePairs2.add(new BasicNameValuePair("time", _time));
            nameValuePairs2.add(new BasicNameValuePair("route_id", _route_id));
            nameValuePairs2.add(new BasicNameValuePair("utype", _super_type));
            // The "page" value selects the student listing on the shared endpoint, which
            // Send_Attendance and Show_Student call with other page values.
            nameValuePairs2.add(new BasicNameValuePair("page",
                    "students"));
            nameValuePairs2.add(new BasicNameValuePair("save",
                    save));
            httpPost2.setEntity(new UrlEncodedFormEntity(nameValuePairs2));
            HttpParams httpParameters = new BasicHttpParams();
            // Bounds only the connect phase, to 60 seconds.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            HttpClient httpClient2 = new DefaultHttpClient(httpParameters);
            HttpResponse response2 = httpClient2.execute(httpPost2);
            HttpEntity entity2 = response2.getEntity();
            if (entity2 != null) {
                String response_content2 = EntityUtils.toString(entity2);
                if (response_content2 != null) {
                    JSONObject json2 = new JSONObject(response_content2);
                    // A missing "student" key throws JSONException, so the whole result becomes
                    // null rather than an empty list.
                    JSONArray student_list = json2.getJSONArray("student");
                    for (int xx = 0; xx < student_list.length(); xx++) {
                        JSONObject student_object = student_list.getJSONObject(xx);
                        // Attendance is true when "att" contains the character 1, for example "1";
                        // a missing field gives "" and so false.
                        boolean checked_attendance = student_object.optString("att").contains("1");
                        String student_order = student_object.optString("order");
                        // The order must parse as an integer; otherwise it becomes the 1-based
                        // position, so the third element with order "" gets "3". This keeps the
                        // parseInt in the Item constructor call from throwing.
                        try{
                            Integer.parseInt(student_order);
                        }catch(Exception ex){
                            student_order = String.valueOf(xx+1);
                        }
                        // The relative image path is appended to the server base, so an empty
                        // "image" still yields the bare base URL.
                        String groupStudentImage = "https://school.example/" + student_object.optString("image");
                        String droped = student_object.optString("absence");
                        Log.d("Constraints","doInBackground: "+student_object.optString("name")+student_object.optString("stid"));

                        // Stays "0" unless the local record below overrides it.
                        String student_time = "0";
                        // An empty absence value is normalized to "0" so the Item always gets a
                        // non-empty value.
                        if (droped.equals(""))
                            droped = "0";
                        // A locally stored attendance that differs from the server's one wins
                        Item temp = Insert_students.getInstance(context).GetStudentsInformation(_group_id, _time,student_object.optString("stid"));
                        if (temp!=null){
                            // The override needs a stored time longer than one character, so a
                            // stored "0" is ignored. It also needs the stored attendance to
                            // differ, and then it takes both the time and the checkbox state
                            // together.
                            if (temp.getstudent_time().length() > 1 && temp.isCheckbox_attendance() != checked_attendance) {
                                student_time = temp.getstudent_time();
                                checked_attendance = temp.isCheckbox_attendance();
                            }
                        }
                        // The order is the validated value from above, and isActive defaults to 1
                        // when the server omits it.
                        studentlist2.add(new Item(
                                student_object.optString("name"),
                                checked_attendance,
                                false,
                                true,
                                student_object.optString("stid"),
                                student_time,
                                false,
                                Integer.parseInt(student_order),
                                student_object.optString("lon"),
                                student_object.optString("lat"),
                                student_object.optString("notification"),
                                student_object.optString("rfid"),
                                student_object.optString("notes"),
                                droped,
                                groupStudentImage,
                                student_object.optString("geoid"),
                                student_object.optString("geoname"),
                                student_object.optString("absenceID"),
                                student_object.optString("contactPhone"),
                                0,student_object.optInt("isActive", 1),"0"
                        ));
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            // Each failure returns null, which onPostExecute passes on unchanged, so the delegate
            // must handle a null list.
            return null;
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return studentlist2;
    }

    @Override
    protected void onPostExecute(final ArrayList<Item> outputitems) {
        String flag = "";
        // A route id of "0" yields the flag "all"; any other id yields "sup".
        if(_route_id.equals("0"))
            flag="all";
        else
            flag="sup";
        delegate.processFinish(outputitems,flag);
    }
}
