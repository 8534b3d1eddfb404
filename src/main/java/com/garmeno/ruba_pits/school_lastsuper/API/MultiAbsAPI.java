/*
 * Sends one POST form request through VolleySingleton with a fixed page value, the user's
 * credentials and the ABSm string, then reports back through a UniversalCallBack. On both paths
 * the callback's onFinish runs first. Success then calls onResponse with the raw body text.
 * Failure calls OnError with a localized message chosen by VolleyError subclass. Volley calls
 * getParams to build the body when it sends the request, and any null argument goes out as an
 * empty string.
 */
package com.garmeno.ruba_pits.school_lastsuper.API;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.garmeno.ruba_pits.school_lastsuper.R;

import java.util.HashMap;
import java.util.Map;

public class MultiAbsAPI {

    public void multiabs(final Context context, final String _USER,
                          final String _pass, final String ABSm,
                          final UniversalCallBack callBack) {

        VolleyStringRequest stringRequest = new VolleyStringRequest(Request.Method.POST, "https://tracker.example//mobileapp_sup.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // onFinish runs before onResponse, so a JsonSyntaxException thrown from
                        // the callback's onResponse is reported as onFailure(null) after onFinish,
                        // instead of propagating.
                        try {
                            callBack.onFinish();
                            callBack.onResponse(response);
                        } catch (JsonSyntaxException err) {
                            callBack.onFailure(null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callBack.onFinish();
                Log.d("onErrorResponse", "" + error.toString());
                Log.d("error.getMessage()", "" + error.getMessage());
                // Only the six listed subclasses produce an OnError message, and AuthFailureError
                // and NoConnectionError reuse the NetworkError text. Any other VolleyError reaches
                // the caller only as onFinish.
                if (error instanceof NetworkError) {
                    String val = context.getString(R.string.NetworkError);
                    callBack.OnError(val);
                } else if (error instanceof ServerError) {
                    String val = context.getString(R.string.ServerError);
                    callBack.OnError(val);
                } else if (error instanceof AuthFailureError) {
                    String val = context.getString(R.string.NetworkError);
                    callBack.OnError(val);
                } else if (error instanceof ParseError) {
                    String val = context.getString(R.string.ParseError);
                    callBack.OnError(val);
                } else if (error instanceof NoConnectionError) {
                    String val = context.getString(R.string.NetworkError);
                    callBack.OnError(val);
                } else if (error instanceof TimeoutError) {
                    String val = context.getString(R.string.TimeoutError);
                    callBack.OnError(val);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("page", "inform_absm");
                params.put("USER", _USER);
                params.put("PASS", _pass);
                params.put("abslist", ABSm);
                return checkParams(params);
            }

            // Replaces each null value with an empty string in place, so a null _pass is sent as
            // PASS with no value. Overwriting an existing key while iterating entrySet is not a
            // structural change, so the loop does not throw ConcurrentModificationException.
            private Map<String, String> checkParams(Map<String, String> map) {
                for (Map.Entry<String, String> pairs : map.entrySet()) {
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }

        };
        // Volley delivers asynchronously, so multiabs returns before any callback method runs.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }


}
