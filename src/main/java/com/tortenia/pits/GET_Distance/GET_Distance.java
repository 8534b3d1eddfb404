/*
 * Background task that asks a routing server for routes between one origin and one destination. It
 * passes the raw response body to an AsyncResponseDistance delegate, together with the order given
 * at construction and a type tag. Request errors are reported through Constants.sene_error and
 * reach the delegate as a null response.
 */
package com.tortenia.pits.GET_Distance;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tortenia.pits.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import static android.content.ContentValues.TAG;

public class GET_Distance extends AsyncTask<Object, Object, String> {
    private String _get_type;
    private Double origins_lat, origins_lon;
    private String destinations_lat, destinations_lon;
    private AsyncResponseDistance delegate;
    private int order;
    private Context context;
    /**
     * The origin is given as Doubles and the destination as strings; both are pasted into the URL
     * as they are.
     */
    public GET_Distance(Double origins_lat, Double origins_lon, String destinations_lat,
                        String destinations_lon, AsyncResponseDistance end, int order, String get_type, Context context) {
        this.origins_lat = origins_lat;
        this.origins_lon = origins_lon;
        this.destinations_lat = destinations_lat;
        this.destinations_lon = destinations_lon;
        this.delegate = end;
        this.order = order;
        this._get_type = get_type;
        this.context = context;
    }


    @Override
    protected String doInBackground(Object... params) {
        try {
            // Overwrites the constructor's get_type, so once the task runs the delegate always
            // receives "osrm".
            _get_type = "osrm";
            // The route path takes longitude before latitude, so an origin at latitude 38.5 and
            // longitude 23.7 becomes "23.7,38.5".
            String origins = origins_lon + "," + origins_lat;
            String destinations = destinations_lon + "," + destinations_lat;
            // alternatives=true asks for more than one route where the server has them, and
            // DirectionsParser reads every entry of the returned routes array.
            String url = "http://route-server.example:5000/route/v1/car/" + origins + ";" + destinations + "?alternatives=true";
            Log.d(TAG, "doInBackground: " + url);

            Log.d(TAG, "doInBackground: ");
            HttpPost post = new HttpPost(url);


            HttpParams httpParameters = new BasicHttpParams();
            // Only the connection timeout is set, at 30000 ms.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse response;
            // Stays empty if the response has no entity, in which case the delegate gets "" rather
            // than null.
            String responseString = "";
            response = client.execute(post);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                responseString = EntityUtils
                        .toString(resEntity);
            }

            return responseString;
        } catch (UnsupportedEncodingException e) {
            Constants.sene_error("33 " + e, context);
        } catch (ClientProtocolException e) {
            Constants.sene_error("44 "+e, context);
        } catch (IOException e) {
            Constants.sene_error("44 "+e, context);
            e.printStackTrace();
        } catch (Exception e) {
            Constants.sene_error("55 "+e, context);

        }
        return null;
    }

    @Override
    protected void onPostExecute(String _result) {
        // Runs on the main thread and passes null after a failure, so the delegate must handle a
        // null output.
        delegate.processFinish(_result, order,_get_type);
    }

}
