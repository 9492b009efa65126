package com.zennetra.skydatasdk.dynamicload;

/**
 * Told about downloads of a newer implementation jar.
 */
public interface DexJarDownloadListener {
}
