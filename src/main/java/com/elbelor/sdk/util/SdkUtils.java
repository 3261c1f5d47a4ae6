package com.elbelor.sdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elbelor.sdk.VPExceptionHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Thread helpers shared by the SDK: the main looper for UI work and one worker thread for the
 * request flow.
 */
public final class SdkUtils {

    /**
     * One thread, so worker tasks run one at a time in the order they were posted. It is a daemon
     * thread and never keeps the process alive by itself.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ElbeLor-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private SdkUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Always posts, even when called on the main thread, so the runnable runs after the caller has
     * returned.
     */
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runDelayedOnMainThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * A task that throws is reported and does not stop the tasks queued after it.
     */
    public static void runOnWorkerThread(final Runnable runnable) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    VPExceptionHandler.report(e);
                }
            }
        });
    }

    public static boolean isActivityFinishing(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
