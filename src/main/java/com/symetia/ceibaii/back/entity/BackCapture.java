/*
 * Gson maps a capture reply onto this holder. The "PARAM" key fills an array of entries, and each
 * entry pairs a channel number ("CH") with a picture name ("PICNAME"). Both levels override
 * toString so a whole reply prints as one readable line for logging.
 */
package com.symetia.ceibaii.back.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class BackCapture {

    @SerializedName("PARAM")
    public PicInfo[] picInfos;

    /**
     * Arrays.toString prints "null" rather than throwing when PARAM was absent from the reply.
     */
    @Override
    public String toString() {
        return "BackCapture{" +
                "picInfos=" + Arrays.toString(picInfos) +
                '}';
    }

    public static class PicInfo {
        @SerializedName("CH")
        public int channel;
        @SerializedName("PICNAME")
        public String picName;

        @Override
        public String toString() {
            return "PicInfo{" +
                    "channel=" + channel +
                    ", picName='" + picName + '\'' +
                    '}';
        }
    }
}
