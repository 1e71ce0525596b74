/*
 * Plain bean with getters and setters and no logic; every field starts null, or 0 for source,
 * until the code that builds a log row fills it.
 */
package com.symetia.ceibaii.entity;

/**
 * One row of the operation log uploaded to the platform (logs/opt): device, time, type, text and
 * source (3 = phone).
 */
public class DataEntity {

    private String terid;

    private String time;

    private String type;

    private String msg;

    /**
     * An int, unlike the text fields; it stays 0 unless a caller sets it.
     */
    private int source;

    public String getTerid() {
        return terid;
    }

    public void setTerid(String terid) {
        this.terid = terid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
