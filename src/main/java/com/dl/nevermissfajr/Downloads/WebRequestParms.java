/*
 * Holds one request link with its completion and error callbacks for a Downloads task. The type
 * field picks which completion listener Downloads calls. The error listener is called on failure
 * when it is set.
 */
package com.dl.nevermissfajr.Downloads;

public class WebRequestParms {

	private String _request;
	private OnWebRequestComplete _completeListener;
	private OnWebRequestComplete _completeListener2;
	private OnWebRequestError _errorListener;
	/**
	 * Defaults to TYPE1. Downloads calls the first listener only for TYPE1 when it is set; in
	 * every other case it falls back to the second listener if that one is set.
	 */
	private COMPLETION type = COMPLETION.TYPE1;
	public enum COMPLETION {
		TYPE1,TYPE2
	}
	public WebRequestParms(String request) {
		super();
		this._request = request;
	}

	public String getRequest() {
		return _request;
	}

	public OnWebRequestComplete getCompleteListener() {
		return _completeListener;
	}

	public OnWebRequestError getErrorListener() {
		return _errorListener;
	}

	public void setCompleteListener(OnWebRequestComplete _completeListener) {
		this._completeListener = _completeListener;
	}

	public void setCompleteListener2(OnWebRequestComplete _completeListener) {
		this._completeListener2 = _completeListener;
	}
	public OnWebRequestComplete getCompleteListener2() {
		return _completeListener2;
	}

	public void setType(COMPLETION type) {
		this.type = type;
	}

	public COMPLETION getType() {
		return type;
	}

	public void setErrorListener(OnWebRequestError _errorListener) {
		this._errorListener = _errorListener;
	}

}
