/*
 * Downloads bitmaps from URLs on a worker thread and delivers them back to the thread that started
 * it. BitmapLoaderThread creates a Handler in start, downloads in run, then posts the bitmap to
 * onBitmapLoaded through that Handler. ImageViewLoader implements that callback by setting the
 * bitmap on a weakly held ImageView and then running a completion Runnable.
 */
package com.braleno.sdk.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.braleno.sdk.utils.Logger;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    public static Bitmap downloadBitmap(String urlStr) {
        // Returns null for a null or empty URL, for any exception while opening or decoding (which
        // is logged), and when BitmapFactory can't decode the stream.
        Bitmap bitmap = null;
        if (urlStr == null || urlStr.length() == 0) {
            Logger.logDebug(TAG, "Image url is empty");
        } else {
            InputStream is = null;
            try {
                URL url = new URL(urlStr);
                is = url.openStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                Logger.logError(TAG, null, e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return bitmap;
    }

    public static class ImageViewLoader extends BitmapLoaderThread {
        private WeakReference<ImageView> imageViewRef;
        /**
         * Runs at most once, after a successful assignment, and is then cleared.
         */
        private Runnable onLoaded;

        public ImageViewLoader(String url, ImageView imageView, Runnable onLoaded) {
            super(url);
            this.imageViewRef = new WeakReference<>(imageView);
            this.onLoaded = onLoaded;
        }

        @Override
        protected void onBitmapLoaded(Bitmap bitmap) {
            // On a null bitmap or a collected view, only a warning is logged and onLoaded isn't
            // run.
            if (bitmap == null) {
                Logger.logWarning(TAG, "Error assigning bitmap to ImageView: Bitmap is null");
                return;
            }
            ImageView imageView = imageViewRef.get();
            if (imageView == null) {
                Logger.logWarning(TAG, "Error assigning bitmap to ImageView: ImageView is null");
                return;
            }
            imageView.setImageBitmap(bitmap);
            if (onLoaded != null) {
                onLoaded.run();
            }
            onLoaded = null;
        }
    }

    public static abstract class BitmapLoaderThread extends Thread {
        private String url;
        private Handler handler;

        public BitmapLoaderThread(String url) {
            this.url = url;
        }

        @Override
        public synchronized void start() {
            // new Handler() binds to the Looper of the thread calling start, so start must be
            // called on a thread that has a Looper, such as the main thread, for callbacks to
            // arrive there.
            handler = new Handler();
            super.start();
        }

        @Override
        public void run() {
            if (!isInterrupted()) {
                deliver(downloadBitmap(url));
            }
        }

        private void deliver(final Bitmap bitmap) {
            if (!isInterrupted()) {
                // handler is null only when run is called directly instead of through start, and
                // then the callback runs on the current thread.
                if (handler == null) {
                    onBitmapLoaded(bitmap);
                } else {
                    handler.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         onBitmapLoaded(bitmap);
                                     }
                                 }
                    );
                }
            }
        }

        protected abstract void onBitmapLoaded(Bitmap bitmap);
    }
}
