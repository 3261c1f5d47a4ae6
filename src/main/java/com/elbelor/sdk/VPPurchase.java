package com.elbelor.sdk;

/**
 * A purchase an ad asks the app to make, handed to ElbeLorListener.onRequestedPurchase. No ad
 * network in this SDK issues purchase requests yet, so it carries no data.
 */
public class VPPurchase {
}
