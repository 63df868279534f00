/*
 * Loads bitmaps from classpath resources by path and puts them on views, either as a background or
 * as an image scaled to fit a box. Both public loaders share one static cache. On a miss they
 * decode the resource, store it and then use it. On an IOException they log and return, leaving
 * the view unchanged.
 */
package com.lorvatix.mobile.keyboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lorvatix.mobile.log.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.WeakHashMap;

public class BitmapCache {

    /**
     * Keys are held weakly, so an entry can disappear once nothing else strongly references its
     * path string. The map is static, so one cache is shared by every caller.
     */
    private static WeakHashMap<String, Bitmap> cache = new WeakHashMap<>();

    public static void loadBackground(String path, View view) {
        Bitmap bitmap = getCached(path);
        if (null == bitmap) {
            try {
                bitmap = decodeResource(path);
                cacheBitmap(path, bitmap);
            } catch (IOException e) {
                MLog.traceError("IOException: " + e.getLocalizedMessage());
                return;
            }
        }
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        view.setBackgroundDrawable(drawable);
    }

    public static void loadScaledImage(String path, ImageView view, int width, int height) {
        Bitmap bitmap = getCached(path);
        if (null == bitmap) {
            try {
                bitmap = decodeResource(path);
                cacheBitmap(path, bitmap);
            } catch (IOException e) {
                MLog.traceError("IOException: " + e.getLocalizedMessage());
                return;
            }
        }
        // The cached bitmap keeps its original size, and each call makes a new scaled copy. The
        // 0.6 fit factor yields 60% of the largest size that fits the box.
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        fitBitmapToView(view, bitmap, width, height, 0.6f);
    }

    // Scales the bitmap to the smaller of the two ratios, shrunk by the fit factor
    private static void fitBitmapToView(ImageView view, Bitmap bitmap, float width,
            float height, float fit) {
        float bitmapWidth = (float) bitmap.getWidth();
        float bitmapHeight = (float) bitmap.getHeight();
        float widthRatio = width / bitmapWidth;
        float heightRatio = height / bitmapHeight;
        // Example: a 400x100 bitmap in a 200x100 box gives ratios 0.5 and 1.0. The smaller, 0.5,
        // becomes 0.3 after the fit factor, so the copy is 120x30, truncated to whole pixels.
        float ratio = widthRatio > heightRatio ? heightRatio : widthRatio;
        ratio = ratio * fit;
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmapWidth * ratio),
                (int) (bitmapHeight * ratio), true);
        view.setImageBitmap(bitmap);
    }

    private static Bitmap decodeResource(String path) throws IOException {
        InputStream inputStream = BitmapCache.class.getResourceAsStream(path);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        return bitmap;
    }

    private static void cacheBitmap(String path, Bitmap bitmap) {
        if (null == getCached(path)) {
            cache.put(path, bitmap);
        }
    }

    private static Bitmap getCached(String path) {
        return cache.get(path);
    }
}
