/*
 * Removes the string named by the key attribute from the ORIG_EXTERNAL_CONFIG_STRINGS table and
 * stores the table back. It then continues to the StringUpdate page through processChain whether
 * or not that failed, with any failure message put under "error".
 */
package com.other;

import java.util.Hashtable;

import unnamed.RequestHandler;

public class ResetString implements RequestHandler {

  public ResetString() {
  }

  public void process(Request aRequest) {
    String key;
    try{
      key=aRequest.getAttribute("key");
      Hashtable h=ConfigInfo.getInstance().getHashtable(ConfigInfo.ORIG_EXTERNAL_CONFIG_STRINGS);
      h.remove(key);
      ConfigInfo.getInstance().updateHashtable(ConfigInfo.ORIG_EXTERNAL_CONFIG_STRINGS,h);
    }catch(Exception e){
      aRequest.mCurrent.put("error","An error occured: "+ e.getMessage());
    }
    aRequest.mCurrent.put("page","com.other.StringUpdate");
    HttpHandler.getInstance().processChain(aRequest);
  }


}
