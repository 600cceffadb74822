/*
 * Callback that receives a web request's reply text, which is null when no body came back.
 */
package com.dl.nevermissfajr.Downloads;

public interface OnWebRequestComplete {

	void onWebRequestComplete(String webReply);

}
