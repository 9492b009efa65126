/*
 * Lets a loader report its start, progress messages and end to a listener.
 */
package com.velbeno.store.controller;

public interface LoadCallback {
    void onLoadStart();
    void onLoadMessage(String message);
    void onLoadEnd();
}
