/*
 * Gson maps one group's JSON keys onto these three public fields; any field missing from the JSON
 * keeps its Java default, 0 or null.
 */
package com.symetia.ceibaii.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OSIGroupInfo implements Serializable {

    @SerializedName("groupid")
    public int groupId;

    @SerializedName("groupfatherid")
    public int groupFatherId;

    @SerializedName("groupname")
    public String groupName;

}
