/*
 * Sends one absence add or delete request to the server on a background thread and reports a
 * reduced result back to a callback. The constructor stores the form values and shows a wait
 * dialog at once. doInBackground sends the values as a UTF-8 form POST and maps the reply to "0",
 * "1" or null. onPostExecute runs on the UI thread, closes the dialog and hands the result to the
 * delegate with the type "inform". Each instance can run only once, because an AsyncTask can be
 * executed a single time.
 */
package com.garmeno.ruba_pits.school_lastsuper.inform_absence;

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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Send_Abs extends AsyncTask<Object, Object, String> {
    private String _userName, _studentid, _gid,
            _password, absence_type, notes, time, status, id;
    private String distance;
    private AlertDialog dialog ;
    private AsyncResponseAbsence delegate;
    private Activity activity;

    public Send_Abs(String _username, String _password, String _studentid, String absence_type, String notes, String time, String status,
                    String id, Context context, AsyncResponseAbsence delegate, Activity activity, String _gid, String distance) {

        this._userName = _username;
        this._password = _password;
        this.absence_type = absence_type;
        this.notes = notes;
        this.time = time;
        this.status = status;
        this.id = id;
        this._gid = _gid;
        this._studentid = _studentid;
        // The dialog is created and shown inside the constructor, so the object should be built on
        // the UI thread. Showing is skipped when the activity is already finishing, so no window
        // is opened on a closing activity.
        dialog= ALL.show_wait_loading(context);
        if (!activity.isFinishing()) { dialog.show();}
        this.delegate = delegate;
        this.activity = activity;
        this.distance = distance;

    }

    @Override
    protected String doInBackground(Object... args) {

        try {
            HttpPost httpPost = new HttpPost("https://super.tracker.example//mobileapp_sup.php");
            List<NameValuePair> params=new ArrayList<NameValuePair>(6);
            params.add(new BasicNameValuePair("USER",_userName));
            params.add(new BasicNameValuePair("PASS",_password));
            params.add(new BasicNameValuePair("stdid",_studentid));
            params.add(new BasicNameValuePair("absence_type",absence_type));
            params.add(new BasicNameValuePair("notes",notes));
            params.add(new BasicNameValuePair("time",time));
            params.add(new BasicNameValuePair("status",status));
            params.add(new BasicNameValuePair("id",id));
            params.add(new BasicNameValuePair("gid",_gid));
            params.add(new BasicNameValuePair("page","inform_abs2"));
            params.add(new BasicNameValuePair("distance",distance));

            httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
            HttpParams httpParameters = new BasicHttpParams();
            // Only the connect step has a limit, 30000 ms, which is 30 seconds.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpclient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null) {
                String response = EntityUtils.toString(httpEntity) ;
                if (response != null) {
                    // Any reply that contains the character 0 anywhere maps to "0", and every
                    // other non-null body maps to "1". For example, a body of "1" gives "1", while
                    // "10" gives "0".
                    if (response.contains("0")){
                        return  "0";
                    }else{
                        return "1";}

                }
            }

        } catch (final UnsupportedEncodingException e){
            return null;
        } catch (final ClientProtocolException e){
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing entity or any caught failure returns null. The delegate must therefore handle
        // null as well as "0" and "1".
        return null;
    }

    @Override
    protected void onPostExecute(String result){
        // The dialog is dismissed only while it is still showing and its activity is alive. The
        // delegate is called in every case, including a null result.
        if (dialog != null && dialog.isShowing() &&(!activity.isFinishing())) {dialog.dismiss();}
        delegate.processFinish(result,"inform");
    }
}
