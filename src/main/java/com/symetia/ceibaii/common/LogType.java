/*
 * Defines the string codes that tag operation-log entries, one public static final String per
 * action such as playback, clip, search, PTZ or device restart. Each value is two numbers joined
 * by a hyphen, constants sharing the first number are grouped together, and no two constants share
 * a value.
 */
package com.symetia.ceibaii.common;

/**
 * Only static constants live here, so callers reference LogType.PLAYBACK and the others directly.
 * Because the codes are Strings, compare them with equals: values built at run time are not
 * guaranteed to be the same object as these constants. Changing a value changes the tag written
 * for that action, so keep each code unique when adding entries.
 */
public class LogType {
    /**
     * 回放
     */
    public static final String PLAYBACK = "200-0";
    /**
     * 蒙太奇
     */
    public static final String MONTAGE = "200-2";
    /**
     * 检索
     */
    public static final String SEARCH_FOR = "200-3";

    /**
     * 本地硬盘回放
     */
    public static final String LOCAL_HARD_DISK_PLAYBACK = "200-4";
    /**
     * 本地硬盘剪切
     */
    public static final String LOCAL_HARD_CLIPS = "200-6";
    /**
     * 本地硬盘检索
     */
    public static final String LOCAL_HARD_DRIVE_SEARCH = "200-7";

    /**
     * 远程硬盘回放
     */
    public static final String REMOTE_HARD_DISK_PLAYBACK = "200-8";
    /**
     * 远程硬盘剪切
     */
    public static final String REMOTE_HARD_DISK_CLIPS = "200-10";
    /**
     * 远程硬盘检索
     */
    public static final String REMOTE_HARD_DISK_SEARCH = "200-11";


    /**
     * 服务器回放
     */
    public static final String SERVER_PLAYBACK = "200-12";
    /**
     * 服务器剪切
     */
    public static final String SERVER_CLIPS = "200-14";
    /**
     * 服务器检索
     */
    public static final String SERVER_SEARCH = "200-15";

    /**
     * 证据回放
     */
    public static final String EVIDENCE_PLAYBACK = "200-16";

    /**
     * 删除视频操作
     */
    public static final String DELETE_VIDEO = "202-1";

    /**
     * 报警处理
     */
    public static final String HANDLE = "209-1";


    /**
     * 视频
     */
    public static final String VIDEO = "201-0";
    /**
     * PTZ
     */
    public static final String PTZ = "201-1";
    /**
     * 单画面视频
     */
    public static final String STRAIGHT_VIDEO = "201-2";
    /**
     * 格式化
     */
    public static final String DEVICE_FORMAT = "201-3";

    /**
     * 设备远程参数设置
     */
    public static final String DEVICE_REMOTE_PARAMETER_SETTINGS = "201-4";

    /**
     * 设备升级
     */
    public static final String EQUIPMENT_UPGRADES = "201-5";

    /**
     * 设备远程对讲
     */
    public static final String DVR_TALK = "201-6";

    /**
     * 远程环境监听
     */
    public static final String DVR_LISTEN = "201-7";

    /**
     * DVRGPS的配置
     */
    public static final String DVR_GPS_CONFIG = "201-8";

    /**
     * DVR视频质量
     */
    public static final String DVR_VIDEO_LEVEL = "201-9";

    /**
     * 电子围栏经纬度
     */
    public static final String DVR_FENCE = "201-10";


    /**
     * DVR版本
     */
    public static final String DVR_VERSION = "201-11";

    /**
     * 给设备发送消息
     */
    public static final String DVR_SEND_MESSAGE = "201-12";

    /**
     * 其他网络参数
     */
    public static final String WEB_ETC = "201-13";
    /**
     * 重启设备
     */
    public static final String DVR_RESTART = "201-14";

    /**
     * 广播
     */
    public static final String BROADCAST = "201-15";

    /**
     * IO设置
     */
    public static final String IO_SETTING = "201-16";

}
