/*
 * Keeps a strong reference to every response handler passed to sendRequest, and gives the library
 * a wrapper in its place that forwards each call to that handler unchanged. The reference lives in
 * one static set shared by all instances. It is added on the calling thread before the request is
 * handed on. It is removed only after sendFinishMessage has been forwarded, by a task posted to
 * the looper of the thread that made the request, or to the main looper if that thread has none.
 * An empty set means no request is between sending and its posted removal, and TestSupport.settled
 * waits on exactly that through reflection.
 */
package com.garbera.app.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * android-async-http 1.4.4 reaches a response handler only through a weak reference once its
 * request has run, so a garbage collection before the reply is handled drops the reply. This
 * client keeps each handler until its finish message has been handled.
 */
final class HeldHandlerClient extends AsyncHttpClient {
	/**
	 * Synchronized because adds run on whichever thread sends a request while removals run on a
	 * looper. A handler equal to one already held is stored once, so the first of its requests to
	 * finish removes it.
	 */
	private static final Set<ResponseHandlerInterface> held = Collections.synchronizedSet(new HashSet<ResponseHandlerInterface>());

	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext context, HttpUriRequest request,
			String contentType, final ResponseHandlerInterface handler, Context androidContext) {
		// Added before the request is queued, so the handler is held even if its reply comes back
		// at once.
		held.add(handler);
		// Captured here, on the calling thread, because sendFinishMessage may be called from
		// another thread whose own looper differs or is absent.
		final Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		return super.sendRequest(client, context, request, contentType, new ResponseHandlerInterface() {
			public void sendResponseMessage(HttpResponse response) throws IOException {
				handler.sendResponseMessage(response);
			}

			public void sendStartMessage() {
				handler.sendStartMessage();
			}

			public void sendFinishMessage() {
				handler.sendFinishMessage();
				// A Handler runs posts in order, so the removal runs only after anything already
				// queued on that looper ahead of it.
				new Handler(looper).post(new Runnable() {
					public void run() {
						held.remove(handler);
					}
				});
			}

			public void sendProgressMessage(int done, int total) {
				handler.sendProgressMessage(done, total);
			}

			public void sendSuccessMessage(int status, Header[] headers, byte[] body) {
				handler.sendSuccessMessage(status, headers, body);
			}

			public void sendFailureMessage(int status, Header[] headers, byte[] body, Throwable error) {
				handler.sendFailureMessage(status, headers, body, error);
			}

			public void sendRetryMessage() {
				handler.sendRetryMessage();
			}

			public URI getRequestURI() {
				return handler.getRequestURI();
			}

			public Header[] getRequestHeaders() {
				return handler.getRequestHeaders();
			}

			public void setRequestURI(URI uri) {
				handler.setRequestURI(uri);
			}

			public void setRequestHeaders(Header[] headers) {
				handler.setRequestHeaders(headers);
			}

			public void setUseSynchronousMode(boolean value) {
				handler.setUseSynchronousMode(value);
			}
		}, androidContext);
	}
}
