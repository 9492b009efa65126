/*
 * Unchecked exception that carries only a message.
 */
package com.velbeno.store.clean;

public class CleanException extends RuntimeException {
    public CleanException(String message) {
        super(message);
    }
}
