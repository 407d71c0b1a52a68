/*
 * Callback that receives a map of string keys to untyped values through getSsoInfo.
 */
package com.lanravik.callback;

import java.util.Map;

public interface SSOCompleteCallBack {
   void getSsoInfo(Map<String,Object> sso);
}
