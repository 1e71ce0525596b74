/*
 * Collects the path and query fragments that callers append to a base URL built by
 * BalanceServer.baseUrl, plus the two scheme prefixes that baseUrl puts in front of the host.
 * PowerUtils, for example, appends GET_KEY_OLD to the addrData URL for old-platform logins. It
 * appends GET_KEY to the webclient URL when ServerVersionUtil reports a CB3 server. Every member
 * is a compile-time constant, so the S17_API concatenations are resolved when the class is
 * compiled, not at runtime.
 */
package com.symetia.ceibaii.network;

public class HttpUrl {


  /**
   * Prefix shared by most of the newer endpoints; changing it moves every constant built from it
   * at the same time.
   */
  public static final String S17_API = "/api";

  /**
   * Already carries a complete query string, so anything added after it has to continue with an
   * ampersand rather than a question mark.
   */
  public static final String GET_BALANCE_SERVER = "/serversforclient/BalanceServer.ashx?did=bbb&random=1251&type=1&ver=2";

  /**
   * Fragments that end in a question mark leave the query open, so callers append name=value
   * parameters directly after them.
   */
  public static final String GET_KEY = "/api/v1/basic/key?";
  public static final String TWO_FACTOR = "/api/v1/inner/two-factor";
  public static final String GET_KEY_OLD = "/key?";
  public static final String GET_ENCRYPTION_KEY = S17_API + "/v1/inner/getEncryptionKey";
  public static final String GET_ENCRYPTION_KEY_CB3 = S17_API + "/v1/basic/inner/getEncryptionKey";
  public static final String GET_VEHICLE_LIST = S17_API + "/v1/basic/devices?";
  public static final String GET_VEHICLE_GROUP = S17_API + "/v1/basic/groups?";
  public static final String GET_DEVICELIST_OLD = "/center/device?";
  public static final String GET_VEHICLE_GROUP_OLD = "/center/group?";
  public static final String SYSTEM_CONFIG = "/api/v1/basic/systemconfig";
  public static final String GET_CHANNEL_AES_KEY = S17_API + "/v1/inner/getAesKey";
  public static final String GET_INNER_KEY = S17_API + "/v1/inner/key?";

  public static final String SEARCH_MONTH_CALENDAR_CB3 = S17_API + "/v1.0/playback/device/calendar/month";
  public static final String SEARCH_DAY_CALENDAR_CB3 = S17_API + "/v1.0/playback/device/calendar/day?";

  /**
   * These end in a slash, so whatever a caller concatenates next becomes the following path
   * segment.
   */
  public static final String GET_VIDEO_DATES = "/video/dates/";
  public static final String GET_VIDEO_FILELIST = "/video/filelist/";

  public static final String SEARCH_REALTIME_ALARM_BYSEG = "/alarm/query/untreated2";
  public static final String SEARCH_REALTIME_ALARM = "/alarm/query/untreated";
  public static final String SEARCH_ALARM_OFFSET_DETAIL = S17_API + "/v1/basic/alarm/offsetdetail";
  public static final String SEND_TEXT_CB3 = S17_API + "/v1.0/alarm/handle/downtext";

  public static final String GET_MEDIAFILE_ACCESS_PATH = S17_API + "/v1/basic/mediafile/view?";
  public static final String SEARCH_EVIDENCE_DETAIL = S17_API + "/v1/basic/evidence/detail?";

  public static final String DETAIL_GPS = S17_API + "/v1/basic/vehicle/detail/gps";
  public static final String DETAIL_IO_STATE = S17_API + "/v1/basic/vehicle/detail/io";
  public static final String DETAIL_LAST_TRIP = S17_API + "/v1/basic/vehicle/detail/lasttrip";
  public static final String DETAIL_DAY_TRIP = S17_API + "/v1/basic/vehicle/detail/daytrip";


  /**
   * Both prefixes already include the colon and two slashes, which is why baseUrl's format string
   * puts the host right after the scheme with no separator.
   */
  public static final String HTTP = "http://";
  public static final String HTTPS = "https://";
  /**
   * Ends in a question mark like the key fragments, so query parameters follow it directly.
   */
  public static final String LOAD_BALANCE = "/api/v1/loadbalance?";

  public static final String LOGS_USER_OPT = S17_API + "/v1/basic/logs/opt";
  public static final String LOGS_LOGIN_OPT = S17_API + "/v1/basic/logs/login";
  public static final String LOGS_LOGIN_OPT_INNER = S17_API + "/v1/inner/logs/login";
  public static final String LOGS_USER_OPT_OLD = "/opt/add";
  public static final String LOGS_LOGIN_OPT_OLD = "/logs/login/add";


  public static final String SEARCH_EVIDENCE_LIST = S17_API + "/v1/basic/evidence/list";
  public static final String EVIDENCE_PIC_LIST = S17_API + "/v1/basic/evidence-center/picture/list"; // 图片
  public static final String EVIDENCE_VIDEO_LIST = S17_API + "/v1/basic/evidence-center/video/list"; // 视频
  public static final String EVIDENCE_DETAIL = S17_API + "/v1/basic/evidence-center/detail"; //证据中心--取证详情查询
  public static final String EVIDENCE_OFFSETLIST_SEARCH = S17_API + "/v1/basic/evidence-center/offsetlist"; //证据中心--取证列表分页查询


  public static final String SEARCH_AUTHORITY = S17_API + "/v1/basic/authority?"; //权限查询


  public static final String UPLOAD_EVIDENCE_RED = S17_API + "/v1/basic/evidence/log"; //取证证据中心

  public static final String GET_GPS_DAYINFO = S17_API + "/v1/basic/gps/day";
  public static final String GET_GPS_DETAIL = S17_API + "/v1/basic/gps/detail";
}
