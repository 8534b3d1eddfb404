/*
 * Fetches the routes of a group from the server in the background and delivers them through an
 * AsyncResponseRoutes callback. The constructor captures the credentials, group id, type and
 * delegate. doInBackground POSTs these as form fields and parses the JSON reply into Routes_value
 * items, collected in the list field. onPostExecute hands that list, or null after any failure, to
 * the delegate on the UI thread.
 */
package com.garmeno.ruba_pits.school_lastsuper.Route_notification;

import android.content.Context;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Routes_PHP extends AsyncTask<Object, Object, ArrayList<Routes_value>> {
    private String _username, _password, groupid, type;
    /**
     * Filled by doInBackground and returned as it is. Because an AsyncTask runs only once, this
     * list never holds items from an earlier fetch.
     */
    private ArrayList<Routes_value> list;
    private AsyncResponseRoutes delegate;
    private Context context;

    public Routes_PHP(String username, String password, String groupid, String type, Context context, AsyncResponseRoutes delegate) {
        this.groupid = groupid;
        this.type = type;
        this._username = username;
        this._password = password;
        this.context = context;
        this.delegate = delegate;
        this.list = new ArrayList<>();
    }

    @Override
    protected ArrayList<Routes_value> doInBackground(Object... params) {
        try {
            HttpPost httpPost = new HttpPost("https://api.fleet.example/mobileapp_sup.php");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
            nameValuePairs.add(new BasicNameValuePair("USER", _username));
            nameValuePairs.add(new BasicNameValuePair("PASS", _password));
            nameValuePairs.add(new BasicNameValuePair("group_id", groupid));
            nameValuePairs.add(new BasicNameValuePair("page", "get_routes"));
            nameValuePairs.add(new BasicNameValuePair("type", type));
            // No charset is passed here, so the library's default form charset applies.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String result;

            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.

            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                result = EntityUtils.toString(entity);

                if (result != null) {

                    // The reply must be a JSON object whose get_routes array holds objects with
                    // route_name and route_id. For example,
                    // {"get_routes":[{"route_name":"North","route_id":"7"}]} yields one
                    // Routes_value("North","7"). A missing key or malformed text throws
                    // JSONException.
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.getJSONArray("get_routes");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject explrObject = jsonArray.getJSONObject(i);
                        Routes_value item = new Routes_value(explrObject.getString("route_name"),explrObject.getString("route_id"));
                        list.add(item);

                    }

                }
            }
            // An empty list, not null, comes back when the response has no entity or the array is
            // empty.
            return list;
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;

        } catch (JSONException e) {
            // A parse failure discards any items already added and returns null, even when it
            // happens partway through the array.
            e.printStackTrace();
            return null;
        }

    }

    @Override
    protected void onPostExecute(ArrayList<Routes_value> output) {
        // Runs on the UI thread with either the parsed list or null.
        delegate.processFinish(output);
    }

}
