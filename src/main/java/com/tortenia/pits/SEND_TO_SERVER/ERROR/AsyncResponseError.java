/*
 * Callback through which SendError hands its "1" or "0" result back to its caller.
 */
package com.tortenia.pits.SEND_TO_SERVER.ERROR;

public interface AsyncResponseError {
    void processFinishError(String output);
}
