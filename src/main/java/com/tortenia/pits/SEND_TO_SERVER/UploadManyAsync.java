/*
 * Uploads a batch of buffered location records as JSON to a tracking API, and first starts an
 * upload of queued error records. onPreExecute loads the default preferences and calls SendError.
 * doInBackground reloads the attempt counter, then callService picks a port by IMEI parity and
 * posts the locations. A body containing "true" deletes those rows from LocationDB and resets the
 * counter; any other body increments it. The static sendError field is shared by every instance so
 * that only one error upload runs at a time. processFinishError deletes the first ten error rows
 * after a "1" and sends the next batch, draining the queue ten rows at a time.
 */
package com.tortenia.pits.SEND_TO_SERVER;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.tortenia.pits.Constants;
import com.tortenia.pits.SEND_TO_SERVER.ERROR.AsyncResponseError;
import com.tortenia.pits.SEND_TO_SERVER.ERROR.SendError;
import com.tortenia.pits.Utils;
import com.tortenia.pits.database.ERROR;
import com.tortenia.pits.database.ErrorValue;
import com.tortenia.pits.database.LocationDB;
import com.tortenia.pits.services.AsyncResponseMany;
import com.tortenia.pits.services.IServiceListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Implements AsyncResponseError so the SendError it starts reports back to processFinishError.
 */
public class UploadManyAsync extends AsyncTask<Object, Void, Object> implements AsyncResponseError {

    private static final String TAG = UploadManyAsync.class.getName();
    private IServiceListener _listener;
    private JSONArray _locations;
    private JSONArray _sent;
    private int _processType;
    private Context _context;
    /**
     * Set on the UI thread in onPreExecute, because SendError reads name and pass from it, and set
     * again in doInBackground.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Integer attemps ;
    String logError ;
    public AsyncResponseMany delegate = null;
    // One error upload at a time, for every upload and the Groups screen.
    public static SendError sendError;
    /**
     * _locations is both the request body and the set of rows deleted on success; _sent is only
     * passed back to the listener.
     */
    public UploadManyAsync(IServiceListener listener, int processType,JSONArray locations, JSONArray sent,AsyncResponseMany delegate,Context context) {
        _listener = listener;
        _processType = processType;
        _locations = locations;
        _sent = sent;
        this.delegate = delegate;
        this._context = context;

    }

    @Override
    protected void onPreExecute() {
        prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        SendError();
    }

    @Override
    protected Object doInBackground(Object... params) {
        prefs = PreferenceManager
                .getDefaultSharedPreferences(_context);
        // Read here and again inside callService; increaseAttemps needs attemps to be non-null
        // before it adds one.
        attemps = prefs.getInt("NUMBER_OF_ATTEMPS", 0);
        logError = prefs.getString("LOG_ERROR", "");

        return callService();
    }

