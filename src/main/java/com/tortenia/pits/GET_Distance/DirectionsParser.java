/*
 * Turns a routing JSON response into a Result. Each entry of "routes" becomes a list of lat/lon
 * string maps decoded from its encoded "geometry", and its "duration" becomes a whole number in
 * the time list. Errors are reported through Constants.sene_error, and the routes parsed before
 * the error are still returned with the caller's order.
 */
package com.tortenia.pits.GET_Distance;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.tortenia.pits.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class DirectionsParser {

	public Result parse(JSONObject jObject, int order, String get_type, Context context) {

		List<List<HashMap<String, String>>> routes = new ArrayList<>();
		List<LatLng> List_lat_lon;
		ArrayList<Integer> time = new ArrayList<>();
		String _duration;
		try {

			// Without a "routes" array the Result has empty lists.
			if (jObject.has("routes")) {
				JSONArray r = jObject.getJSONArray("routes");
				// Create "path" array

				for (int i = 0; i < r.length(); i++) {
					List<HashMap<String, String>> path = new ArrayList<>();
					JSONObject jRoute = (JSONObject) r.get(i);

					_duration = jRoute.get("duration").toString();
					List_lat_lon = decodePolyline(jRoute.get("geometry")
							.toString());

					// building path of latlon
					for (int s = 0; s < List_lat_lon.size(); s++) {
						HashMap<String, String> hm = new HashMap<>();
						hm.put("lat", Double.toString((List_lat_lon.get(s)).latitude));
						hm.put("lon", Double.toString((List_lat_lon.get(s)).longitude));
						path.add(hm);
					}
					// A route with an empty duration still adds its path, so time can be shorter
					// than routes and their indexes then stop lining up.
					if (_duration.length() > 0) {
						Log.d(TAG, "parse: "+_duration+"   "+_duration);
						// Truncates toward zero: "125.7" becomes 125.
						time.add((int) Double.parseDouble(_duration));
					}
					routes.add(path);
				}
			} else {
				Constants.sene_error("osrm error404 no route found", context);
			}

		} catch (JSONException e) {
			Constants.sene_error("osrm error404 par7 "+e, context);
			e.printStackTrace();
		} catch (Exception e) {
			Constants.sene_error("osrm error404 par8 "+e, context);
			Log.d(TAG, "parse: " + e);
		}
		// Also reached after an exception, in which case it holds only the routes completed before
		// it.
		return new Result(routes, time, order);
	}

	/**
	 * Decodes an encoded polyline string into a list of coordinates.
	 */
	private List decodePolyline(String encoded) {

		List<LatLng> poly = new ArrayList();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		// Each point is two variable-length numbers, a latitude delta then a longitude delta. Each
		// character minus 63 gives 5 data bits, and a chunk value of 0x20 or more means another
		// chunk follows.
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The low bit carries the sign: a result of 4 gives +2, and a result of 3 gives ~1,
			// which is -2.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// The running totals are in units of 1e-5 degrees, so a latitude total of 3850000
			// becomes 38.5.
			LatLng p = new LatLng(((double) lat / 1E5), ((double) lng / 1E5));
			poly.add(p);
		}

		return poly;
	}
}
