package com.elbelor.sdk.system;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen sizes in pixels, and their dp form for MRAID properties.
 */
public final class ScreenInfo {

    private ScreenInfo() {
    }

    /**
     * The full size of the default display in pixels, system bars included. Without a context or
     * a window manager the system display metrics are used.
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (context != null)
                ? (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) : null;
        Display display = (windowManager != null) ? windowManager.getDefaultDisplay() : null;
        if (display != null) {
            display.getRealSize(size);
        } else {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            size.set(metrics.widthPixels, metrics.heightPixels);
        }
        return size;
    }

    /**
     * The size available to the app in pixels, from the context's display metrics.
     */
    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = (context != null)
                ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * {"width": w, "height": h} with the pixel size converted to dp and rounded.
     */
    public static JSONObject toJsonObjectDipWithSize(Point size) throws JSONException {
        float density = Resources.getSystem().getDisplayMetrics().density;
        if (density <= 0) {
            density = 1f;
        }
        int width = (size != null) ? Math.round(size.x / density) : 0;
        int height = (size != null) ? Math.round(size.y / density) : 0;
        JSONObject json = new JSONObject();
        json.put("width", width);
        json.put("height", height);
        return json;
    }
}
