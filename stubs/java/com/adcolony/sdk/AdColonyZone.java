// Stand-in for the AdColony SDK's AdColonyZone: handed to onRequestNotFilled, nothing is read from it.
package com.adcolony.sdk;

public class AdColonyZone {

    AdColonyZone() {
    }
}
