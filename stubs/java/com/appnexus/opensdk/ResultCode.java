// Stand-in for the AppNexus SDK's ResultCode: the stand-in fails only invalid requests.
package com.appnexus.opensdk;

public enum ResultCode {
    INVALID_REQUEST
}
