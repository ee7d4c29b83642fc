/*
 * Downloads an image and decodes it into a BitmapDrawable tied to the given Resources, which are
 * held weakly. DrawableCallback lets callers implement only onSuccess.
 */
package com.braleno.sdk.request;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class DrawableRequestTask extends BinaryRequestTask<Drawable> {
    WeakReference<Resources> resourcesRef;

    public DrawableRequestTask(Resources resources) {
        super(Drawable.class);
        this.resourcesRef = new WeakReference<>(resources);
    }

    @Override
    public Drawable parseBytes(byte[] bytes) {
        return decodeDrawable(bytes);
    }

    public final Drawable decodeDrawable(byte[] data) {
        Resources resources = resourcesRef.get();
        // Once the Resources are collected, the task yields a null drawable, which reaches
        // onSuccess as null rather than as an error.
        if (resources == null) return null;
        // BitmapFactory returns null for bytes it can't decode, and that null goes into the
        // drawable unchanged.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return new BitmapDrawable(resources, bitmap);
    }

    public static abstract class DrawableCallback implements ResponseListener<Drawable> {
        @Override
        public void onError(Throwable error) {

        }

        @Override
        public void onCancelled(boolean offlineCancelled) {

        }
    }
}
