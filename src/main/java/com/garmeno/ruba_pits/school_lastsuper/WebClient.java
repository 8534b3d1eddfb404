/*
 * Drives page loading in a WebView. It shows a progress dialog while resources load and closes it
 * when the page finishes, then calls Map.mapinstance().show_location(). When the main frame fails
 * to load, it shows an alert that restarts MainActivity. The callbacks share the isRedirected flag
 * and the progressDialog field to decide when a dialog may be created.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebClient extends WebViewClient {

	/**
	 * This is true from a URL override or a page finish until the next onPageStarted. While it is
	 * true, onLoadResource creates no dialog.
	 */
	private boolean isRedirected = false;
	private ProgressDialog progressDialog;
	private Activity _activity;

	public WebClient(Activity activity) {
		_activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loads the new URL in this same view and marks it redirected, so resources requested
		// before onPageStarted do not open a dialog.
		view.loadUrl(url);
		isRedirected = true;
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		isRedirected = false;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// The null check keeps at most one dialog open per page. The field is cleared only in
		// onPageFinished.
		if (!isRedirected && progressDialog == null) {
			progressDialog = new ProgressDialog(_activity);
			progressDialog.setMessage(_activity.getResources().getString(
					R.string.str19));
			progressDialog.setIndeterminateDrawable(_activity.getResources()
					.getDrawable(R.drawable.progress));
			progressDialog.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		try {
			// Setting the flag here stops late resource callbacks after the finish from reopening
			// a dialog.
			isRedirected = true;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared so the next page load can build a new dialog.
			progressDialog = null;
			Map.mapinstance().show_location();

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override

	public void onReceivedError(WebView view, WebResourceRequest request,
			WebResourceError error) {
		// The alert is skipped when the activity is gone or finishing, because there is no window
		// left to show it in, and for a failed subresource, which leaves the page itself loaded.
		if (_activity != null && !_activity.isFinishing() && request.isForMainFrame()) {
			AlertDialog builder = new AlertDialog.Builder(_activity)
					.setTitle(
							_activity.getResources().getString(R.string.str12))
					.setCancelable(false)
					.setPositiveButton(
							_activity.getResources().getString(R.string.str20),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Finishes this activity and starts MainActivity. Because the
									// alert is not cancelable, this button is the only way out of
									// it.
									dialog.dismiss();
									_activity.finish();
									Intent intent = new Intent(
											_activity.getApplicationContext(),
											MainActivity.class);
									_activity.startActivity(intent);
								}
							}).create();
			builder.show();
		}
	}
}
