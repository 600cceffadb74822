package com.dl.nevermissfajr.Downloads;

import android.os.AsyncTask;

import com.dl.nevermissfajr.Utility.utility;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs one GET and returns the body as a string, or null when the request fails or has no body.
 */
public class Downloads extends AsyncTask<Void, Void, String> {

	private WebRequestParms _params;

	public Downloads(WebRequestParms params) {
		_params = params;
	}

	@Override
	protected String doInBackground(Void... params) {
		String reply = null;
		HttpClient client = new DefaultHttpClient();
		try {
			utility.showLog("Downloads: " + _params.getRequest());
			
			// send a simple GET request

			utility.showLog(_params.getRequest());
			HttpGet get = new HttpGet(getLink(_params.getRequest()));
			// execute the GET
			HttpResponse res = client.execute(get);

			// read the response, only if the content exists
			HttpEntity resEntity = res.getEntity();
			// A reply with no entity leaves reply null, which listeners receive as null.
			if (resEntity != null) {
				reply = EntityUtils.toString(resEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// One failure, one error: the link's message with the exception as its cause.
			sendError((DownloadException) new DownloadException(_params.getRequest()).initCause(e));
		} finally {
			client.getConnectionManager().shutdown();
		}

		return reply;
	}

	/**
	 * With the system property nmf.api.base set (such as http://127.0.0.1:8080), the request's
	 * path and query go to that base instead of to the host that the link names.
	 */
	private static String getLink(String request) throws MalformedURLException {
		String base = System.getProperty("nmf.api.base");
		return base == null ? request : base + new URL(request).getFile();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (_params.getCompleteListener() != null && _params.getType() == WebRequestParms.COMPLETION.TYPE1) 
			_params.getCompleteListener().onWebRequestComplete(result);
		else
			if (_params.getCompleteListener2() != null)
				_params.getCompleteListener2().onWebRequestComplete(result);
	}

	private void sendError(DownloadException e) {
		if (_params.getErrorListener() != null)
			_params.getErrorListener().onWebRequestError(e);
	}
}
