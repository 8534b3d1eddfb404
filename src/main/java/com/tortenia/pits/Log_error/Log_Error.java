/*
 * Sends one text string to a fixed logging endpoint on a background thread and discards the
 * result. doInBackground posts the string as a UTF-8 URL-encoded form field named "text" and reads
 * the response body. onPostExecute is empty, so the caller learns nothing about the outcome.
 */
package com.tortenia.pits.Log_error;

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
import org.apache.http.util.EntityUtils;

public class Log_Error extends AsyncTask<Object, Object, String> {
    private String _text;
    public Log_Error(String text) {
        this._text = text ;
    }

    @Override
    protected String doInBackground(Object... param) {
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://support.example/exe_log/exe_log.php");
            // The 7 is only an initial capacity; a single pair is added.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    7);
            nameValuePairs.add(new BasicNameValuePair("text", _text));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String result = EntityUtils.toString(entity);
                if (result != null) {
                    // Both branches end in "1": any completed request returns "1" whatever the
                    // server answered, and only an exception reaches the null at the end.
                    if (result != null && result.equals("1"))
                    {
                        return "1";
                    }
                }
            }
            return "1";
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
            // All three catches fall through to return null, but only an IOException prints a
            // stack trace; the other two are swallowed.
            e.printStackTrace();
        }
        return null;

    }

    @Override
    protected void onPostExecute(String result) {

    }
}
