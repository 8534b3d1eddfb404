package com.garmeno.ruba_pits.school_lastsuper.API;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * String request that keeps its own success listener, because the Request constructor only takes
 * the error listener.
 */
public class VolleyStringRequest extends Request<String> {
    Response.Listener<String> successListener;

    public VolleyStringRequest(int method, String url, Response.Listener<String> successListener, Response.ErrorListener listener) {
        super(method, url, listener);
        this.successListener = successListener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes the body with the charset from the response headers, and falls back to the
            // platform default charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        try {
            // Percent-encodes the text as ISO-8859-1 bytes and then decodes those bytes as UTF-8.
            // This reads a UTF-8 body that was decoded as Latin-1 back as UTF-8, for example "Ã©"
            // -> %C3%A9 -> "é". On failure the string passes through unchanged.
            response = URLDecoder.decode(URLEncoder.encode(response, "ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        successListener.onResponse(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            try {
                // The returned error carries the response body as its message, so getMessage()
                // shows the server text.
                volleyError = new VolleyError(new String(volleyError.networkResponse.data, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return volleyError;
    }
}
