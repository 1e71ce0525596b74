/*
 * Serializable bean that describes one recording file by channel, time span and file type, so it
 * can be passed through Java serialization. It has no logic of its own.
 */
package com.symetia.ceibaii.entity;

import java.io.Serializable;

/**
 * One recording file of a vehicle: 0-based channel, start and end time, and file type.
 */
public class VideoFileInfo implements Serializable {

    private static final long serialVersionUID = -2215837464093912571L;

    private int channel;

    /**
     * Times are kept as text in whatever form the code filling them uses.
     */
    private String startTime;

    private String endTime;

    /**
     * Stays 0 until set.
     */
    private int fileType;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
