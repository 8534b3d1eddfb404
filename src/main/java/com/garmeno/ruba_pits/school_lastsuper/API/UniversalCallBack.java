/*
 * Callback contract for request results: finish, response, failure and error message.
 */
package com.garmeno.ruba_pits.school_lastsuper.API;

public interface UniversalCallBack {
  void onResponse(Object Response);
  void onFailure(Object Response);
  void OnError(String val);
  void onFinish();
}
