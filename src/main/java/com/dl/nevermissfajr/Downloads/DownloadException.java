/*
 * Exception for a failed web request, holding either the request link in its message or a wrapped
 * cause.
 */
package com.dl.nevermissfajr.Downloads;

public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	public DownloadException(String webRequestLink) {
		super("Failed to get response from:"+webRequestLink);
	}
	public DownloadException(Exception ex) {
		super(ex);
	}
}
