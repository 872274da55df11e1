/*
 * Fires one HTTP request per call on a new raw thread, reads the whole body as UTF-8 with the
 * response headers, and posts the outcome back through runOnUiThread so listeners may touch views.
 * A response with an HTTP error status still reaches onResponse; only exceptions reach
 * onErrorResponse.
 */
package com.velbebex.task.tasks;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one HTTP request off the UI thread and hands the body and response headers, or the
 * failure's message, to the listener on the UI thread.
 */
public class RequestNetwork {

	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);

		void onErrorResponse(String tag, String message);
	}

	private final Activity activity;

	public RequestNetwork(Activity activity) {
		this.activity = activity;
	}

	public void startRequestNetwork(final String method, final String url, final String tag, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					final HashMap<String, Object> headers = new HashMap<>();
					// Status 400 and above is read from the error stream, which may be null when
					// no body exists, hence the null check below. A failed connection throws here
					// and ends in onErrorResponse.
					InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
					for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
						// The status line is listed under a null key, so it is skipped; each kept
						// value is the header's List of strings.
						if (header.getKey() != null) {
							headers.put(header.getKey(), header.getValue());
						}
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) != -1; ) {
							body.write(buffer, 0, n);
						}
						in.close();
					}
					// Decoded as UTF-8 whatever charset the Content-Type names.
					final String response = body.toString("UTF-8");
					connection.disconnect();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(tag, response, headers);
						}
					});
				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The tag passes through unchanged so one listener can tell requests
							// apart; the message may be null for exceptions without one.
							listener.onErrorResponse(tag, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
