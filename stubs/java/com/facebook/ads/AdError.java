// Stand-in for the Facebook Audience Network SDK's AdError: the stand-in reports only invalid
// requests.
package com.facebook.ads;

public class AdError {

    static final int INVALID_REQUEST = 1;

    final int errorCode;
    final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
