/*
 * In the background, this task posts login, group id, time and page "students" as form fields to a
 * remote endpoint. It parses the JSON "student" array of the reply into Item rows and hands the
 * list to the delegate on the UI thread. A wait dialog is shown at construction and dismissed in
 * onPostExecute, so it closes whatever the outcome. A null result means there was no response body
 * or an exception was caught. An empty list means a valid reply with no students.
 */
package com.garmeno.ruba_pits.school_lastsuper.Get_Student;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.garmeno.ruba_pits.school_lastsuper.ALL;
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

public class Student_PHP extends AsyncTask<Object, Object, ArrayList<Item>> {

    private String _username;
    private String _password;
    private String _group_id;
    private AlertDialog dialog;
    private String _time;

    /**
     * The dialog is shown here, on the creating thread, before any background work starts.
     */
    public Student_PHP(String _username, String _password,String _group_id,String _time
            ,Context context,AsyncResponseStudent delegate) {
        this._username = _username;
        this._password = _password;
        this._group_id= _group_id;
        this._time=_time;
        dialog= ALL.show_wait_loading(context);
        dialog.show();
        this.delegate = delegate;
    }

    private AsyncResponseStudent delegate;

    /**
     * Rows are added here during doInBackground. AsyncTask allows only one execute per instance,
     * so each run starts with this list empty.
     */
    private ArrayList<Item> studentlist2 = new ArrayList<Item>();

    @Override
    protected ArrayList<Item> doInBackground(Object... params) {

        try {

            String url_select = "https://service.example/mobileapp_sup.php";

            HttpPost httpPost = new HttpPost(url_select);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
            nameValuePairs.add(new BasicNameValuePair("USER", _username));
            nameValuePairs.add(new BasicNameValuePair("PASS", _password));
            nameValuePairs.add(new BasicNameValuePair("group_id", _group_id));
            nameValuePairs.add(new BasicNameValuePair("time", _time));
            nameValuePairs.add(new BasicNameValuePair("page", "students"));

            // The UnsupportedEncodingException this constructor can throw is caught below and ends
            // in a null result.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Making HTTP Request

            HttpParams httpParameters = new BasicHttpParams();
            // These 60 000 ms apply to opening the connection and to each wait for response data.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            HttpConnectionParams.setSoTimeout(httpParameters, 60000);
            HttpClient httpClient = new DefaultHttpClient(httpParameters );
            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity httpEntity = response.getEntity();
            String responsePhp = null;
            // A response without an entity skips parsing and falls through to return null.
            if (httpEntity != null) {
                responsePhp = EntityUtils.toString(httpEntity);

                if (responsePhp != null) {
                    String jsonStr = responsePhp;

                    // A body that is not a JSON object, or that lacks a "student" array, throws
                    // JSONException. A non-object element in the loop does the same, and the
                    // partly filled list is then not returned.
                    JSONObject reader = new JSONObject(jsonStr);
                    JSONArray student = reader.getJSONArray("student");

                    for (int i = 0; i < student.length(); i++) {
                        JSONObject c = student.getJSONObject(i);
                        // A missing "att" gives "", so the row is unchecked. The test is contains,
                        // not equals: "1" and "10" both mark the row checked, while "0" does not.
                        String att = c.optString("att");
                        boolean b_cheked = false;
                        if (att.contains("1")) {
                            b_cheked = true;
                        }
                        // The relative image path is appended to the host. If "image" is missing,
                        // the link is the bare host with a trailing slash.
                        String link="https://service.example/"+c.optString("image");
                        // Arguments follow Item's constructor order. Only the name, the checked
                        // flag, stid, the array index i, lon, lat, notification and the image link
                        // vary per row; the rest are fixed literals.
                        studentlist2.add(new Item(c.optString("name"),
                                b_cheked,
                                false,
                                true,
                                c.optString("stid"),
                                "0",
                                false,
                                i,
                                c.optString("lon"),
                                c.optString("lat"),
                                c.optString("notification"),
                                "123",
                                "",
                                "0",
                                link,
                                "","",
                                "","",0,0,"0"));
                    }
                }
                // This is reached with an empty list when the "student" array has no entries.
                return studentlist2;
            }


        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing entity and every caught exception end here, so the delegate receives null.
        return null;
    }


    @Override
    protected void onPostExecute(ArrayList<Item> result) {

        // onPostExecute runs on the UI thread. The dialog closes before the delegate is called,
        // and the delegate must handle a null list.
        dialog.dismiss();
        delegate.processFinish(result);
    }
}
