/*
 * Reports a service call's result, tag and received JSON, or its failure.
 */
package com.tortenia.pits.services;

import org.json.JSONArray;

public interface IServiceListener {
    void onServiceSuccess(Object result, int tag, JSONArray received);

    void onServiceFailed();
}
