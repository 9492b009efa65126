/*
 * Runs the embedded HTTP server. run opens a listening socket on the given port and registers the
 * request handlers in one HttpService. It then accepts connections and gives each one to its own
 * daemon ConnectionWorker thread. run is meant for a background thread: the started flag lets only
 * one run proceed at a time. stop ends the loop by clearing running and closing the socket, which
 * makes the blocked accept throw.
 */
package com.velbeno.store.remote;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class WebServer implements Runnable {

	private int port;
	private ServerSocket serverSocket;
	private boolean running;
	private boolean started;

	public WebServer(int port) {
		this.running = false;
		this.serverSocket = null;
		this.started = false;
		this.port = port;
	}

	public void run() {
		// The check and the set are done together under the lock, so a second concurrent call to
		// run returns at once instead of opening another socket.
		synchronized (this) {
			if (started) {
				return;
			}
			started = true;
		}
		try {
			serverSocket = new ServerSocket(this.port);

			// Set up the HTTP protocol processor
			BasicHttpProcessor httpproc = new BasicHttpProcessor();
			httpproc.addInterceptor(new ResponseDate());
			httpproc.addInterceptor(new ResponseServer());
			httpproc.addInterceptor(new ResponseContent());
			httpproc.addInterceptor(new ResponseConnControl());

			// Set up request handlers
			// The mapper matches the patterns against the path without the query string
			UriHttpRequestHandlerMapper reqistry = new UriHttpRequestHandlerMapper();
			// A leading * matches any path ending in the given suffix; the lone "*" pattern sends
			// every other path to ViewHandler.
			reqistry.register("*server/fileupload", new ApkUploadHandler());
			reqistry.register("*server/storeage", new StorageHandler());
			reqistry.register("*server/connect", new CallbackHandler());
			reqistry.register("*server/pushlink", new AppInstallHandler());
			reqistry.register("*server/title", new TitleHandler());
			reqistry.register("*", new ViewHandler());

			HttpService httpService = new HttpService(httpproc,
					new DefaultConnectionReuseStrategy(),
					new DefaultHttpResponseFactory(), reqistry);

			HttpParams params = new BasicHttpParams();
			// Each connection gets a 5-second socket read timeout and 8 KB buffers, with Nagle's
			// delay turned off.
			params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
					.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
					.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
					.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
					.setParameter(CoreProtocolPNames.ORIGIN_SERVER, "WebServer/1.1");
			httpService.setParams(params);

			running = true;

			// Listen for incoming requests
			while (running && !Thread.interrupted()) {

				Socket socket = serverSocket.accept();
				DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
				serverConnection.bind(socket, params);

				Thread t = new ConnectionWorker(httpService, serverConnection);
				// Daemon workers do not keep the process alive after the server stops.
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// After stop() the socket is closed and running is already false, so the expected
			// exception from accept is not printed.
			if (running) {
				running = false;
				e.printStackTrace();
			}
		} finally {
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (IOException ex) {
			}
			// Cleared so that run can be started again after it returns.
			started = false;
		}
	}
	
	public boolean isStarted() {
		return started;
	}

	/**
	 * Meant to be called from another thread; closing the socket is what unblocks accept.
	 */
	public void stop() {
		running = false;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException ex) {
		}
	}

}
