/*
 * Callback that receives the DownloadException raised when a web request fails.
 */
package com.dl.nevermissfajr.Downloads;

public interface OnWebRequestError {

	void onWebRequestError(DownloadException error);
}
