// Stand-in for the AMap search SDK's AMapException; the app reads only the success code that a
// search hands its listener.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
