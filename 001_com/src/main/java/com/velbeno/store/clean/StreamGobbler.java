/*
 * Thread that reads an InputStream line by line until the stream ends or an IOException occurs.
 * Each line is logged through Debug.logOutput with the tag, added to the output list when one was
 * given, and passed to the listener when one is set. The reader is closed after the loop in either
 * case.
 */
package com.velbeno.store.clean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class StreamGobbler extends Thread {

    private String tag = null;
    private BufferedReader reader = null;
    /**
     * May be null; lines are appended from this thread as they arrive.
     */
    private List<String> output = null;
    private LineListener listener = null;

    public StreamGobbler(String tag, InputStream inputStream, List<String> output) {
        this.tag = tag;
        this.reader = new BufferedReader(new InputStreamReader(inputStream));
        this.output = output;
    }

    @Override
    public void run() {
        try {
            while (true) {
                String line = reader.readLine();
                // A null line means end of stream and ends the loop.
                if (line == null) break;
                Debug.logOutput(String.format("[%s] %s", tag, line));
                if (output != null) output.add(line);

                if (listener != null) {
                    listener.onLine(line);
                }
            }
        } catch (IOException e) {
        }
        try {
            reader.close();
        } catch (IOException e) {
        }
    }

    public static interface LineListener {

        void onLine(String line);

    }
}
