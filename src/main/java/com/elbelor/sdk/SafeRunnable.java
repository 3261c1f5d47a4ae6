package com.elbelor.sdk;

/**
 * A Runnable whose failure stays inside it: whatever runInternal throws is reported to
 * VPExceptionHandler instead of reaching the thread that runs it. Only fatal VM conditions such as
 * running out of memory are let through.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public final void run() {
        try {
            runInternal();
        } catch (VirtualMachineError e) {
            throw e;
        } catch (Throwable t) {
            VPExceptionHandler.report(t);
        }
    }

    public abstract void runInternal();
}
