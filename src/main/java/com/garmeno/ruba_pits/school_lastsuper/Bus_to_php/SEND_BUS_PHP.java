/*
 * Posts a form with page book_bus, the login pair, bus, group and cancel flag from an AsyncTask
 * background thread. It then hands a result string to the delegate on the UI thread. The result is
 * "1" only when the response body is exactly "1", and "0" for any other body or a missing entity.
 * It is null when an encoding, protocol or I/O exception is caught. The constructor only stores
 * values, so nothing is sent until execute() is called.
 */
package com.garmeno.ruba_pits.school_lastsuper.Bus_to_php;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SEND_BUS_PHP extends AsyncTask<Object, Object, String> {
    private String _username;
    private String _password;
    private String busid;
    private String busname;
    private String groupid;
    private String cancel;
    private Activity activity;
    private AsyncResponseBus delegate;
    /**
     * cancel must be non-null, because doInBackground calls equals on it before sending.
     */
    public SEND_BUS_PHP(String _username, String _password, String busname, String busid, String cancel, String groupid, Context context, AsyncResponseBus delegate, Activity activity) {
        this._username = _username;
        this._password = _password;
        this.busname = busname;
        this.busid = busid;
        this.cancel = cancel;
        this.groupid=groupid;

        this.delegate = delegate;
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            // When cancel is "1", the bus id is replaced before sending. For example, cancel "1"
            // with busid "14" posts bus_id=0 and cancelled=1, while any other cancel value keeps
            // busid as given.
            if (cancel.equals("1")) {
                busid = "0";
            }

            HttpPost post = new HttpPost("https://tracker.example/mobileapp_sup.php");
            List<BasicNameValuePair> pairs = new ArrayList<>(7);
            pairs.add(new BasicNameValuePair("USER", _username));
            pairs.add(new BasicNameValuePair("PASS", _password));
            pairs.add(new BasicNameValuePair("page", "book_bus"));
            pairs.add(new BasicNameValuePair("bus_id", busid));
            pairs.add(new BasicNameValuePair("bus_name", busname));
            pairs.add(new BasicNameValuePair("group_id", groupid));
            pairs.add(new BasicNameValuePair("cancelled", cancel));
            // The form values are encoded as UTF-8, so non-ASCII bus or user names keep their
            // characters in the POST body.
            post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
            BasicHttpParams params1 = new BasicHttpParams();
            // 30000 ms is 30 seconds, and it applies to establishing the connection.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(params1, timeoutConnection);
            HttpClient client = new DefaultHttpClient(params1);
            HttpResponse response = client.execute(post);

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                // The check is an exact string match, so a body of "1\n" or " 1" yields "0", not
                // "1".
                String out = EntityUtils.toString(entity);
                        if (out != null) {
                            if (out.equals("1")) {
                                return "1";
                            }
                        }
                        return "0";
            }
        } catch (UnsupportedEncodingException e) {
            // Caught exceptions give null rather than "0", so the delegate can tell a failed
            // request apart from a body other than "1".
            return null;
        } catch (ClientProtocolException e) {
            return null;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // onPostExecute runs on the UI thread, and with no delegate the result is dropped.
        if (this.delegate != null) {
            delegate.processFinish(result);
        }
    }
}
