package com.velbeno.store.utils;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Bitmap memory cache limits for Fresco's image pipeline: an eighth of the heap.
 */
public class ImagePostprocessor implements Supplier<MemoryCacheParams> {

    @Override
    public MemoryCacheParams get() {
        int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        return new MemoryCacheParams(maxSize, 128, maxSize / 4, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}
