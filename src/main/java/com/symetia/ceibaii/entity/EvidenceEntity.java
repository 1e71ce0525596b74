/*
 * Models one evidence record from the data center list, filled by Gson from JSON shaped like the
 * sample in the class comment. Field names match JSON keys directly except videoInfos, which is
 * read from the video array. The nested Log and VideoInfo classes hold log entries and per-channel
 * video ranges. Apart from currentPosition, which the app sets to track playback, fields have only
 * getters, so their values come from deserialization. compareTo orders records by ascending
 * evidenceid.
 */
package com.symetia.ceibaii.entity;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 数据中心事件列表数据的实体类
 */
public class EvidenceEntity implements Comparable<EvidenceEntity>, Serializable {

    /**
     * evidenceid : 2
     * isread : 0
     * carlicense : A213213
     * terid : 00000000001
     * name : 文件上传错误，MDVR上传数据中断
     * starttime : 2017-04-26 17:59:01
     * endtime : 2017-04-26 18:00:00
     * video : [{"chn":1,"start":"2017-04-26 17:59:01","end":"2017-04-26 18:00:00"}]
     */

    private Integer evidenceid;
    private int isread;      // 0:不可编辑 未读取 255：不可编辑 已读取 1：可编辑 未读取 256：可编辑 已读取
    private String carlicense;
    private String terid;
    private String name;
    private String starttime;
    private String endtime;
    private long timeslot;
    private long size;
    private String image;
    private String keyword;
    private String desc;
    private String evitime;
    private int mark;
    private String createtime;
    private String driver;

    /**
     * Gson maps the JSON key video onto this array, and each element becomes a VideoInfo.
     */
    @SerializedName("video")
    private VideoInfo[] videoInfos;
    private List<String> img;
    private List<Log> log;

    //用于视频的播放进度
    private int currentPosition;

    /**
     * Unboxes the Integer field, so it throws NullPointerException when the JSON carried no
     * evidenceid.
     */
    public int getEvidenceid() {
        return evidenceid;
    }

    public int getIsread() {
        return isread;
    }

    public String getCarlicense() {
        return carlicense;
    }

    public String getTerid() {
        return terid;
    }

    public String getName() {
        return name;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public long getTimeslot() {
        return timeslot;
    }

    public long getSize() {
        return size;
    }

    public String getImage() {
        return image;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getDesc() {
        return desc;
    }

    public int getMark() {
        return mark;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getEvitime() {
        return evitime;
    }

    public String getDriver() {
        return driver;
    }

    public List<String> getImg() {
        return img;
    }

    public List<Log> getLog() {
        return log;
    }

    /**
     * Set by the app rather than by JSON, so a freshly parsed entity holds 0 here until playback
     * updates it.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public VideoInfo[] getVideoInfos() {
        return videoInfos;
    }

    /**
     * One entry of the log array, with the user and time strings read from JSON.
     */
    public class Log implements Serializable {
        /**
         * user : ALICE
         * time : 2017-04-25 16:49:00
         */

        private String user;
        private String time;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Sorts by ascending evidenceid: ids 3 and 7 put 3 first. An entity whose own id is null
     * returns -1 against any other. An entity with an id returns 1 against one whose id is null.
     */
    @Override
    public int compareTo(@NonNull EvidenceEntity evidenceEntity) {
        Integer targetId = evidenceEntity.evidenceid;
        // Checked before targetId, so for two entities with null ids, a.compareTo(b) and
        // b.compareTo(a) both return -1.
        if (evidenceid == null) {
            return -1;
        }
        if (targetId == null) {
            return 1;
        }
        return evidenceid.compareTo(targetId);
    }

    /**
     * One entry of the video array: the chn, start and end keys give the channel number and its
     * time range.
     */
    public class VideoInfo implements Serializable {
        @SerializedName("chn")
        private int channel;
        @SerializedName("start")
        private String startTime;
        @SerializedName("end")
        private String endTime;

        public int getChannel() {
            return channel;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStartTime() {
            return startTime;
        }
    }

}
