/*
 * Builds the requests this client sends to its video and fleet server and runs them on one shared
 * HttpUtils client. A single instance holds the session state: the key, the two base URLs, the
 * server version and the user id. These must be set through the setters before any request method
 * is called. Each public method builds a URL and either a query string or a field map. Maps go to
 * the map overload of httpPost, which turns them into a JSON body and sends it through the
 * low-level httpPost, while GETs go to httpGet. Every outcome reaches the caller's OnHttpListener
 * as an HttpMsg with code 0 for success or 1 for failure.
 */
package com.symetia.ceibaii.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.symetia.ceibaii.entity.DataEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.VersionType;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUtils {

    /**
     * Page size for alarm queries: sent as "limit" by searchRealTimeAlarmBySeg and as "count" by
     * searchAlarmByOffSetDetail.
     */
    private static final int SEARCH_ALARMINFO_COUNT			= 30;						// 中心服务查询报警消息的个数
    /**
     * Evidence searches build the start time from the same second as the end time, using this
     * offset, and build the end time with an offset of 0.
     */
    private static final int SEARCH_EVIDENCE_TIME			= 31104000; 				// 中心服务查询历史证据(取证时间设置为360天),31536000(365 * 24 * 60 * 60),31104000(360 * 24 * 60 * 60)
    private static final int SEARCH_EVIDENCE_COUNT			= 10;						// 中心服务查询证据的个数，请求证据列表每次10条
    /**
     * Sent as the string "3" in the "source" field of uploadLoginLog.
     */
    private static final int SOURCE_PHONE					= 3;

    private static final String TAG = ServerUtils.class.getSimpleName();

    /**
     * Shared by every request, so the timeouts that httpPost sets on it stay in force for requests
     * sent afterwards.
     */
    private final HttpUtils 		mHttpUtils;
    /**
     * Built eagerly, so every caller shares the key, URLs and version held below.
     */
    private static final ServerUtils instance = new ServerUtils();

    /**
     * Session key. Depending on the endpoint it is appended to the query string, put in the JSON
     * body as "key", or sent as the "_token" header. Only setWebUrlKeyOnce writes it.
     */
    private String 					key;
    /**
     * Picks the path layout. Any value whose getValue() is above VERSION_241 selects the
     * /api/v1/... paths, and anything else selects the older paths.
     */
    private VersionType 			mVersionType;
    /**
     * Base address for most endpoints. Every path appended to it starts with "/".
     */
    private String 					webUrl;
    /**
     * Base address used instead of webUrl by the alarm queries and the video date and file-list
     * calls.
     */
    private String 					alarmUrl;
    /**
     * Sent as the "_userId" header by getDayVideoToCb3 and getChannelAes.
     */
    private int 					mUserId;                    // CB3 user's id
    /**
     * Set only by setNewServer, and true only for VERSION_310. It also changes what
     * getDataCenterIpPort returns and adds "type" to searchEvidenceVideoList.
     */
    private boolean 				isCb3Server;           		// Use a new cb3 server

    public String getKey() {
        return key;
    }

    public static ServerUtils getInstance() {
        return instance;
    }

    /**
     * The version starts as VERDION_251 and isCb3Server starts as false until setNewServer is
     * called. The cache expiry is set once here for the whole client.
     */
    private ServerUtils() {
        mHttpUtils = new HttpUtils();
        mVersionType = VersionType.VERDION_251;
        mHttpUtils.configCurrentHttpCacheExpiry(1000);

    }

    /**
     * The flag is recomputed on every call, so switching to any version other than VERSION_310
     * clears it.
     */
    public void setNewServer(VersionType version) {
        mVersionType = version;
        this.isCb3Server = version==VersionType.VERSION_310;
    }

    public boolean isCb3Server() {
        return isCb3Server;
    }

    /**
     * Only this getter replaces a null version with VERSION_241. The URL builders read
     * mVersionType directly.
     */
    public VersionType getVersionType() {
        return mVersionType == null ? VersionType.VERSION_241 : mVersionType;
    }

    /**
     * Package-private and the only place webUrl and key are written. Requests built afterwards
     * pick up the new values, and ones already sent keep the old ones.
     */
    void setWebUrlKeyOnce(String webUrl, String key) {
        this.webUrl = webUrl;
        this.key = key;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public void setAlarmUrl(String alarmUrl) {
        this.alarmUrl = alarmUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    /**
     * For a cb3 server the base comes from the balance server stored in SharedPreferencesUtil
     * rather than from webUrl.
     */
    public String getDataCenterIpPort() {
        if (isCb3Server) {
            return SharedPreferencesUtil.getInstance().getBalanceServer().web.baseUrl();
        } else {
            return webUrl;
        }
    }

    public String getPicAccessPath(String diskandfilename) {
    	return String.format("%s%s" + "key=%s&dir=%s", webUrl, "/api/v1/basic/mediafile/view?", UrlUtils.INSTANCE.getKeyUrlEncodeString(key), diskandfilename);
    }

    /**
     * Same fixed query as getBalanceServerByHttps. Only the scheme differs.
     */
    public void getBalanceServerByHttp(String ip, String port, OnHttpListener listener) {
        String url = String.format("%s%s:%s/serversforclient/BalanceServer.ashx?did=bbb&random=1251&type=1&ver=2", "http://", ip, port);
        LogUtils.INSTANCE.d("getBalanceServer", " getBalanceServer url = " + url);
        httpGet(url, listener);
    }

    public void getBalanceServerByHttps(String ip, String port, OnHttpListener listener) {
        String url = String.format("%s%s:%s/serversforclient/BalanceServer.ashx?did=bbb&random=1251&type=1&ver=2", "https://", ip, port);
        LogUtils.INSTANCE.d("getBalanceServer", " getBalanceServer url = " + url);
        httpGet(url, listener);
    }

    public void loadBalance(String address, String did,OnHttpListener listener) {
        String url = String.format("%s/api/v1/loadbalance?devid=%s&protocoltype=N9M&service=media", address, did);
        httpGet(url, listener);
    }

    /**
     * The address must already end with the path and a "?" or "&", because the encoded credentials
     * are appended directly to it. Only the address is logged, so the password never reaches the
     * log.
     */
    public void login(String address, String account, String password,OnHttpListener listener) {
        String url = String.format("%susername=%s&password=%s", address, UrlUtils.INSTANCE.getURLEncoderString(account), UrlUtils.INSTANCE.getURLEncoderString(password));
        LogUtils.INSTANCE.d(TAG, " login url = " + address);
        httpGet(url, listener);
    }

    /**
     * Success delivers HttpMsg(0, response body) and failure delivers HttpMsg(1, error message). A
     * null listener is allowed and simply gets nothing. Only the part of the URL before "?" is
     * logged.
     */
    private void httpGet(final String url, final OnHttpListener onHttpListener) {
        LogUtils.INSTANCE.e(TAG, "------------------------------------------------------");
        LogUtils.INSTANCE.e(TAG, "http get : url = " + withoutQuery(url));

        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtils.INSTANCE.e(TAG, "http get : onSuccess() and response = ");
                LogUtils.INSTANCE.e(TAG, "http get : onSuccess() and url = " + withoutQuery(url));
                if (onHttpListener == null) {
                    return;
                }
                onHttpListener.onHttpResult(new HttpMsg(0, arg0.result));
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                LogUtils.INSTANCE.e(TAG, "http get : onFailure() and response = " + arg1);
                LogUtils.INSTANCE.e(TAG, "http get : onFailure() and url = " + withoutQuery(url));
                if (onHttpListener == null) {
                    return;
                }
                onHttpListener.onHttpResult(new HttpMsg(1, arg1));
            }
        });
    }

    /**
     * Same result handling as the URL-only overload. Here params supplies the query parameters and
     * headers that the cb3 GET calls need.
     */
    private void httpGet(final String url, RequestParams params, final OnHttpListener onHttpListener) {
        LogUtils.INSTANCE.e(TAG, "------------------------------------------------------");
        LogUtils.INSTANCE.e(TAG, "http get : url = " + withoutQuery(url));

        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtils.INSTANCE.e(TAG, "http get : onSuccess() and response = ");
                LogUtils.INSTANCE.e(TAG, "http get : onSuccess() and url = " + withoutQuery(url));
                if (onHttpListener == null) {
                    return;
                }
                onHttpListener.onHttpResult(new HttpMsg(0, arg0.result));
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                LogUtils.INSTANCE.e(TAG, "http get : onFailure() and response = " + arg1);
                LogUtils.INSTANCE.e(TAG, "http get : onFailure() and url = " + withoutQuery(url));
                if (onHttpListener == null) {
                    return;
                }
                onHttpListener.onHttpResult(new HttpMsg(1, arg1));
            }
        });
    }

    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * The key is appended without URL encoding here, unlike in getPicAccessPath.
     */
    void getVehicleGroup(OnHttpListener listener) {
        StringBuilder tree = new StringBuilder();
        tree.append(webUrl);
        if (mVersionType.getValue() > VersionType.VERSION_241.getValue()) {
            tree.append("/api/v1/basic/groups?");
        } else {
            tree.append("/center/group?");
        }
        tree.append("key=").append(key);
        LogUtils.INSTANCE.d(TAG, " getVehicleTree url = " + withoutQuery(tree.toString()));
        httpGet(tree.toString(), listener);
    }

    void getCarList(OnHttpListener listener) {
        StringBuilder url = new StringBuilder();
        url.append(webUrl);
        if (mVersionType.getValue() > VersionType.VERSION_241.getValue())               // 当前为新版中心
            url.append("/api/v1/basic/devices?");
        else                                                                            // 当前为旧版中心
            url.append("/center/device?");
        url.append("key=").append(key);
        LogUtils.INSTANCE.d(TAG, " getCarList url = " + withoutQuery(url.toString()));
        httpGet(url.toString() ,listener);
    }

    /**
     * Sets a 90 s connect timeout and a 60 s socket timeout on the shared client before every
     * POST. The null-listener check comes before the success log, so fire-and-forget posts log
     * nothing on success.
     */
    private void httpPost(final String url, RequestParams params, final OnHttpListener onHttpListener) {
        LogUtils.INSTANCE.e(TAG, "------------------------------------------------------");
        mHttpUtils.configTimeout(90000);		// 超时90S
        mHttpUtils.configSoTimeout(60000);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (onHttpListener == null) {
                    return;
                }
                LogUtils.INSTANCE.e(TAG, "http post : onSuccess() and response = ");
                onHttpListener.onHttpResult(new HttpMsg(0, arg0.result));
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                LogUtils.INSTANCE.e(TAG, "http post : onFailure() and response = " + arg1);
                if (onHttpListener == null) {
                    return;
                }
                onHttpListener.onHttpResult(new HttpMsg(1, arg1));
            }
        });
    }

    /**
     * Every value must be non-null, because ConcurrentHashMap rejects null values and put would
     * throw before anything is sent. The empty idlist is serialized as a JSON array, and skip is
     * the offset of the first record in pages of 30.
     */
    public void searchRealTimeAlarmBySeg(String begin, String end, String type, List<Integer> alarmTypes, int skip, OnHttpListener listener) {
        String url = alarmUrl + "/alarm/query/untreated2";
        Map<String, Object> params = new ConcurrentHashMap<>();

        params.put("idlist", new ArrayList<>());
        params.put("starttime", begin);
        params.put("endtime", end);
        params.put("dealtype", type);
        params.put("atype", alarmTypes);
        params.put("skip", skip);
        params.put("limit", SEARCH_ALARMINFO_COUNT);
        params.put("key", key);
        httpPost(url, params , listener);
    }

    /**
     * 实时定阅，获取未处理的报警数据
     */
    public void searchRealTimeAlarm(long latetime, String dealtype, OnHttpListener listener){
        // Unlike the BySeg variant, idlist, atype, curcount and pageindex are sent as strings. In
        // particular, idlist is the string "[]" rather than an array.
        String url = alarmUrl + "/alarm/query/untreated";
        Map<String, Object> params = new ConcurrentHashMap<>();
        // 报警id列表，传空
        params.put("idlist", "[]");
        params.put("latetime", latetime);
        params.put("dealtype", dealtype);
        params.put("atype", "0");
        params.put("curcount", "50");
        params.put("pageindex", "0");
        params.put("key", key);
        httpPost(url, params , listener);
    }

    /**
     * Asks for the days of a month that have GPS data for one terminal. The JSON body has terid,
     * year, month and key.
     */
    public void searchGpsDay(String vehicleNo, int year, int month, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/gps/day";
        Map<String, Object> params = new ConcurrentHashMap<>();

        params.put("terid", vehicleNo);
        params.put("year", year);
        params.put("month", month);
        params.put("key", key);
        httpPost(url, params, listener);
    }

    public void searchGpsDetail(String vehicleNo, String begin, String end, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/gps/detail";
        Map<String, Object> params = new ConcurrentHashMap<>();

        params.put("terid", vehicleNo);
        params.put("starttime", begin);
        params.put("endtime", end);
        params.put("key", key);
        httpPost(url, params, listener);
    }

    /**
     * The key goes straight after the "?" that ends the path.
     */
    void searchUserPower(OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/authority?";
        httpGet(String.format("%s" + "key=%s", url, key), listener);
    }

    /**
     * 查询证据列表
     *
     * @param terid       终端id列表
     * @param keyword     关键字
     * @param isread      true 时传 2，否则传 0
     * @param startIndex  从第几个开始读取；为 0 时以当前时间为结束时间
     * @param endTime     结束时间，startIndex 不为 0 时使用
     */
    public void searchEvidenceList(List<String> terid, String keyword, boolean isread, int startIndex, String endTime, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/evidence/list";
        // A HashMap is used here, so a null keyword or terid does not throw at put, as it would
        // with the ConcurrentHashMap used elsewhere.
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("keyword", keyword);
        params.put("isread", isread ? 2 : 0);
        params.put("terid", terid);
        String startTime;
        // On the first page the window ends at the current second. On later pages the caller's
        // endTime is parsed back to seconds and the start is recomputed from it, so the window
        // slides with the paging end time.
        if (startIndex == 0) {
            long ts = System.currentTimeMillis() / 1000;
            startTime = DateUtils.second2Date(ts, SEARCH_EVIDENCE_TIME);
            endTime = DateUtils.second2Date(ts, 0);
        } else {
            long ts = DateUtils.date2Millisecond(endTime) / 1000;
            startTime = DateUtils.second2Date(ts, SEARCH_EVIDENCE_TIME);
        }
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        params.put("startIndex", startIndex);
        params.put("pageSize", SEARCH_EVIDENCE_COUNT);
        httpPost(url, params, listener);
    }

    /**
     * The numeric id is formatted with %s, so 42 becomes "evidenceid=42".
     */
    public void getEvidenceDetailInfo(int haseid, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/evidence/detail?";
        httpGet(String.format("%s" + "evidenceid=%s&key=%s", url, haseid, key), listener);
    }

    /**
     * Posts a log entry for one evidence id. The body carries only key and evidenceid.
     */
    public void uploadRedEvidence(int evidenceid, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/evidence/log";
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("evidenceid", evidenceid);
        httpPost(url, params, listener);
    }

    /**
     * Fire and forget: the listener is null, so the result is discarded. type and source are sent
     * as strings, for example type 1 becomes "1".
     */
    void uploadLoginLog(final String ip, final int type, String content, final String time) {
        StringBuilder url = new StringBuilder(webUrl);
        if (mVersionType.getValue() > VersionType.VERSION_241.getValue()) {
            url.append("/api/v1/basic/logs/login");
        } else {
            url.append("/logs/login/add");
        }
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("ip", ip);
        params.put("type", String.valueOf(type));
        params.put("source", String.valueOf(SOURCE_PHONE));
        params.put("content", content);
        params.put("time", time);
        params.put("key", key);
        httpPost(url.toString(), params,  null);
    }

    /**
     * Builds the JSON body by hand because "data" is an array of objects, one per DataEntity in
     * list order. An empty list sends "data": []. Encoding errors are only logged, and no request
     * is sent in that case.
     */
    void uploadVideoLog(List<DataEntity> datas) {
        StringBuilder url = new StringBuilder(webUrl);
        if (mVersionType.getValue() > VersionType.VERSION_241.getValue()) {
            url.append("/api/v1/basic/logs/opt");
        } else {
            url.append("/opt/add");
        }
        try {
            JSONArray jsonArr = new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                final DataEntity data = datas.get(i);
                JSONObject dataObjs = new JSONObject();
                dataObjs.put("terid", data.getTerid());
                dataObjs.put("time", data.getTime());
                dataObjs.put("type", data.getType());
                dataObjs.put("msg", data.getMsg());
                dataObjs.put("source", data.getSource());
                jsonArr.put(dataObjs);
            }
            final RequestParams params = new RequestParams();
            JSONObject json = new JSONObject();
            json.put("data", jsonArr);
            json.put("key", key);
            params.setBodyEntity(new StringEntity(json.toString(), "UTF-8"));
            params.setContentType("application/json");
            LogUtils.INSTANCE.d(TAG, "uploadVideoLog data = " + jsonArr.toString());
            httpPost(url.toString(), params,  null);
        } catch (JSONException | UnsupportedEncodingException e) {
            LogUtils.INSTANCE.e(TAG, "uploadVideoLog err == " + e.getLocalizedMessage());
        }
    }

    /**
     * tcode becomes a path segment, and the times and key are concatenated without encoding.
     */
    public void getMonthByServer(String tcode, String starttime, String endtime, OnHttpListener listener) {
        String url = alarmUrl + "/video/dates/";
        httpGet(String.format("%s", url) + tcode + "?starttime=" + starttime + "&endtime=" + endtime + "&key=" + key, listener);
    }

    public void getFileListByServer(String tcode, String starttime, String endtime, String chn, OnHttpListener listener) {
        String url = alarmUrl + "/video/filelist/";
        // Spaces are replaced with "%20" across the whole URL, for example in a time that has a
        // space between its date and clock parts. No other characters are encoded.
        String urlstr = String.format("%s?starttime=%s&endtime=%s&chn=%s&filetype=0&key=%s", url + tcode, starttime, endtime, chn, key).replaceAll(" ", "%20");

        httpGet(urlstr, listener);
    }

    /**
     * 通过lat、lng获取地址信息
     */
    public void getAddressByLatLng(double lat, double lng, OnHttpListener listener) {
        // The coordinates are formatted with %s, so they appear as Double.toString output. The
        // reply reaches the listener like any other GET.
        String url = String.format("http://api.map.baidu.com/geocoder/v2/?location=%s,%s&output=json&pois=0&ak=YOUR_BAIDU_MAP_AK", lat, lng);
    	httpGet(url, listener);
    }

    /**
     * When startIndex is not 0 and endTime is null, the end falls back to the current second
     * before the start is derived from it.
     */
    public void searchEvidenceList(final List<String> terid, int type, String keyword, int startIndex, String endTime, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/evidence-center/offsetlist";
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("key", key);
        params.put("terid", terid);
        String startTime, endtime;
        if (startIndex == 0) {
            long ts = System.currentTimeMillis() / 1000;
            startTime = DateUtils.second2Date(ts, SEARCH_EVIDENCE_TIME);
            endtime = DateUtils.second2Date(ts, 0);
        } else {
            if (endTime == null) {
                endtime = DateUtils.second2Date(System.currentTimeMillis() / 1000, 0);
            } else {
                endtime = endTime;
            }
            long ts = DateUtils.date2Millisecond(endtime) / 1000;
            startTime = DateUtils.second2Date(ts, SEARCH_EVIDENCE_TIME);
        }
        params.put("starttime", startTime);
        params.put("endtime", endtime);
        params.put("alarmtype", new ArrayList<>());
        // keytype -1 means no keyword filter. For example, keyword "" with type 3 sends -1, and
        // keyword "abc" with type 3 sends 3.
        params.put("keytype", "".equals(keyword) ? -1 : type);
        params.put("keyword", keyword);
        params.put("index", startIndex);
        params.put("count", SEARCH_EVIDENCE_COUNT);
        httpPost(url, params, listener);
    }

    /**
     * The caller supplies the whole time window and alarm types. The keyword filter is always off
     * (keytype -1, keyword "").
     */
    public void searchEvidenceList(List<String> terid, List<Integer> alarmTypes, String startTime, String endTime, int offset, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/evidence-center/offsetlist";
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("key", key);
        params.put("terid", terid);
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        params.put("alarmtype", alarmTypes);
        params.put("keytype", -1);
        params.put("keyword", "");
        params.put("index", offset);
        params.put("count", SEARCH_EVIDENCE_COUNT);
        httpPost(url, params, listener);

    }

    /**
     * Turns the field map into a UTF-8 JSON body. Any exception is logged and sent to the crash
     * reporter, and in that case the listener is never called.
     */
    private void httpPost(final String url, Map<String, Object> params, OnHttpListener listener) {
        try {
            JSONObject json = new JSONObject(params);
            String jsonString = json.toString();
            RequestParams requestParams = new RequestParams();
            requestParams.setBodyEntity(new StringEntity(jsonString, "UTF-8"));
            // The key is removed only after jsonString has been built, so the request still
            // carries it and only the logged copy omits it. Moving this line above toString would
            // strip the key from the request.
            json.remove("key");
            LogUtils.INSTANCE.d(TAG, "url = " + url + " httpPost jsonString = " + json.toString());
            requestParams.setContentType("application/json");
            httpPost(url, requestParams, listener);
        } catch (Exception e) {
            LogUtils.INSTANCE.e("httpPost", "httpPost " + e.getMessage());
            CrashReport.postCatchedException(e);
        }
    }

    public void searchEvidencePicList(String eid, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/evidence-center/picture/list";
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("key", key);
        params.put("eid", eid);
        httpPost(url, params, listener);
    }

    /**
     * The array is put as the single "eid" field.
     */
    public void searchEvidenceDetail(String[] eids, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/evidence-center/detail";
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("key", key);
        params.put("eid", eids);
        httpPost(url, params, listener);
    }

    /**
     * An empty terid list is sent. Offset paging uses index with a count of 30.
     */
    public void searchAlarmByOffSetDetail(String startTime, String endTime, int dealtype, List<Integer> alarmTypes, int offset, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/alarm/offsetdetail";
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("key", key);
        params.put("terid", new ArrayList<>());
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        params.put("dealtype", dealtype);
        params.put("alarmtype", alarmTypes);
        params.put("index", offset);
        params.put("count", SEARCH_ALARMINFO_COUNT);
        httpPost(url, params, listener);
    }

    public void searchEvidenceVideoList(String eId, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/evidence-center/video/list";
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("key", key);
        params.put("eid", eId);
        // "type" 0 is added only for a cb3 server. getInstance() returns this same object, so the
        // flag read here is this object's own.
        if (getInstance().isCb3Server)
            params.put("type", 0);
        httpPost(url, params, listener);
    }

    /**
     * The cb3 style sends the key as the "_token" header instead of in the body. The JSON field
     * "storageType" takes the sourceType argument.
     */
    public void searchAllCalendarToCb3(int vehicleId, String beginTime, String endTime, String sourceType,
                                       OnHttpListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("vehicleId", vehicleId);
        map.put("beginTime", beginTime);
        map.put("endTime", endTime);
        map.put("storageType", sourceType);
        JSONObject jsonObject = new JSONObject(map);
        RequestParams params = new RequestParams();
        try {
            params.setHeader("_token", key);
            params.setContentType("application/json");
            LogUtils.INSTANCE.d(TAG, "searchAllCalendarToCb3 param = " + jsonObject + ", url = " + webUrl + "/api/v1.0/playback/device/calendar/month");
            params.setBodyEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
            httpPost(webUrl + "/api/v1.0/playback/device/calendar/month", params, listener);
        } catch (UnsupportedEncodingException e) {
            LogUtils.INSTANCE.e(TAG, Objects.requireNonNull(e.getLocalizedMessage()));
        }
    }

    /**
     * The URL ends with "?" and the RequestParams supply the query pairs. The token and user id
     * are sent as headers.
     */
    public void getDayVideoToCb3(int vehicleId, String beginTime, String endTime, String sourceType, OnHttpListener listener) {
        String url = webUrl + "/api/v1.0/playback/device/calendar/day?";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("vehicleId", String.valueOf(vehicleId));
        params.addQueryStringParameter("beginTime", beginTime);
        params.addQueryStringParameter("endTime", endTime);
        params.addQueryStringParameter("sourceType", sourceType);
        params.setHeader("_token", key);
        params.setHeader("_userId", String.valueOf(mUserId));
        httpGet(url, params, listener);
    }

    /**
     * Besides content and vehicleId, the display flags are fixed values: time 0, terminal and
     * advertising screens 1, tts 1, and position flags 0.
     */
    public void sendText(int vehicleId, String alerStr, OnHttpListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("time", 0);
        map.put("terminalScreenDisplay", 1);
        map.put("headPositionFlag", 0);
        map.put("bodyPositionFlag", 0);
        map.put("tailPositionFlag", 0);
        map.put("advertisingScreenDisplay", 1);
        map.put("ttsFlag", 1);
        map.put("content", alerStr);
        map.put("vehicleId", vehicleId);
        JSONObject jsonObject = new JSONObject(map);
        RequestParams params = new RequestParams();
        params.setHeader("_token", key);
        try {
            params.setBodyEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
            LogUtils.INSTANCE.d(TAG, "sendText param = " + jsonObject + ", url = " + webUrl + "/api/v1.0/alarm/handle/downtext");
            params.setContentType("application/json");
            httpPost(webUrl + "/api/v1.0/alarm/handle/downtext", params, listener);
        } catch (UnsupportedEncodingException e) {
            LogUtils.INSTANCE.e(TAG, Objects.requireNonNull(e.getLocalizedMessage()));
        }
    }

    /**
     * Posts only the key, using the same JSON path as the other map-based calls.
     */
    public void getEncryptionKey(OnHttpListener listener) {
        String url = webUrl + "/api/v1/inner/getEncryptionKey";
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("key", key);
        httpPost(url, params, listener);
    }

    /**
     * A GET authenticated only by the "_token" and "_userId" headers.
     */
    public void getChannelAes(OnHttpListener listener) {
        String url = webUrl + "/api/v1/inner/getAesKey";
        RequestParams params = new RequestParams();
        params.setHeader("_token", key);
        params.setHeader("_userId", String.valueOf(mUserId));
        httpGet(url, params, listener);
    }

    /**
     * Called once per request, with code 0 and the body on success or code 1 and the error message
     * on failure.
     */
    public interface OnHttpListener {
        void onHttpResult(HttpMsg httpMsg);
    }

}
