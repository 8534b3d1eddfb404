/*
 * Uploads a JSON list of queued error records, together with stored credentials, to a support
 * endpoint, and reports "1" or "0" through AsyncResponseError. The constructor captures the user,
 * password, payload and delegate. doInBackground posts them as a UTF-8 URL-encoded form that also
 * carries page=save_error. onPostExecute forwards the result to the delegate. Only a body exactly
 * equal to "1" counts as success; a missing entity, any other body, or any exception gives "0", so
 * the delegate never receives null.
 */
package com.tortenia.pits.SEND_TO_SERVER.ERROR;

import android.os.AsyncTask;
import android.util.Log;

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

public class SendError extends AsyncTask<Object, Object, String> {
    String _username;
    String _password;
    /**
     * JSON text built by the caller, such as Gson output of up to ten ErrorValue rows; it is sent
     * unchanged.
     */
    String errorList;
    /**
     * May be null; onPostExecute then drops the result.
     */
    private AsyncResponseError delegate ;


    public SendError(String username , String password , String errorList ,AsyncResponseError delegate) {
        this._username = username;
        this._password = password;
        this.errorList = errorList;
        this.delegate = delegate;

    }

    @Override
    protected String doInBackground(Object... param) {
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://support.example/mobileapp_sup.php");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    5);
            nameValuePairs.add(new BasicNameValuePair("USER", _username));
            nameValuePairs.add(new BasicNameValuePair("PASS", _password));
            nameValuePairs.add(new BasicNameValuePair("page", "save_error"));
            nameValuePairs.add(new BasicNameValuePair("errorList", errorList));
            Log.d("ContentValues", "doInBackground: send error to server");
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String result = EntityUtils.toString(entity);
                if (result != null) {

                    // The match is exact, so a body of "1\n" or " 1" returns "0".
                    if (result != null && result.equals("1"))
                    {
                        return "1";

                    }
                    else
                        return "0";
                }
                else
                    return "0";
            }
            else
                return "0";


        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
            // All three exception types fall through to the "0" below; only an IOException is
            // printed.
            e.printStackTrace();
        }
        return "0";

    }

    @Override
    protected void onPostExecute(String result) {
        // In UploadManyAsync this call deletes the sent batch and starts the next one.
        if (delegate != null) {
            delegate.processFinishError(result);
        }
    }
}
