/*
 * Sends a remove-attendance request to the server on a background thread and reports a two-value
 * outcome to an AsyncResponseDeleteAtt. The constructor stores the form values and shows a waiting
 * dialog. doInBackground builds and sends the form POST. onPostExecute runs on the UI thread,
 * dismisses the dialog and hands the result to the delegate. Both the constructor and
 * onPostExecute check the stored activity so the dialog is not touched once that activity is
 * finishing.
 */
package com.garmeno.ruba_pits.school_lastsuper.DeleteAttendance;

import android.app.Activity;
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

public class Send_Attendance2 extends AsyncTask<Object, Object, String> {


    private AlertDialog dialog;
    private AsyncResponseDeleteAtt delegate = null;
    private Activity activity;
    
    String _result;
    String _username;
    String _password;
    String _type;
    String _group_id;

    public Send_Attendance2(String username, String password, String result, String tipo, String group_id, Context c, AsyncResponseDeleteAtt _delegate, Activity _activity) {

        this._username = username;
        this._password = password;
        _result = result;
        _type = tipo;
        _group_id = group_id;

        dialog = ALL.show_wait_loading(c);

        // Skipping show on a finishing activity keeps the dialog from being attached to a window
        // that is going away.
        if (!_activity.isFinishing())
            dialog.show();
        delegate = _delegate;
        activity = _activity;
    }

    @Override
    protected String doInBackground(Object... params) {
        try {

            HttpPost httpPost = new HttpPost("https://api.attendance.example/mobileapp_sup.php");

            List nameValuePairs = new ArrayList(5);

            nameValuePairs.add(new BasicNameValuePair("USER", _username));
            nameValuePairs.add(new BasicNameValuePair("PASS", _password));

            nameValuePairs.add(new BasicNameValuePair("page", "remove_attendance"));
            nameValuePairs.add(new BasicNameValuePair("group_id", _group_id));
            // std_info carries the constructor's result argument, and time carries its tipo
            // argument.
            nameValuePairs.add(new BasicNameValuePair("std_info", _result));
            nameValuePairs.add(new BasicNameValuePair("time", _type));


            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpParams httpParameters = new BasicHttpParams();
            // Only the connect timeout is set here, 30000 ms or 30 s; no timeout is set for
            // reading the response.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpclient.execute(httpPost);

            HttpEntity httpEntity = response.getEntity();



            if (httpEntity != null) {


                String result = EntityUtils.toString(httpEntity);

                if (result != null) {

                    // Any body other than exactly "0" counts as success and maps to "1", so a body
                    // of "0\n" or an error page also yields "1".
                    if (result.equals("0")) {
                        return "0";
                    } else {
                        return "1";
                    }
                } else {
                    return "0";
                }

            }

        } catch (UnsupportedEncodingException e) {

            return "0";
        } catch (ClientProtocolException e) {

            return "0";
        } catch (IOException e) {

            e.printStackTrace();
            return "0";
        }
        // Every failure path returns "0", including a response with no entity, so the delegate
        // cannot tell a server refusal from a network error.
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismissing only while the dialog is showing and the activity is alive avoids touching a
        // detached window.
        if (dialog != null) if (dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
        // The delegate is called unconditionally, so a non-null delegate must be supplied.
        delegate.processFinishDelete(result);
    }
}
