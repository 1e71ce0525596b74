/*
 * Wraps one shared OkHttpClient to build and send GET and POST requests to a backend's REST
 * endpoints. Callers first store session state (base web URL, alarm URL, session key, user id)
 * through the setters, and every endpoint method reads those fields at the moment it is called.
 * Each endpoint method assembles a URL with a query string, or a map that postRequest turns into a
 * JSON body, then hands the request to getCall. getCall enqueues it, records the Call in callList
 * so cancelHttpHandler can cancel everything outstanding, and reports back through OnHttpListener
 * with an HttpMsg whose first argument is 0 for HTTP 200 and 1 otherwise. getMapKey separately
 * caches map keys fetched through an RxJava call.
 */
package com.symetia.ceibaii.network;

import com.symetia.ceibaii.entity.DataEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.glide.SSLSocketClient;
import com.symetia.ceibaii.network.api.ApiUtils;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.EncryptUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.UrlUtils;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUtils {
    private static final String TAG = ServerUtils.class.getSimpleName();
    /**
     * One client serves every request, so connection pooling and the 45-second timeouts set in the
     * constructor apply everywhere.
     */
    private final OkHttpClient mOkHttpClient;
    /**
     * Eagerly created when the class loads, so the SSL setup in the constructor runs on first
     * access to ServerUtils.
     */
    private static final ServerUtils instance = new ServerUtils();
    /**
     * Base URL prefixed to most endpoints; it is read on every call, so a request built before
     * setWebUrlKeyOnce uses whatever value the field holds at that time.
     */
    private String webUrl;
    /**
     * Session key; depending on the endpoint it travels as a "key" query parameter, a "key" body
     * field or a "_token" header.
     */
    private String key;
    /**
     * Base URL for the alarm and video endpoints (searchRealTimeAlarm, searchRealTimeAlarmBySeg,
     * getMonthFromServer, getFileListFromServer) instead of webUrl.
     */
    private String alarmUrl;
    /**
     * In seconds; used for the connect, read and write timeouts alike.
     */
    private final static long TIME_OUT = 45;
    /**
     * Every Call made by getCall and synchronizeGet is appended here, and entries stay until
     * cancelHttpHandler clears the whole list.
     */
    private final List<Call> callList = new ArrayList<>();
    /**
     * 3600 * 24 * 360 = 31,104,000 seconds, which is 360 days and fits easily in an int; passed as
     * the offset argument to second2Date when evidence search windows are computed.
     */
    private final static int SEARCH_EVIDENCE_TIME = 3600 * 24 * 360;
    /**
     * Page size sent with the evidence list queries.
     */
    private final static int SEARCH_EVIDENCE_COUNT = 10;
    /**
     * Page size sent with the segmented alarm queries (limit / count).
     */
    private final static int SEARCH_ALARMINFO_COUNT = 30;
    /**
     * Sent as the "source" field of login and logout log uploads.
     */
    private final static int SOURCE_PHONE = 3;
    /**
     * Sent as the "_userId" header; it stays 0 until setUserId is called.
     */
    private int mUserId;
    /**
     * Both map keys stay empty strings until the getMapKey subscriber receives a non-null result.
     */
    private String googleMapKey = "";
    private String baiduMapKey = "";

    public String getKey() {
        return key;
    }

    public static ServerUtils getInstance() {
        return instance;
    }

    /**
     * The first element of SSLSocketClient.getTrustManager() is cast to X509TrustManager, so that
     * array must be non-empty and its first entry must have that type, or construction of the
     * singleton fails.
     */
    private ServerUtils() {
        X509TrustManager trustManager = (X509TrustManager) SSLSocketClient.getTrustManager()[0];
        mOkHttpClient = new OkHttpClient()
                .newBuilder()
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), trustManager)
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Nothing enforces a single call: each call overwrites both fields, and requests built
     * afterwards use the new values.
     */
    public void setWebUrlKeyOnce(String webUrl, String key) {
        this.webUrl = webUrl;
        this.key = key;
    }


    public void setUserId(int userId) {
        this.mUserId = userId;
    }


    /**
     * Must be set before the alarm and video methods are used, since they concatenate it directly.
     */
    public void setAlarmUrl(String alarmUrl) {
        this.alarmUrl = alarmUrl;
    }


    public String getWebUrl() {
        return webUrl;
    }

    /**
     * 获图片或视频，需要域名+端口
     */
    public String getDataCenterIpPort() {
        // On a CB3 server, media is served from the web base URL of the balance server stored in
        // preferences. Otherwise the regular webUrl is used.
        if(ServerVersionUtil.INSTANCE.isCb3Server()){
            return SharedPreferencesUtil.getInstance().getBalanceServer().web.baseUrl();
        }
        return webUrl;
    }

    /**
     * 获取图片地址
     */
    public String getPicAccessPath(String picUrl) {
        // The returned string is webUrl, then the media path, then "key=<encoded
        // key>&dir=<picUrl>". The media path therefore has to end with "?" or "&" for the query to
        // be well formed. picUrl is inserted as given, without encoding.
        String mediaFileAccessPathUrl = ApiUtils.INSTANCE.getApiUtils().getMediaFileAccessPathUrl();
        return String.format("%s%s" + "key=%s&dir=%s", webUrl, mediaFileAccessPathUrl, UrlUtils.INSTANCE.getKeyUrlEncodeString(key), picUrl);
    }

    /**
     * For asynchronous requests the callback runs on an OkHttp background thread rather than the
     * Android main thread, so UI updates must be posted by the listener.
     */
    public interface OnHttpListener {
        void onHttpResponse(HttpMsg httpMsg);
    }

    public void getBalanceServerByHttp(String balanceServerDomain, String balanceServerPort, OnHttpListener onHttpListener) {
        String format = String.format("%s%s:%s%s", "http://", balanceServerDomain, balanceServerPort,  "/serversforclient/BalanceServer.ashx?did=bbb&random=1251&type=1&ver=2");
        LogUtils.INSTANCE.d("getBalanceServer", " getBalanceServer url = " + format);
        Request request = getRequest(format, null);
        getCall(request, onHttpListener);
    }
    public void getBalanceServerByHttps(String balanceServerDomain, String balanceServerPort, OnHttpListener onHttpListener) {
        String format = String.format("%s%s:%s%s", "https://", balanceServerDomain, balanceServerPort,  "/serversforclient/BalanceServer.ashx?did=bbb&random=1251&type=1&ver=2");
        LogUtils.INSTANCE.d("getBalanceServer", " getBalanceServer url = " + format);
        Request request = getRequest(format, null);
        getCall(request, onHttpListener);
    }

    /**
     * 负载均衡
     * @param url 网址
     * @param devId 设备号
     * @param service 不为空时附带videoType参数
     * @param onHttpListener 回调
     */
    public void loadBalance(String url, String devId, String service, OnHttpListener onHttpListener) {

        StringBuilder stringBuilder = new StringBuilder();
        // devId is inserted into the query unencoded, so it must already be URL-safe.
        stringBuilder.append(String.format("%s%sdevid=%s&protocoltype=N9M&service=media",url, "/api/v1/loadbalance?", devId));
            if(StringUtil.INSTANCE.isNotEmpty(service)){
                stringBuilder.append("&videoType=");
                stringBuilder.append("");
            }
        String urlString = stringBuilder.toString();
        Request request = getRequest(urlString, null);
        getCall(request, onHttpListener);
    }

    /**
     * 登录
     *
     * @param url             登录地址
     * @param userName        用户名
     * @param psw             密码
     * @param onHttpListener  回调
     */
    public void login(String url, String userName, String psw, OnHttpListener onHttpListener) {
        //需要MD5加密
        if (VersionManager.INSTANCE.getLogin().pwdUseMd5()) {
            // MD5 is applied before the AES step below, so when both flags are on, the AES input
            // is the MD5 string rather than the plain password.
            psw = StringUtil.INSTANCE.stringToMD5(psw);
        }

        // Both values are encrypted only for this server version, and the matching "&enpwd=true"
        // flag is added further down under the same check.
        if (ServerVersionUtil.INSTANCE.isVersion268()) {
            userName = EncryptUtils.INSTANCE.encryptWithAes256GCM(userName);
            psw = EncryptUtils.INSTANCE.encryptWithAes256GCM(psw);
        }

        // url must already end with "?" or "&", because the parameters are appended directly.
        // Encoding happens after any hashing or encryption, so the encoded form is what is sent.
        String urlString = String.format("%susername=%s&password=%s&opencheck=1",
                url,
                UrlUtils.INSTANCE.getURLEncoderString(userName),
                UrlUtils.INSTANCE.getURLEncoderString(psw));
        // Only the base url is logged; urlString, which carries the credentials, is not.
        LogUtils.INSTANCE.d(TAG, " login url = " + url);
        //加密密码的标识
        if(ServerVersionUtil.INSTANCE.isVersion268()){
            urlString = urlString +"&enpwd=true";
        }

        Request request = getRequest(urlString, null);
        getCall(request, onHttpListener);
    }


    /**
     * 2fa登录
     *
     * @param factor             短信回调
     * @param onHttpListener     回调
     */
    public void twoFactor( String factor, OnHttpListener onHttpListener) {
        String format = webUrl +"/api/v1/inner/two-factor";
        // ConcurrentHashMap rejects null values, so a null key or factor makes put throw
        // NullPointerException before any request is built; the same applies to every method here
        // that fills a ConcurrentHashMap.
        Map<String, Object> map = new ConcurrentHashMap<>();
        map.put("key", key);
        map.put("factor", factor);
        Request request = postRequest(format, map, null);
        getCall(request, onHttpListener);
    }


    /**
     * 获取车辆树形列表
     *
     * @param onHttpListener 回调
     */
    public void getVehicleGroup( OnHttpListener onHttpListener) {
        String url = ApiUtils.INSTANCE.getApiUtils().getVehicleGroupUrl();
        // The path from ApiUtils must end with "?" or "&". Unlike getPicAccessPath, the key is
        // appended without URL encoding.
        String format = webUrl +url+ "key="+ key;
        LogUtils.INSTANCE.d(TAG,  " getVehicleTree url = " + format);
        Request request = getRequest(format, null);
        getCall(request, onHttpListener);
    }

    /**
     * 获取车辆列表
     *
     * @param onHttpListener 回调
     */
    public void getCarList( OnHttpListener onHttpListener) {
        String url = ApiUtils.INSTANCE.getApiUtils().getVehicleListUrl();
        // Same URL shape as getVehicleGroup, only with the vehicle list path.
        String format = webUrl +url+ "key="+ key;
        LogUtils.INSTANCE.d(TAG,  " getCarList url = " + format);
        Request request = getRequest(format, null);
        getCall(request, onHttpListener);
    }


    /**
     * 查询分段实时报警
     *
     * @param startTime 开始时间，中国标准时间
     * @param endTime 结束时间，中国标准时间
     * @param dealType 报警处理类型默认传N
     * @param aType 报警类型
     * @param skip 查询起始数
     * @param onHttpListener 回调
     */
    public void searchRealTimeAlarmBySeg(String startTime, String endTime, String dealType, List<Integer> aType, int skip, OnHttpListener onHttpListener)
    {
        String format = alarmUrl +"/alarm/query/untreated2";
        Map<String, Object> map = new ConcurrentHashMap<>();

        // JSONObject serialises this empty list as an empty JSON array.
        List<String> idlist = new ArrayList<>();
        map.put("idlist", idlist);
        map.put("starttime", startTime);
        map.put("endtime", endTime);
        map.put("dealtype", dealType);
        map.put("atype", aType);
        // skip is an offset and limit is fixed at 30, so the third page is requested with skip =
        // 60.
        map.put("skip", skip);
        map.put("limit", SEARCH_ALARMINFO_COUNT);
        map.put("key", key);

        Request request = postRequest(format, map, null);
        getCall(request, onHttpListener);
    }

    /**
     * 查询实时报警
     *
     * @param latetime 最新的时间，毫妙
     * @param dealType 报警处理类型默认传N
     * @param onHttpListener 回调
     */
    public void searchRealTimeAlarm( long latetime, String dealType, OnHttpListener onHttpListener)
    {
        String format = alarmUrl +"/alarm/query/untreated";
        Map<String, Object> map = new ConcurrentHashMap<>();
        //单窗口，不传，查询所有车辆
        map.put("idlist", "[]");
        map.put("latetime", latetime);
        map.put("dealtype", dealType);
        // These fields are sent as strings, always asking for the first page of 50 entries with
        // alarm type "0".
        map.put("atype", "0");
        map.put("curcount", "50");
        map.put("pageindex", "0");
        map.put("key", key);
        Request request = postRequest(format, map, null);
        getCall(request, onHttpListener);
    }



    /**
     * 查询月历轨迹
     *
     * @param terid 终端ID
     * @param year 查询起始年份
     * @param month 查询起始月
     * @param onHttpListener 查询回调
     */
    public void searchGpsDay( String terid, int year, int month, OnHttpListener onHttpListener)
    {
        // year and month go into the JSON body as numbers, not strings.
        String format = webUrl +  ApiUtils.INSTANCE.getApiUtils().getGpsDayInfoUrl();
        Map<String, Object> map = new ConcurrentHashMap<>();
        map.put("terid", terid);
        map.put("year", year);
        map.put("month", month);
        map.put("key", key);
        Request request = postRequest(format, map, null);
        getCall(request, onHttpListener);
    }

    /**
     * 查询轨迹回放
     *
     * @param terid 终端ID
     * @param starttime 开始时间，本地时间的时间轴，转东八区的值yyyy-mm-dd hh:mm:ss，表征x月x号
     * @param endtime  结束时间，本地时间的时间轴，转东八区的值yyyy-mm-dd hh:mm:ss，表征x月x号，跟起始时间必须处于同一天
     * @param onHttpListener 查询回调
     */
    public void searchGpsDetail( String terid, String starttime, String endtime, OnHttpListener onHttpListener)
    {
        String format = webUrl + ApiUtils.INSTANCE.getApiUtils().getGpsDetailUrl();
        Map<String, Object> map = new ConcurrentHashMap<>();
        map.put("terid", terid);
        map.put("starttime", starttime);
        map.put("endtime", endtime);
        map.put("key", key);
        Request request = postRequest(format, map, null);
        getCall(request, onHttpListener);
    }

    /**
     * 根据key获取用户权限
     * @param onHttpListener 回调
     */
    public void searchUserPower( OnHttpListener onHttpListener) {
        String userPowerUrl = ApiUtils.INSTANCE.getApiUtils().searchAuthorityUrl();
        // Produces webUrl + authority path + "key=<key>", so the authority path must end with "?"
        // or "&".
        String format = String.format("%skey=%s", webUrl + userPowerUrl, key);
        Request request = getRequest(format, null);
        getCall(request, onHttpListener);
    }


    /**
     * 分页查询证据列表
     *
     * @param terids 设备ID列表
     * @param keyword 查询的关键字
     * @param isRed 表示是否查询红色证据，true表示查询红色证据，false为全部证据
     * @param index 分页时附带的值。如果为0就查最新的数据，以当前时间往前360天即为查询的时间段
     * @param endTime 分页时附带的值。如果不是0，这个结束时间就是传参的时间
     * @param onHttpListener 查询回调
     */
    public void searchEvidenceList(List<String> terids, String keyword, boolean isRed, int index, String endTime, OnHttpListener onHttpListener)
    {
        String format = webUrl + "/api/v1/basic/evidence/list";
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("keyword", keyword);
        // Red evidence is requested with isread = 2, everything else with 0.
        map.put("isread", isRed?2:0);
        map.put("terid", terids);
        String startTime;
        // index does double duty: 0 means "latest", and endTime is then replaced by the current
        // time with startTime derived from now using the 360-day offset. Any other index keeps the
        // caller's endTime as the anchor.
        if(index == 0)
        {
            long ctimeStamp = System.currentTimeMillis() / 1000;
            startTime = DateUtils.getInstance().second2Date(ctimeStamp, SEARCH_EVIDENCE_TIME);
            endTime = DateUtils.getInstance().second2Date(ctimeStamp, 0);
        }
        else
        {
            // date2Millisecond returns milliseconds while second2Date takes seconds, hence the
            // division by 1000.
            long time = DateUtils.getInstance().date2Millisecond(endTime);
            startTime = DateUtils.getInstance().second2Date(time/1000, SEARCH_EVIDENCE_TIME);
        }
        map.put("starttime", startTime);
        map.put("endtime", endTime);
        // The server pages with startIndex and pageSize 10, so the second page uses startIndex 10
        // if index counts records.
        map.put("startIndex", index);
        map.put("pageSize", SEARCH_EVIDENCE_COUNT);
        Request request = postRequest(format, map, null);
        getCall(request, onHttpListener);
    }

    /**
     * 查询证据的详情
     *
     * @param evidenceId 证据id
     * @param onHttpListener 查询回调
     */
    public void getEvidenceDetailInfo(int evidenceId, OnHttpListener onHttpListener) {
        String url = webUrl+"/api/v1/basic/evidence/detail?";
        // evidenceId and key go into the query string; the key is not URL encoded.
        String format = String.format("%sevidenceid=%s&key=%s", url, evidenceId, key);
        Request request = getRequest(format, null);
        getCall(request, onHttpListener);
    }

    /**
     * 上传红色事件日志
     *
     * @param evidenceId 证据id
     * @param onHttpListener 查询回调
     */
    public void uploadRedEvidence(int evidenceId, OnHttpListener onHttpListener)
    {
        String url = webUrl + "/api/v1/basic/evidence/log";
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("evidenceid", evidenceId);
        Request request = postRequest(url, map, null);
        getCall(request, onHttpListener);
    }

    /**
     * 上传登录，登出日志
     *
     * @param url 服务器地址
     * @param type 类型 0登录 1登出 -1退出
     * @param content 内容
     * @param time 时间
     */
    public void uploadLoginLog(String url, int type, String content, String time, String... sessionId){
        // The request always goes to webUrl plus the log path; the url argument is only recorded
        // in the body as "ip".
        Map<String, Object> map = new ConcurrentHashMap<>();
        map.put("ip", url);
        map.put("type", String.valueOf(type));
        map.put("source", String.valueOf(SOURCE_PHONE));
        map.put("content", content);
        map.put("time", time);
        // When a session id is supplied, "key" is sent as an empty string and only the first
        // vararg is used as "sessionid". Without one, the stored key is sent.
        if(sessionId.length > 0){
            map.put("key", "");
            map.put("sessionid", sessionId[0]);
        } else{
            map.put("key", key);
        }

        Request request = postRequest(webUrl + getUploadLogUrl(), map, null);
        // No listener is passed, so the upload is fire-and-forget: failures appear only in
        // getCall's log line and responses are ignored.
        getCall(request, null);
    }

    private String getUploadLogUrl() {
        // CB3 servers use a fixed path; other servers take it from ApiUtils.
        if(ServerVersionUtil.INSTANCE.isCb3Server()){
            return "/api/v1/basic/logs/login";
        } else {
            return ApiUtils.INSTANCE.getApiUtils().logsLoginOptUrl();
        }
    }


    /**
     * 上传视频日志
     *
     * @param dataEntityList 日志列表
     */
    public void uploadVideoLog(List<DataEntity> dataEntityList){
        String format = webUrl + ApiUtils.INSTANCE.getApiUtils().logsUserOptUrl();
        try {
            JSONArray values = new JSONArray();
            // Each DataEntity becomes one JSON object with five fields. An empty list still posts
            // a request whose "data" is an empty array.
            for(int logIndex = 0; logIndex < dataEntityList.size(); logIndex ++){
                DataEntity dataEntity = dataEntityList.get(logIndex);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("terid", dataEntity.getTerid());
                jsonObject.put("time", dataEntity.getTime());
                jsonObject.put("type", dataEntity.getType());
                jsonObject.put("msg", dataEntity.getMsg());
                jsonObject.put("source", dataEntity.getSource());
                values.put(jsonObject);
            }

            Map<String, Object> map = new HashMap<>();
            map.put("data", values);
            map.put("key", key);
            Request request = postRequest(format, map, null);
            getCall(request, null);
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG,"uploadVideoLog err == " + e.getLocalizedMessage());
        }
    }

    public void getMonthFromServer(String devId, String startTime, String endTime, OnHttpListener onHttpListener) {
        String format1;
        String url = String.format("%s%s", alarmUrl, "/video/dates/");
        // devId and both times are concatenated raw, so a time containing a space leaves a literal
        // space in the URL.
        format1 = url + devId
                + "?starttime=" + startTime
                + "&endtime=" + endTime
                + "&key=" + key;

        Request request = getRequest(format1, null);
        getCall(request, onHttpListener);
    }

    public void getFileListFromServer(String devId, String startTime, String endTime, String chn, OnHttpListener onHttpListener) {
        String url = String.format("%s%s", alarmUrl, "/video/filelist/");

        // replaceAll acts on the whole URL, key and devId included, so a value "A B" is sent as
        // "A%20B"; other reserved characters are not escaped.
        String format = String.format("%s%s?starttime=%s&endtime=%s&chn=%s&filetype=0&key=%s",
                url,
                devId,
                startTime,
                endTime,
                chn,
                key).replaceAll(" ","%20");

        Request request = getRequest(format, null);
        getCall(request, onHttpListener);
    }

    /**
     * Cancelling an enqueued call makes OkHttp report it through onFailure, so listeners still
     * receive an HttpMsg with code 1. Calling cancel on an already finished call has no effect.
     */
    public void cancelHttpHandler() {
        if (callList.isEmpty()) {
            return;
        }
        for (Call call : callList) {
            call.cancel();
        }
        callList.clear();
    }

    /**
     * 分页查询证据列表
     *
     * @param terids 设备ID列表
     * @param keytype 类型 0 term, 1 term group, 2 driver, 3 driver group
     * @param keyword key type == 1 keyid = 空, keytype = -1
     * @param index 分页时附带的值。如果为0就查最新的数据，以当前时间往前360天即为查询的时间段
     * @param endTime 分页时附带的值。如果不是0，这个结束时间就是传参的时间
     * @param onHttpListener 查询回调
     */
    public void searchEvidenceList(List<String> terids, int keytype, String keyword, int index, String endTime, OnHttpListener onHttpListener)
    {
        // Overload for the offset-list endpoint; it pages with "index" and "count" instead of
        // startIndex/pageSize.
        String format = webUrl + ApiUtils.INSTANCE.getApiUtils().evidenceOffsetListUrl();
        Map<String, Object> map = new ConcurrentHashMap<>();
        map.put("key", key);
        map.put("terid", terids);
        String startTime;
        if(index == 0)
        {
            long ctimeStamp = System.currentTimeMillis() / 1000;
            startTime = DateUtils.getInstance().second2Date(ctimeStamp, SEARCH_EVIDENCE_TIME);
            endTime = DateUtils.getInstance().second2Date(ctimeStamp, 0);
        }
        else
        {
            // Unlike the first overload, a null endTime on a later page falls back to the current
            // time before the start is derived.
            if(endTime == null){
                long ctimeStamp = System.currentTimeMillis() / 1000;
                endTime = DateUtils.getInstance().second2Date(ctimeStamp, 0);
            }
            long time = DateUtils.getInstance().date2Millisecond(endTime);
            startTime = DateUtils.getInstance().second2Date(time/1000, SEARCH_EVIDENCE_TIME);
        }
        map.put("starttime", startTime);
        map.put("endtime", endTime);
        map.put("alarmtype", new ArrayList<Integer>());
        // An empty keyword forces keytype -1, so keyword "" with keytype 2 sends -1. A null
        // keyword keeps keytype, but the next put then throws NullPointerException because the map
        // is concurrent.
        map.put("keytype", "".equals(keyword)?-1:keytype);
        map.put("keyword", keyword);
        map.put("index", index);
        map.put("count", SEARCH_EVIDENCE_COUNT);
        Request request = postRequest(format, map, null);
        getCall(request, onHttpListener);
    }

    /**
     * 分页查询证据列表
     *
     * @param terids 设备ID列表
     * @param alarmTypeArr 报警类型列表
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param index 页码
     * @param onHttpListener 查询回调
     */
    public void searchEvidenceList(List<String> terids, List<Integer> alarmTypeArr, String startTime, String endTime, int index, OnHttpListener onHttpListener)
    {
        // Fixed path on this overload: no keyword filter (keytype -1, empty keyword) and
        // caller-supplied times with no 360-day derivation.
        String url = webUrl + "/api/v1/basic/evidence-center/offsetlist";
        Map<String, Object> map = new ConcurrentHashMap<>();
        map.put("key", key);
        map.put("terid", terids);
        map.put("starttime", startTime);
        map.put("endtime", endTime);
        map.put("alarmtype", alarmTypeArr);
        map.put("keytype", -1);
        map.put("keyword", "");
        map.put("index", index);
        map.put("count", SEARCH_EVIDENCE_COUNT);
        Request request = postRequest(url, map, null);
        getCall(request, onHttpListener);
    }

    /**
     * 查询证据图片列表
     *
     * @param eid 证明id
     * @param onHttpListener 查询回调
     */
    public void searchEvidencePicList(String eid, OnHttpListener onHttpListener)
    {
        String url = webUrl + ApiUtils.INSTANCE.getApiUtils().evidencePicListUrl();
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("eid", eid);
        Request request = postRequest(url, map, null);
        getCall(request, onHttpListener);
    }

    /**
     * 批量查询证据详情列表
     *
     * @param eids 证据ID列表
     * @param onHttpListener 查询回调
     */
    public void searchEvidenceDetail(String[] eids, OnHttpListener onHttpListener)
    {
        String url = webUrl + ApiUtils.INSTANCE.getApiUtils().evidenceDetailUrl();
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        // The whole id array is sent as the single "eid" value, so several evidences are fetched
        // in one request.
        map.put("eid", eids);
        Request request = postRequest(url, map, null);
        getCall(request, onHttpListener);
    }

    /**
     * 查询分段实时报警
     *
     * @param startTime 开始时间，中国标准时间
     * @param endTime 结束时间，中国标准时间
     * @param dealType 报警处理类型默认传N
     * @param aType 报警类型
     * @param index 查询起始数
     * @param onHttpListener 回调
     */
    public void searchAlarmByOffSetDetail(String startTime, String endTime, int dealType, List<Integer> aType, int index, OnHttpListener onHttpListener)
    {
        // dealType is an int here, whereas searchRealTimeAlarmBySeg takes it as a String; paging
        // uses index with count 30.
        String format = webUrl + ApiUtils.INSTANCE.getApiUtils().alarmOffsetDetailUrl();
        Map<String, Object> map = new HashMap<>();
        //单窗口，不传，查询所有车辆
        map.put("key", key);
        map.put("terid", new ArrayList<>());
        map.put("starttime", startTime);
        map.put("endtime", endTime);
        map.put("dealtype", dealType);
        map.put("alarmtype", aType);
        map.put("index", index);
        map.put("count", SEARCH_ALARMINFO_COUNT);
        Request request = postRequest(format, map, null);
        getCall(request, onHttpListener);
    }

    /**
     * 查询证据视频列表
     *
     * @param eventId 证据id
     * @param onHttpListener 回调
     *
     */
    public void searchEvidenceVideoList( String eventId, OnHttpListener onHttpListener)
    {
        String format = webUrl  + "/api/v1/basic/evidence-center/video/list";
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("eid", eventId);
        // The "type" field is only included for CB3 servers; other servers receive just key and
        // eid.
        if(ServerVersionUtil.INSTANCE.isCb3Server()){
            map.put("type", 0);
        }
        Request request = postRequest(format, map, null);
        getCall(request, onHttpListener);
    }

    /**
     * Annotation members are implicitly public static final constants, so these strings can be
     * passed as the storageType argument. With SOURCE retention, uses of the annotation are
     * dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StorageType {
        String ALL = "ALL";
        String CENTER = "CENTER";
        String MASTER = "MASTER";
        String BACKUP = "BACKUP";
    }

    /**
     * 查询月历
     *
     * @param terminalId 设备id
     * @param beginTime 开始时间
     * @param endTime 结束时间
     * @param storageType 存储类型
     * @param onHttpListener 回调
     */
    public void searchAllCalendarFromCb3(int terminalId, String beginTime, String endTime, String storageType, OnHttpListener onHttpListener)
    {
        // CB3-style endpoint: authentication is the "_token" header rather than a "key" body
        // field, and streamType is fixed at 1.
        Map<String, Object> map = new HashMap<>();
        map.put("vehicleId", terminalId);
        map.put("beginTime", beginTime);
        map.put("endTime", endTime);
        map.put("storageType", storageType);
        map.put("streamType", 1);
        String format = webUrl + "/api/v1.0/playback/device/calendar/month";
        Map<String, String> header = new HashMap<>();
        header.put("_token", key);
        Request request = postRequest(format, map, header);
        getCall(request, onHttpListener);
    }

    /**
     * 按月查询录像
     *
     * @param terminalId 设备id
     * @param beginTime 开始时间
     * @param endTime 结束时间
     * @param sourceType 文件来源
     * @param onHttpListener 回调
     */
    public void getVideoFileFromCb3(int terminalId, String beginTime, String endTime, String sourceType, OnHttpListener onHttpListener)
    {
        // Query values are concatenated unencoded. The session key and user id travel as headers,
        // so "_userId" is "0" if setUserId was never called.
        String url = webUrl + "/api/v1.0/playback/device/calendar/day?";
        Map<String, String> map = new HashMap<>();
        map.put("_token", key);
        map.put("_userId", String.valueOf(mUserId));
        String urlStr = url+"vehicleId="+terminalId+
                "&beginTime="+beginTime+"&endTime="+endTime+"&sourceType="+sourceType;
        Request request = getRequest(urlStr, map);
        getCall(request, onHttpListener);
     }

    /**
     * 下发文字消息
     *
     * @param terminalId 设备id
     * @param content 内容
     * @param onHttpListener 回调
     */
    public void sendText(int terminalId, String content, OnHttpListener onHttpListener)
    {
        // The display and position flags are fixed; only content and vehicleId vary per call.
        Map<String, Object> map = new HashMap<>();
        map.put("time", 0);
        map.put("terminalScreenDisplay", 1);
        map.put("headPositionFlag", 0);
        map.put("bodyPositionFlag", 0);
        map.put("tailPositionFlag", 0);
        map.put("advertisingScreenDisplay", 1);
        map.put("ttsFlag", 1);
        map.put("content", content);
        map.put("vehicleId", terminalId);

        String format = webUrl + "/api/v1.0/alarm/handle/downtext";
        Map<String, String> header = new HashMap<>();
        header.put("_token", key);
        Request request = postRequest(format, map, header);
        getCall(request, onHttpListener);
    }

    /**
     * 获取用户数据密匙
     *
     * @param onHttpListener 回调
     */
    public void getEncryptionKey(OnHttpListener onHttpListener){
        String format2 = webUrl +  "/api/v1/inner/getEncryptionKey";
        Map<String, Object> map = new ConcurrentHashMap<>();

        map.put("key", key);
        // An empty header map is treated the same as null by postRequest, so no headers are added.
        Request request2 = postRequest(format2, map, new HashMap<>());
        getCall(request2, onHttpListener);
    }

    /**
     * 获取用户数据密匙
     *
     * @param onHttpListener 回调
     */
    public void getChannelAes(OnHttpListener onHttpListener) {
        String format = webUrl + "/api/v1/inner/getAesKey";
        Map<String, String> header = new HashMap<>();
        header.put("_token", key);
        header.put("_userId", String.valueOf(mUserId));
        // A GET with no body; all identification is in the two headers.
        Request request = getRequest(format, header);
        getCall(request, onHttpListener);
    }

    /**
     * 获取谷歌地图密匙
     *
     */
    public String getGoogleMapKey() {
        // Empty until getMapKey's subscriber has run successfully; callers reading earlier get "".
        return googleMapKey;
    }

    /**
     * 获取百度地图密匙
     *
     */
    public String getBaiduMapKey() {
        return baiduMapKey;
    }

    /**
     * 获取用户数据密匙
     *
     * @param onHttpListener 回调
     */
    public void getEncryptionKeyList(OnHttpListener onHttpListener){
        // The key is sent both as a body field and as the "_token" header.
        String format = webUrl +  "/api/v1/basic/inner/getEncryptionKey";
        Map<String, Object> map = new ConcurrentHashMap<>();
        map.put("key", key);
        Map<String, String> header = new HashMap<>();
        header.put("_token", key);
        header.put("_userId", String.valueOf(mUserId));
        Request request = postRequest(format, map, header);
        getCall(request, onHttpListener);
    }

    /**
     * post请求
     * @param url 网址
     * @param params body的map数据
     */
    private Request postRequest(String url, Map<String, Object> params, Map<String, String> headers) {
        final String strType = "application/json;charset=utf-8";
        MediaType mediaType = MediaType.parse(strType);
        // The body is the map serialised by JSONObject, so collections and JSONArray values become
        // JSON arrays, and numbers stay numbers.
        JSONObject jsonObject = new JSONObject(params);
        RequestBody body = RequestBody.create(jsonObject.toString(), mediaType);
        Request.Builder builder = new Request.Builder();
        builder.post(body).url(url);
        if (headers != null && !headers.isEmpty()) {
            for (String headKey : headers.keySet()) {
                // header() replaces any earlier value under the same name. requireNonNull throws
                // NullPointerException when a header value is null, for example "_token" while key
                // is still null, so nothing is sent.
                builder.header(headKey, Objects.requireNonNull(headers.get(headKey)));
            }
        }
        return builder.build();
    }

    /**
     * get请求
     * @param url 网址
     * @param headers 请求头
     */
    private Request getRequest(String url, Map<String, String> headers){
        Request.Builder builder = new Request.Builder();
        // url() throws IllegalArgumentException for a string OkHttp cannot parse as an http or
        // https URL, such as one built while webUrl is null.
        builder.get().url(url);
        if(headers != null && !headers.isEmpty()){
            for(String headKey : headers.keySet()){
                builder.header(headKey, Objects.requireNonNull(headers.get(headKey)));
            }
        }
        return builder.build();
    }

    /**
     * Blocks the calling thread until the response arrives, so it must not run on the Android main
     * thread. It returns the body on a 2xx response and "" on any other status or IOException,
     * which looks the same to the caller as an empty body.
     */
    public String synchronizeGet(String url) {
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        // Recording the call lets cancelHttpHandler abort this blocking request from another
        // thread; execute then throws IOException and the method returns "".
        callList.add(call);
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (IOException e) {
            LogUtils.INSTANCE.e(TAG, "getSynchronize err == " + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     *
     * @param request rul请求
     */
    private void getCall(Request request, OnHttpListener onHttpListener) {
        // Every asynchronous request passes through here; the Call is recorded before enqueue so
        // it can be cancelled right away.
        final Call call = mOkHttpClient.newCall(request);
        callList.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.INSTANCE.d(TAG, "onFailure err == " + e.getLocalizedMessage());
                if(onHttpListener == null){
                    return;
                }
                // Transport errors and cancellations both map to code 1 with the exception message
                // as the payload.
                HttpMsg httpMsg = new HttpMsg(1, e.getLocalizedMessage());
                onHttpListener.onHttpResponse(httpMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(onHttpListener == null){
                    return;
                }
                // string() reads the whole body into memory and closes it, so the body cannot be
                // read again afterwards.
                String string = response.body().string();
                // Only exactly 200 counts as success; any other status, including other 2xx codes
                // like 204, is reported with code 1 and the raw body.
                if(response.code() == 200){
                    HttpMsg httpMsg = new HttpMsg(0, string);
                    onHttpListener.onHttpResponse(httpMsg);
                } else {
                    HttpMsg httpMsg = new HttpMsg(1, string);
                    onHttpListener.onHttpResponse(httpMsg);
                }
            }
        });
    }



    /**
     * The request runs on the RxJava io scheduler, and the fields are written on the Android main
     * thread once the result arrives. The method returns immediately, so the keys are not
     * available to code that reads them right after calling it.
     */
    public void getMapKey() {
        HttpApi.Companion.getInstance().createCommon()
                .getSystemConfig(ServerUtils.getInstance().getKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    if(bean == null){
                        return;
                    }
                    // A non-null result with null data would throw inside this lambda, and RxJava
                    // would then route that error to the err handler below.
                    googleMapKey = bean.getData().getGooglekey();
                    baiduMapKey = bean.getData().getBaidukey();
                },err->{
                    LogUtils.INSTANCE.e(TAG, "getMapKey err ==" + err.getMessage());
                });
    }
}
