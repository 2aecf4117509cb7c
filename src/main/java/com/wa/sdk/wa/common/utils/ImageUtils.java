/*
 * Fetches images over HTTP and keeps each decoded Bitmap in a static map keyed by URL, so a later
 * request for the same URL returns with no network access. preloadImage runs fetch on the caller's
 * thread and reports through the callback there. loadImage runs fetch on a WAExecutor task and
 * posts both the bitmap and the callback to the main thread. Nothing in this class removes map
 * entries.
 */
package com.wa.sdk.wa.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.wa.sdk.common.WAExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from the network into memory, once per URL.
 */
public final class ImageUtils {

    public interface ImageLoadCallback {
        void success();

        void fail(Exception e);
    }

    /**
     * Accessed only inside synchronized(cache) blocks, because fetch runs on several threads and
     * HashMap has no locking of its own.
     */
    private static final Map<String, Bitmap> cache = new HashMap<>();

    /** Loads the image into memory on the calling thread. */
    public static void preloadImage(Context context, String url, ImageLoadCallback callback) {
        try {
            // Performs network I/O on the calling thread unless the URL is already in the map, so
            // the caller must not be the main thread.
            fetch(url);
            if (callback != null) callback.success();
        } catch (Exception e) {
            if (callback != null) callback.fail(e);
        }
    }

    /** Shows the image in the view, loading it in the background first where needed. */
    public static void loadImage(Context context, final String url, final ImageView view, final ImageLoadCallback callback) {
        // Bound to the main looper, so loadImage may be called from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = fetch(url);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The ImageView is touched only here, on the main thread.
                            view.setImageBitmap(bitmap);
                            if (callback != null) callback.success();
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.fail(e);
                        }
                    });
                }
            }
        });
    }

    private static Bitmap fetch(String url) throws IOException {
        // The lock covers only the map lookup, so two threads asking for the same new URL may both
        // download it; the later put replaces the earlier one.
        synchronized (cache) {
            Bitmap cached = cache.get(url);
            if (cached != null) return cached;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        // 10-second connect and read limits; running past either throws an IOException, which ends
        // in the fail callback.
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode; turning that into an
            // IOException sends callers to fail and keeps null out of the map.
            if (bitmap == null) throw new IOException("Not an image: " + url);
            synchronized (cache) {
                cache.put(url, bitmap);
            }
            return bitmap;
        } finally {
            // Runs after try-with-resources has already closed the input stream.
            connection.disconnect();
        }
    }
}
