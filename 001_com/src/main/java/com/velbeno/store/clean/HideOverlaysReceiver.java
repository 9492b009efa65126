/*
 * Abstract broadcast receiver with no members of its own, so subclasses must supply onReceive.
 */
package com.velbeno.store.clean;

import android.content.BroadcastReceiver;

public abstract class HideOverlaysReceiver extends BroadcastReceiver {

}
