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
    /** Whether the body declared no charset and was read with Volley's ISO-8859-1 default. */
    boolean latin1;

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
            latin1 = HttpHeaderParser.parseCharset(response.headers, null) == null;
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
            // -> %C3%A9 -> "é". A body read with its declared charset and any failure pass
            // through unchanged.
            if (latin1) response = URLDecoder.decode(URLEncoder.encode(response, "ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        successListener.onResponse(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null && volleyError.getClass() == VolleyError.class) {
            try {
                // A plain error is returned with the response body as its message, so getMessage()
                // shows the server text. A typed one (server, auth) keeps its type for the error
                // listener, and its body in networkResponse.
                volleyError = new VolleyError(new String(volleyError.networkResponse.data, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return volleyError;
    }
}
