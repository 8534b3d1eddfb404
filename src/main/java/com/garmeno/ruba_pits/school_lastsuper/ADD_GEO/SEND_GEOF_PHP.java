/*
 * Posts a location record as a URL-encoded form to a backend script on a background thread and
 * reports the outcome through AsyncResponseAddGeo. The constructor stores every value and shows a
 * wait dialog. doInBackground builds and sends the request. onPostExecute closes the dialog and
 * hands the result to the delegate. The delegate gets "1" when the response body is exactly 1, "0"
 * for any other body or no body, and null when the request throws.
 */
package com.garmeno.ruba_pits.school_lastsuper.ADD_GEO;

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

public class SEND_GEOF_PHP  extends AsyncTask<Object, Object, String> {
	
	private AsyncResponseAddGeo delegate;
	private AlertDialog dialog;
	private String _username;
	private String _password;
	private String stdid;
	private String lon;
	private String lat;
	private String name_geof;
	private String loc_time;
	private Activity activity;
	private String geof_id;
	private String status;
	private String old_lat;
	private String old_lon;
	
	/**
	 * Constructing the task calls Dialog.show(), which needs the UI thread, so create it there
	 * just before execute(). old_lon comes before old_lat in this parameter list.
	 */
	public SEND_GEOF_PHP(String username, String password, String stdid,String lon,String lat ,String name_geof,Context context,AsyncResponseAddGeo delegate,String loc_time,Activity activity,String geof_id,String status
			,String old_lon,String old_lat) {
		this._username = username;
		this._password = password;
		this.stdid=stdid;
		this.lon=lon;
		this.lat=lat;
		this.name_geof=name_geof;
		this.loc_time=loc_time;
		this.dialog = ALL.show_wait_loading(context);
		// The dialog is not shown when the activity is already finishing, because it would have no
		// window to attach to.
		if(!activity.isFinishing()){
		this.dialog.show();
		}
		this.delegate = delegate;
		this.activity=activity;
		this.geof_id=geof_id;
		this.status=status;
		this.old_lat=old_lat;
		this.old_lon=old_lon;
		
	}
	

	@Override
	protected String doInBackground(Object... signals) {
		try {
			HttpPost httppost = new HttpPost(
					"https://backend.example//mobileapp_sup.php");
			List<NameValuePair> data = new ArrayList<NameValuePair>(10);
			data.add(new BasicNameValuePair("USER", _username));
			data.add(new BasicNameValuePair("PASS", _password));
			data.add(new BasicNameValuePair("page", "std_geof2"));
			data.add(new BasicNameValuePair("stdid", this.stdid));
			data.add(new BasicNameValuePair("lon", this.lon));
			data.add(new BasicNameValuePair("lat", this.lat));
			data.add(new BasicNameValuePair("name_geof", this.name_geof));
			data.add(new BasicNameValuePair("location_time", this.loc_time));
			// status must not be null. Only the exact value "update" adds geof_id and the old
			// coordinates. Any other value sends just the eight base fields.
			if(status.equals("update")){
			data.add(new BasicNameValuePair("geof_id", this.geof_id));
			data.add(new BasicNameValuePair("old_lat", this.old_lat));
			data.add(new BasicNameValuePair("old_lon", this.old_lon));}
			
			httppost.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));

			HttpParams http = new BasicHttpParams();
			// Only the connection timeout is set, to 30000 ms. Reading the response is not bounded
			// by this value.
			HttpConnectionParams.setConnectionTimeout(http, 30000);
			HttpClient httpclient = new DefaultHttpClient(http);
			HttpResponse response;
			response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();

			if (entity != null) {
				String result = EntityUtils.toString(entity);
				if (result != null) {
					// Success needs the body to be exactly "1". A body such as "1\n" or " 1" falls
					// through to "0".
					if (result != null && result.equals("1")) {
						return "1";
					}

				}

			}
			return "0";

		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	protected void onPostExecute(String result) {
		// The dismiss is skipped if the activity is finishing, but the delegate is still called in
		// every case, so it has to cope with a finished activity.
		if(this.dialog!=null){
			if (this.dialog.isShowing()){
				if(!activity.isFinishing()){
				this.dialog.dismiss();
				}
			}
		}
		delegate.processFinish_geof(result);
	}

}
