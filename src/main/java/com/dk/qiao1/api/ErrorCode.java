/*
 * Holds numeric status codes and maps a code to a string resource id.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.R;

public final class ErrorCode {

    public static final int RET_OK = 1;
    public static final int RET_ERROR = 0;
    public static final int UNKNOWN = -1;
    public static final int HTTP_OK = 200;

    public static final int NO_NETWORK = 100;

    public static int getErrorStrResId(int ret) {
        if (ret == UNKNOWN) {
            return R.string.app_name;
        } else if (ret == NO_NETWORK) {
            return R.string.app_name;
        } else {
            // Every code other than UNKNOWN and NO_NETWORK, including RET_OK, gets -1.
            return -1;
        }
    }
}
