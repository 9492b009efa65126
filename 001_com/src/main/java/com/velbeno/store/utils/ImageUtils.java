package com.velbeno.store.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileNotFoundException;

public class ImageUtils {

    /**
     * Decodes the image file at path; throws when it is missing or not an image.
     */
    public static Drawable loadDrawableFromFile(Context context, String path) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new FileNotFoundException("not an image: " + path);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
