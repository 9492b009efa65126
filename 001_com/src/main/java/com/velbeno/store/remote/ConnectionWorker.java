/*
 * Serves one accepted HTTP connection on its own thread. run hands the connection to the shared
 * HttpService again and again, reusing one context for all its requests, until the thread is
 * interrupted or the connection closes. I/O and protocol errors end the loop with a message on
 * standard error, and the finally block shuts the connection down on every exit.
 */
package com.velbeno.store.remote;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class ConnectionWorker extends Thread {
	
    private final HttpService httpService;
    private final HttpServerConnection conn;

    public ConnectionWorker(
            final HttpService httpService, final HttpServerConnection conn) {
        super();
        this.httpService = httpService;
        this.conn = conn;
    }

    public void run() {

        HttpContext context = new BasicHttpContext();
        try {
            while (!Thread.interrupted() && this.conn.isOpen()) {
                this.httpService.handleRequest(this.conn, context);
            }
        } catch (ConnectionClosedException ex) {
            System.err.println("Client closed connection");
        } catch (IOException ex) {
            System.err.println("I/O error: " + ex.getMessage());
        } catch (HttpException ex) {
            System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
        } finally {
            try {
                // Errors while shutting down are ignored, because the worker is ending anyway.
                this.conn.shutdown();
            } catch (IOException e) {
            }
        }
    }
    
}
