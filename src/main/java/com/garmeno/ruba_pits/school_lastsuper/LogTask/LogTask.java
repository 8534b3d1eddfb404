/*
 * Uploads a log text to the server in the background and reports back a status string. The
 * constructor captures the credentials, the log and the callback. doInBackground builds a form
 * POST and maps the reply to "1", "0" or null. onPostExecute then hands that value to the
 * LogErrorDelegate on the UI thread. As with any AsyncTask, each instance can be executed once.
 */
package com.garmeno.ruba_pits.school_lastsuper.LogTask;

import android.app.Activity;
import android.os.AsyncTask;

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

public class LogTask extends AsyncTask<Object,Object,String>
{

    private String _username;
    private String _password;
    private String _log;

    private LogErrorDelegate delegate;
    private Activity activity;

    public LogTask(String _username, String _password, String _log, LogErrorDelegate delegate, Activity activity) {
        this._username = _username;
        this._password = _password;
        this._log = _log;

        this.delegate=delegate;
        this.activity=activity;
    }

    @Override
    protected String doInBackground(Object... objects)
    {
        try
        {
            HttpPost httpPost = new HttpPost("https://api.fleet.example/mobileapp_sup.php");
            // Four form fields: the credentials, the fixed page selector and the log itself. They
            // are encoded as UTF-8 so non-ASCII log text arrives intact.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
            nameValuePairs.add(new BasicNameValuePair("USER", _username));
            nameValuePairs.add(new BasicNameValuePair("PASS", _password));
            nameValuePairs.add(new BasicNameValuePair("page", "mobileLogError"));
            nameValuePairs.add(new BasicNameValuePair("log", _log));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            String result;

            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.

            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();

            if (entity != null)
            {
                result = EntityUtils.toString(entity);

                if (result != null)
                {
                    // Only a body of exactly "1" counts as success. For example, a body of "1\n"
                    // or "ok" yields "0".
                    if (result != null && result.equals("1"))
                    {
                        return "1";
                    }
                    else
                    {
                        return "0";
                    }

                }
            }


        }
        catch (UnsupportedEncodingException e)
        {

            // Encoding, protocol and I/O failures all return null, which the delegate has to tell
            // apart from "0".
            return null;
        }
        catch (ClientProtocolException e)
        {

            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;

        }
        // Reached when the response carries no entity, so an empty reply reads as "0" rather than
        // null.
        return "0";
    }

    @Override
    protected void onPostExecute(String response)
    {
        // Runs on the UI thread once doInBackground returns and passes its value, possibly null,
        // on unchanged.
        delegate.processFinish(response);
    }
}
