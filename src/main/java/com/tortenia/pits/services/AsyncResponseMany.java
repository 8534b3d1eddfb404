/*
 * Callback through which an asynchronous job hands back its untyped result.
 */
package com.tortenia.pits.services;

public interface AsyncResponseMany {
    void processFinish(Object output);
}
