// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.common;

/** Result of an SDK call: an error code (0 = success) and the JSON answer text. */
public class STResponseData {
    private final int error;
    private final String responseStr;

    public STResponseData(int error, String responseStr) {
        this.error = error;
        this.responseStr = responseStr;
    }

    public int getError() {
        return error;
    }

    public String getResponseStr() {
        return responseStr;
    }
}
