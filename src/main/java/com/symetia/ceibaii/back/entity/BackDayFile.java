/*
 * Gson mapping for a day listing kept as parallel arrays under CHANNEL, STARTTIME, ENDTIME and
 * TYPE, alongside a separate COUNT value.
 */
package com.symetia.ceibaii.back.entity;

import com.google.gson.annotations.SerializedName;

public class BackDayFile {
    @SerializedName("CHANNEL")
    public int[] channels;
    @SerializedName("COUNT")
    public int count;
    @SerializedName("ENDTIME")
    public String[] endTimes;
    @SerializedName("STARTTIME")
    public String[] startTimes;
    @SerializedName("TYPE")
    public int[] types;
}
