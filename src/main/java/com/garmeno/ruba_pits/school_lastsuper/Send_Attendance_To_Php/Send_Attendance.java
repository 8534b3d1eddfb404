/*
 * Submits a group's attendance data to the server in the background and reports a number to an
 * AsyncResponseAttendance callback. The constructor immediately shows a waiting dialog, and
 * onPostExecute dismisses it before calling the delegate, so it covers the whole request. A reply
 * of exactly "0", or any exception, ends as 0 for the delegate. Any other reply body ends as 1,
 * and a response without an entity also ends as 0.
 */
package com.garmeno.ruba_pits.school_lastsuper.Send_Attendance_To_Php;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.garmeno.ruba_pits.school_lastsuper.ALL;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Send_Attendance extends AsyncTask<Object, Object, Integer> {
    private AsyncResponseAttendance delegate;
    String _username, _password,_result,_type,_group_id;
    private AlertDialog dialog;

    /**
     * Must be called on the UI thread, because it creates and shows the dialog right away, before
     * the task is executed.
     */
    public Send_Attendance(String username, String password,String result,String type, String group_id, Context context, AsyncResponseAttendance delegate) {
        _username = username;
        _password = password;
        _result = result;
        _type = type;
        _group_id=group_id;
        dialog = ALL.show_wait_loading(context);
        dialog.show();
        this.delegate = delegate;
    }

    @Override
    protected Integer doInBackground(Object... params) {

        try
        {
            HttpPost httpPost = new HttpPost("https://school.example/mobileapp_sup.php");
            List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(5);
            nameValuePairs2.add(new BasicNameValuePair("USER", _username));
            nameValuePairs2.add(new BasicNameValuePair("PASS", _password));
            nameValuePairs2.add(new BasicNameValuePair("page", "submit_att"));
            nameValuePairs2.add(new BasicNameValuePair("group_id", _group_id));
            // The prepared attendance string goes out as std_info, and the type argument goes out
            // as the "time" field.
            nameValuePairs2.add(new BasicNameValuePair("std_info",_result));
            nameValuePairs2.add(new BasicNameValuePair("time", _type));
            // The form is encoded explicitly as UTF-8.
            httpPost.setEntity( new UrlEncodedFormEntity(nameValuePairs2,HTTP.UTF_8));
            HttpParams params22 = new BasicHttpParams();
            // Bounds only the connect phase, to 30 seconds.
            HttpConnectionParams.setConnectionTimeout(params22, 30000);
            HttpClient httpClient2 = new DefaultHttpClient(params22);
            HttpResponse response2 = httpClient2.execute(httpPost);
            HttpEntity entity2 = response2.getEntity();
            if (entity2 != null)
            {
                String response_content2 = EntityUtils.toString(entity2);
                if (response_content2!= null)
                {
                    // Only the exact body "0" counts as refusal; for example, "0" followed by a
                    // newline would return 1.
                    if (response_content2.equals("0"))
                    {
                        // Returns null rather than 0; onPostExecute folds both into 0.
                        return null;
                    }else
                       return 1;
                }
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Reached only when the response has no entity.
        return 0;
    }

    @Override
    protected void onPostExecute(final Integer result) {
        dialog.dismiss();
        // A failed request (null) is reported like a missing response
        delegate.processFinish(result != null ? result : 0);
    }
}
