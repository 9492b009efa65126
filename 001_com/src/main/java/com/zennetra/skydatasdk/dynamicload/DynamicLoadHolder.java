package com.zennetra.skydatasdk.dynamicload;

/**
 * Holds the lazily created singleton of {@link DynamicLoader}.
 */
class DynamicLoadHolder {
    public static final DynamicLoader INSTANCE = new DynamicLoader();

    private DynamicLoadHolder() {
    }

}
