/*
 * Logs the supervisor in on a background thread, sending the push token, the device id and the app
 * version, and returns the parsed LoginResponse to an AsyncResponseLogin. doInBackground posts a
 * form body and parses the first item of the login_result JSON array with Gson. It saves four of
 * that item's fields to the default shared preferences before returning it. onPostExecute then
 * forwards the response, or null on any failure, to the delegate on the UI thread.
 */
package com.garmeno.ruba_pits.school_lastsuper.File_login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.garmeno.ruba_pits.school_lastsuper.Models.LoginResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Login_Firebase extends AsyncTask<Void, Void,LoginResponse> {


    public AsyncResponseLogin delegate = null;

    private String _userName, _password, _url;
    private String _imei;
    private String _token;
    private String current_v;
    private Context context;

    public Login_Firebase(String userName, String password, String url, String imei, String token, AsyncResponseLogin delegate, Context context) {
        this._userName = userName;
        this._password = password;
        this._url = url;
        this._imei = imei;
        this._token = token;
        this.delegate = delegate;
        this.context = context;
        // The version sent to the server is always the fixed string "67".
        current_v = String.valueOf(67);
    }

    @Override
    protected LoginResponse doInBackground(Void... voids) {

        try {
        final String stringUrl = "https://api.attendance.example/loginclean_supervisor.php";
        // Each value is form-encoded, so a user name "a b&c" is sent as "a+b%26c". A null argument
        // makes encode throw, and the final catch turns that into a null result.
        final String body = "USER=" + URLEncoder.encode(_userName, "UTF-8")
                +  "&PASS=" + URLEncoder.encode(_password, "UTF-8")
                + "&redirect=0"
                + "&key=" + URLEncoder.encode(_token, "UTF-8")
                + "&imei=" + URLEncoder.encode(_imei, "UTF-8")
                + "&version=" + current_v;


            URL url = new URL(stringUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(body);
            wr.flush();
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Only the first line of the reply is read, so the whole JSON document must arrive on
            // one line.
            String line = rd.readLine();
            JSONObject json = new JSONObject(line);
            JSONObject loginResult = json.getJSONArray("login_result").getJSONObject(0);
            LoginResponse loginResponse = new Gson().fromJson(loginResult.toString(), LoginResponse.class);

            SharedPreferences sharedPrefrences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPrefrences.edit();

            editor.putString("super_name", loginResponse.getName());
            editor.putString("google_play_v", loginResponse.getAndroid());
            editor.putString("google_imp", loginResponse.getAndroid_imp());
            editor.putString("type_super", loginResponse.getType());
            // apply writes asynchronously, so the values may not be on disk yet when the response
            // is returned.
            editor.apply();
            return loginResponse;

        } catch (ProtocolException e) {

            return null;
        } catch (MalformedURLException e) {

            return null;
        } catch (IOException e) {

            return null;
        } catch (Exception e) {

            // Every failure yields null rather than an exception, including JSON and Gson errors.
            return null;
        }
    }

    @Override
    protected void onPostExecute(LoginResponse result) {
        if (delegate != null) delegate.processFinish(result);
    }
}
