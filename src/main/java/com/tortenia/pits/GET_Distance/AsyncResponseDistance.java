/*
 * Callback through which GET_Distance hands back a route response, the order of its request and a
 * source tag.
 */
package com.tortenia.pits.GET_Distance;

public interface AsyncResponseDistance {
    void processFinish(String output, int order,String _get_type);
}
