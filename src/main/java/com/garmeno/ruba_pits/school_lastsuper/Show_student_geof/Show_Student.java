/*
 * Downloads the students of a group from the server's "geof2" page in the background, stores them
 * locally and hands them to an AsyncResponseGeof callback. Each JSON element becomes a StudentName
 * built from the name, rfid, three location strings and student id. The whole list is then written
 * through Insert_students.insert_all for the group before it is returned. A storage failure is
 * only logged, so the delegate still gets the list. A network or JSON failure, or a response
 * without an entity, gives null instead.
 */
package com.garmeno.ruba_pits.school_lastsuper.Show_student_geof;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_students;
import com.garmeno.ruba_pits.school_lastsuper.listview.StudentName;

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

public class Show_Student extends AsyncTask<Object, Object, ArrayList<StudentName>> {
    private AsyncResponseGeof delegate;
    private String _username, _password;
    /**
     * Filled in response order and returned as the task result.
     */
    private ArrayList<StudentName> list_student = new ArrayList<>();
    private StudentName names;
    private Context _context;
    private String _group_id,_flag;

    /**
     * Only stores its arguments; the request starts when the task is executed.
     */
    public Show_Student(String username,String password ,String group_id,Context context, AsyncResponseGeof delegate) {
        _username=username;
        _password=password;
        _group_id=group_id;
        this._context=context;
        this.delegate=delegate;

    }

    @Override
    protected ArrayList<StudentName> doInBackground(Object... objects) {
        try {

            HttpPost httpPost = new HttpPost("https://school.example/mobileapp_sup.php");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
            nameValuePairs.add(new BasicNameValuePair("USER", _username));
            nameValuePairs.add(new BasicNameValuePair("PASS", _password));
            nameValuePairs.add(new BasicNameValuePair("group_id", _group_id));
            nameValuePairs.add(new BasicNameValuePair("page", "geof2"));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String response_content;
            if (entity != null) {
                response_content = EntityUtils.toString(entity);
                if (response_content != null) {
                    JSONObject json2 = new JSONObject(response_content);
                    // A missing "student" key throws JSONException and the task returns null.
                    JSONArray student_list = json2.getJSONArray("student");
                    for (int x = 0; x < student_list.length(); x++) {
                        JSONObject student_object = student_list.getJSONObject(x);
                       // optString yields "" for any missing field, so every StudentName is built
                       // even from incomplete entries.
                       names = new StudentName(student_object.optString("std_name"),student_object.optString("rfid"),student_object.optString("loc1"),
                                student_object.optString("loc2"),student_object.optString("loc3"),student_object.optString("stid"));
                        list_student.add(names);
                    }
                }
                Insert_students insert_students=new Insert_students(_context);
                // Storage errors are caught and logged so that the downloaded list still reaches
                // the delegate.
                try{
                    insert_students.insert_all(list_student, _group_id);
                }catch (Exception ex){
                    Log.d("TAG", "doInBackground: "+ex);
                }

                // Returned even when empty, which is the case when the array had no elements.
                return list_student;
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            return null;
        }
        // Reached only when the response has no entity, so this case also gives the delegate null.
        return null;
    }

    @Override
    protected void onPostExecute( final ArrayList<StudentName> result) {
        // result may be null, so the delegate has to check it before use.
        delegate.processFinish(result);
        super.onPostExecute(result);
    }
}
