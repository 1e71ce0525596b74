/*
 * Gson mapping for one channel's video frame size, read from the keys CH, WIDTH and HEIGHT, with a
 * toString that prints all three for logging.
 */
package com.symetia.ceibaii.back.entity;

import com.google.gson.annotations.SerializedName;

public class BackVideo {

    @SerializedName("CH")
    public int channel;
    @SerializedName("WIDTH")
    public int width;
    @SerializedName("HEIGHT")
    public int height;


    @Override
    public String toString() {
        return "BackVideo{" +
                "channel=" + channel +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

}
