package com.elbelor.sdk;

/**
 * Result of one ad request, called on the main thread.
 */
public interface AdListener {
    void adPrepared(AdContainer adContainer);
    void adNotFound();
}
