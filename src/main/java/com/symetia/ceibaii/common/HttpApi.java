/*
 * Lists the server API's request paths as string constants; a caller joins a base URL of scheme,
 * host and port with one of these paths. Paths ending in '?' take a query string appended
 * directly, paths ending in '/' take a further path segment, and the rest are used as they stand.
 * Most newer paths are built on S17_API, while older ones are rooted elsewhere.
 */
package com.symetia.ceibaii.common;

/**
 * Title: <Http请求地址>
 * Package com.symetia.ceibaii.common
 */

public class HttpApi {

    /**
     * Each scheme already contains '://', so BalanceServer.baseUrl can place the host right after
     * it.
     */
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";

    /**
     * Changing this moves every path built from it, e.g. GET_KEY becomes '/api/v1/basic/key?';
     * paths with '/api' written out, such as UPLOAD_EVIDENCE_RED, do not follow.
     */
    public static final String S17_API = "/api";

    public static final String GET_VEHICLE_GROUP = S17_API + "/v1/basic/groups?";//平台车辆分组

    public static final String GET_VEHICLE_LIST = S17_API + "/v1/basic/devices?";//平台车辆列表

    public static final String GET_KEY = S17_API + "/v1/basic/key?";//获取秘钥

    public static final String SEARCH_AUTHORITY = S17_API + "/v1/basic/authority?";//查询权限

    /**
     * These two paths have no '/api' prefix and sit at the server root.
     */
    public static final String SEARCH_REALTIME_ALARM = "/alarm/query/untreated";//实时报警
    public static final String SEARCH_REALTIME_ALARM_BYSEG = "/alarm/query/untreated2";//实时报警

    public static final String SEARCH_ALARM_OFFSET_DETAIL = S17_API + "/v1/basic/alarm/offsetdetail";//根据偏移量检索报警信息

    /**
     * Written out in full instead of using S17_API, so it stays put if that prefix changes.
     */
    public static final String SEARCH_DAY_CALENDAR_CB3="/api/v1.0/playback/device/calendar/day?";//CB3回放日历
    public static final String SEARCH_MONTH_CALENDAR_CB3= "/api/v1.0/playback/device/calendar/month";
    public static final String GET_DEVICELIST_OLD="/center/device?";//CB3工作台
    public static final String GET_VEHICLE_TREE_OLD="/center/group?";//CB3获取树结构

    public static final String SEND_TEXT_CB3=S17_API+"/v1.0/alarm/handle/downtext";//CB3文本下发

    //取证旧版
    public static final String GET_MEDIAFILE_ACCESS_PATH=S17_API+"/v1/basic/mediafile/view?";//根据边缘端的视频地址获取取证服务器视频下载路径
    public static final String SEARCH_EVIDENCE_DETAIL=S17_API+"/v1/basic/evidence/detail?";//查取取证详情
    public static final String UPLOAD_EVIDENCE_RED="/api/v1/basic/evidence/log";
    public static final String SEARCH_EVIDENCE_LIST=S17_API+"/v1/basic/evidence/list";//查询取证列表

    //取证中心
    public static final String  EVIDENCE_OFFSETLIST_SEARCH= S17_API+"/v1/basic/evidence-center/offsetlist";//查询分页取证列表
    public static final String  EVIDENCE_PIC_LIST= S17_API+"/v1/basic/evidence-center/picture/list";//获取图片列表
    public static final String  EVIDENCE_VIDEO_LIST= S17_API+"/v1/basic/evidence-center/video/list";//获取指定取证下的视频列表
    public static final String  EVIDENCE_DETAIL= S17_API+"/v1/basic/evidence-center/detail";//获取指定取证下的图片或视频详情

    //旧版本
    public static final String GET_KEY_OLD="/key?";//获取秘钥

    /**
     * The trailing '/' means a value is appended as the next path segment.
     */
    public static final String GET_VIDEO_DATES="/video/dates/";
    public static final String GET_VIDEO_FILELIST="/video/filelist/";


    public static final String LOGS_LOGIN_OPT_OLD="/logs/login/add";//登录日志记录
    public static final String LOGS_USER_OPT_OLD="/opt/add";//操作日志记录


    public static final String GET_ENCRYPTION_KEY=S17_API+"/v1/inner/getEncryptionKey";//获取加密密钥
    public static final String GET_CHANNEL_AES_KEY=S17_API+"/v1/inner/getAesKey";//获取通道密钥

    public static final String LOGS_LOGIN_OPT=S17_API+"/v1/basic/logs/login";//登录日志新增
    public static final String LOGS_USER_OPT=S17_API+"/v1/basic/logs/opt";//操作日志新增

    public final static String GET_GPS_DETAIL = S17_API + "/v1/basic/gps/detail"; //根据偏移量查询实时GPS信息
    public final static String GET_GPS_DAYINFO = S17_API + "/v1/basic/gps/day"; //查询每日GPS信息


}
