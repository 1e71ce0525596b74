/*
 * Gson fills a device record from JSON by matching each @SerializedName key to a field, and
 * Serializable lets the filled object be written with Java serialization.
 */
package com.symetia.ceibaii.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OSIDeviceInfo implements Serializable {

    private static final String TAG = OSIDeviceInfo.class.getSimpleName();

    @SerializedName("deviceid")
    public String deviceId;

    @SerializedName("devicetype")
    public String deviceType;

    @SerializedName("deviceusername")
    public String deviceUserName;

    @SerializedName("devicepassword")
    public String devicePassWord;

    @SerializedName("linktype")
    public int linkType;

    @SerializedName("registerip")
    public String registerIp;

    @SerializedName("registerport")
    public int registerPort;

    @SerializedName("transmitip")
    public String transmitIp;

    @SerializedName("transmitport")
    public int transmitPort;

    @SerializedName("channelcount")
    public int channelCount;

    @SerializedName("carlicence")
    public String carLicence;

    /**
     * These private fields have no accessors here, yet Gson still fills them because it sets
     * fields by reflection regardless of access.
     */
    @SerializedName("cname")
    private String cname;

    @SerializedName("sim")
    private String sim;

    @SerializedName("platecolor")
    private String platecolor;

    @SerializedName("groupid")
    public int groupId;

    @SerializedName("vehicleId")
    public int vehicleId;

    /**
     * Keeps -1, which has every bit set in two's complement, when the JSON has no "en" key,
     * because Gson runs the implicit no-arg constructor and its field initializers before filling
     * fields.
     */
    @SerializedName("en")
    public long visibleChannel = -1;
}