    private Object callService() {
        // Default port, used for even IMEIs or when the IMEI cannot be parsed.
        String urlToken = "https://upload.example:8087/api/Tracking";
        try {
            // validates the server URL
            new URL(urlToken);

            try {
                // devices with an odd IMEI upload to the second port
                if (_context != null) {
                    // Parity of the whole number equals the parity of its last digit: an IMEI
                    // ending in 7 goes to 8077, one ending in 4 stays on 8087. A null or
                    // non-numeric IMEI throws, is reported as error66, and leaves the default
                    // port.
                    if (Long.parseLong(Utils.getIMEI(_context)) % 2 == 1) {
                        urlToken = "https://upload.example:8077/api/Tracking";
                        new URL(urlToken);
                    }
                }
            } catch (Exception e) {
                Constants.sene_error("error66 "+e,_context);
            }




            attemps = prefs.getInt("NUMBER_OF_ATTEMPS", 0);
        logError = prefs.getString("LOG_ERROR", "");
        // Keeps at most the first 240 characters; a 300-character log is cut to 240.
        if(logError.length() > 240)
        {
            logError=  logError.substring(0,240);
        }
        HttpPost httpPost = new HttpPost(urlToken);
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpClient client = new DefaultHttpClient(httpParameters);

            // 30 seconds each for connecting and for waiting on data.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        // The body is the raw text of the JSON array of locations.
        StringEntity se = new StringEntity(_locations.toString(), "UTF-8");
            httpPost.addHeader("Content-Type", "application/json");
        httpPost.setEntity(se);
        HttpResponse response = client.execute(httpPost);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            String result = EntityUtils.toString(entity);

            // contains, not equals, so any body with the substring "true" counts as success and
            // clears the buffered rows.
            if (result.contains("true"))
            {
                Log.d(TAG, "callService: done send to server");
                // Only the rows that were in this batch are deleted, so points added during the
                // upload survive.
                LocationDB.getInstance(_context).deleteAll(_locations);
                editor = prefs.edit();
                editor.putInt("NUMBER_OF_ATTEMPS", 0);
                editor.putString("LOG_ERROR","");
                editor.apply();
                return "done";
            }else
            {
                // Stores the server's body as LOG_ERROR and adds one to NUMBER_OF_ATTEMPS.
                increaseAttemps(result);
                Constants.sene_error("error77 false",_context);
                return "error";
            }
        }else
        {
            // A response with no entity returns "error" without incrementing the attempt counter.
            Constants.sene_error("error77 false",_context);
            return "error";
        }

        }
        catch (MalformedURLException e) {
            Constants.sene_error("77 "+e,_context);
        } catch (IOException e) {
            Constants.sene_error("88 "+e,_context);

        } catch (Exception e) {
            Constants.sene_error("99 "+e,_context);
        }
        // callService never returns null, so the listener's onServiceFailed branch in
        // onPostExecute is not reached from this path.
        return "error";
    }

    private void increaseAttemps(String log)
    {
        // Example: a stored count of 2 becomes 3; apply writes to disk asynchronously.
        attemps = attemps+1;
        logError= log ;
        editor = prefs.edit();
        editor.putInt("NUMBER_OF_ATTEMPS", attemps);
        editor.putString("LOG_ERROR", logError);
        editor.apply();
    }
    /**
     * Reads the whole stream as UTF-8 in chunks; the stream is left open for the caller to close.
     */
    private static String convertStreamToUTF8String(InputStream stream)
            throws IOException {
        String result = "";

        StringBuilder sb = new StringBuilder();
        try {
            InputStreamReader isr = new InputStreamReader(stream, "UTF-8");
            char[] buffer = new char[4 * 1024];
            int len = 0;
            // The loop keeps reading 4 KB chunks until read returns -1; an encoding failure
            // returns "".
            while (len != -1) {
                len = isr.read(buffer);
                if (len > 0) {
                    sb.append(buffer, 0, len);
                }
            }
            result = sb.toString();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }



        return result;

    }

    @Override
    protected void onPostExecute(Object result) {
        try
        {
            // "error" is non-null too, so the listener gets onServiceSuccess with the string
            // "done" or "error" and must check it.
            if (result != null) {
                if (_listener != null) {
                    _listener.onServiceSuccess(result, _processType, _sent);
                }
                // A null delegate throws here, and the catch below reports it, after the listener
                // has already been notified.
                delegate.processFinish(result);
            } else {
                if (_listener != null) {
                    _listener.onServiceFailed();

                }
            }
        }catch (Exception e)
        {
            FirebaseCrash.report(e);
        }

    }
    /**
     * Starts a new upload only when no task exists or the previous one has FINISHED; a pending or
     * running upload is left alone. A null list, from a database failure, or an empty list sends
     * nothing, which is what ends the drain chain.
     */
    private void SendError()
    {
        if(_context != null) {
            ArrayList<ErrorValue> listERROR = ERROR.getInstance(_context).ERRORFIRST10();
            String listerror_json = new Gson().toJson(listERROR);
            if (listERROR != null) {
                if (listERROR.size() > 0) {
                    if (sendError != null) {

                        if (sendError.getStatus() == AsyncTask.Status.FINISHED) {
                            sendError = new SendError(prefs.getString("name", ""), prefs.getString("pass", ""), listerror_json, UploadManyAsync.this);
                            sendError.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    } else {
                        sendError = new SendError(prefs.getString("name", ""), prefs.getString("pass", ""), listerror_json, UploadManyAsync.this);
                        sendError.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                }
            }
        }
    }

    @Override
    public void processFinishError(String output) {
        if(output != null)
        {
            if(output.equals("1"))
            {
                if(_context != null) {
                    if (ERROR.getInstance(_context).deleteCustomerfirst10()) {
                        // The calling task still reports RUNNING while its onPostExecute runs, so
                        // without clearing the field the status check in SendError would skip the
                        // next batch. Example: 25 queued errors go out as 10, 10 and 5, then an
                        // empty read stops.
                        sendError = null;
                        SendError();

                    }
                }
            }
        }
    }
}
