/*
 * Serves the bundled web pages from the app's remote2 asset folder for any request path that no
 * other handler claims.
 */
package com.velbeno.store.remote;

import android.util.Log;

import com.velbeno.store.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class ViewHandler implements HttpRequestHandler {
	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		String target = request.getRequestLine().getUri();
		// The query string is dropped and the path percent-decoded, so "/css/main%20a.css?v=2"
		// becomes "/css/main a.css".
		target = target.split("\\?", 2)[0];
		target = URLDecoder.decode(target, "UTF-8");
		Log.i("HttpViewHandler", "target:" + target);
		response.setStatusCode(HttpStatus.SC_OK);
		InputStream instream = null;
		InputStreamEntity body = null;
		// A one-character path is the root "/", which maps to remote2/index.html.
		if (target.length() == 1) {
			instream = BaseApplication.getInstance().getAssets().open("remote2/index.html");
			// available() supplies the content length, which assumes an asset stream reports its
			// full size.
			body = new InputStreamEntity(instream,
					instream.available());
		} else {
			instream = BaseApplication.getInstance().getAssets().open("remote2" + target);
			body = new InputStreamEntity(instream,
					instream.available());
			// Only .css files get an explicit Content-Type; other files are sent without one.
			if (target.endsWith(".css")) {
				response.setHeader("Content-Type", "text/css");
			}
		}
		response.setEntity(body);
	}
}
