/*
 * Drives login against a balance-server directory cached in shared preferences, then loads the
 * user's permissions. getAuthenticationKey stores the user entity, connects the message server
 * when the server version calls for it, and posts a key request either to the webclient entry or
 * to the addrData entry. The asynchronous replies land in afterLoginByNewServer or
 * afterLoginByOldServer, which store the base URL and key in ServerUtils, upload a login log and
 * report through CallBackListener or MsgEvent.DealLoginStatus events. On the newer path
 * getCenterAllPower then maps permission pairs onto the UserPower singleton and posts a sticky
 * PowerOption event.
 */
package com.symetia.ceibaii.network;

import android.annotation.SuppressLint;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.Cb2App;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.DataEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.eventbus.EventBusUtils;
import com.symetia.ceibaii.network.api.ApiUtils;
import com.symetia.ceibaii.setting.utils.SettingUtils;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.NetWorkUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.ToastUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerUtils {
  private static final String TAG = PowerUtils.class.getSimpleName();
  private static final String ERROR_CODE = "errorcode";
  private final Cb2App mCeibaiiApp;
  /**
   * Login log states passed to uploadLoginLog; LOGIN_FAILED is also compared against server error
   * codes in uploadLoginFailedLog.
   */
  public static final int LOGOUT_FLAG = 0;
  private static final int LOGIN_FLAG = 1;
  private static final int LOGIN_FAILED = 2;
  private static final int SOURCE_PHONE = 3;
  private final ServerUtils mServerUtils;
  /**
   * One formatter is reused for the timestamps of both login logs and video logs.
   */
  private final SimpleDateFormat sDateFormat;
  /**
   * Set by getAuthenticationKey before any request goes out, and read by loginMsgServer and both
   * login paths, so those must not run before it is set.
   */
  private LoginUserEntity curLoginUserEntity;

  // 权限编号
  private static final String NEW_REALTIME_VIDEO = "303";
  private static final String NEW_MAIN_SUB_STREAM_SWITCH = "303-2";
  private static final String NEW_CAPTURE_PICTURE = "314";
  private static final String NEW_CHECK_ALARM = "306";
  private static final String NEW_HANDLE_ALARM = "306-1";
  private static final String NEW_SEND_MSG = "301-10";
  private static final String NEW_CHECK_EVIDENCE = "G";
  private static final String NEW_EVIDENCE_PLAYBACK = "312";
  private static final String NEW_TALK = "301-4";
  private static final String NEW_DEVICE_PLAY = "308";
  private static final String NEW_SERVER_PLAY = "309";
  private static final String NEW_AUTO_CLOSE = "302-1";
  private static final String NEW_HAS_DATA_CENTER = "I";
  private static final String NEW_CLOSE_MOSAIC = "K";

  /**
   * Permission handling goes in two steps: the server's string code is first mapped to one of
   * these ints, and the int then selects the UserPower setter.
   */
  private static final int REALTIME_VIDEO = 0;
  private static final int MAIN_SUB_STREAM_SWITCH = 1;
  private static final int CAPTURE_PICTURE = 2;
  private static final int CHECK_ALARM = 3;
  private static final int HANDLE_ALARM = 4;
  private static final int SEND_MSG = 5;
  private static final int CHECK_EVIDENCE = 6;
  private static final int EVIDENCE_PLAYBACK = 7;
  private static final int TALK = 8;
  private static final int DEVICE_PLAY = 9;
  private static final int SERVER_PLAY = 10;
  private static final int AUTO_CLOSE = 11;
  private static final int HAS_DATA_CENTER = 12;
  private static final int CLOSE_MOSAIC = 13;


  public PowerUtils() {
    mCeibaiiApp = Cb2App.newInstance();
    mServerUtils = ServerUtils.getInstance();
    sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
  }


  /**
   * 登录核心类
   */
  public void getAuthenticationKey(LoginUserEntity userEntity,
                                   CallBackListener callBackListener) {
    // A missing cached directory or an empty version posts status -1 and sends no request at all.
    BalanceServer balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();
    curLoginUserEntity = userEntity;
    if (balanceServer == null || StringUtil.INSTANCE.isEmpty(balanceServer.version)) {
      eventBusPost(new MsgEvent.DealLoginStatus(-1));
      return;
    }
    // The message-server connection is started before the key request and does not wait for it.
    loginMsgServer(balanceServer);
    // Only the directory's host entry differs between the two paths; the user name and password
    // sent are the same.
    if (ServerVersionUtil.INSTANCE.isLater241()) {
      loginNewServer(callBackListener, balanceServer);
    } else {
      loginOldServer(callBackListener, balanceServer);
    }
  }

  private static final String UNAVAILABLE_IP = "0.0.0.0";

  /**
   * 连接MSG服
   */
  private void loginMsgServer(BalanceServer balanceServer) {
    // Falls back to the login address when the msg entry holds the placeholder, mirroring
    // BalanceServer.baseUrl, but without bracketing or a scheme because a raw host is needed here.
    String msgIp = UNAVAILABLE_IP.equals(balanceServer.msg.baseIp()) ? curLoginUserEntity.getServerIpAndDomain() : balanceServer.msg.baseIp();

    if (!ServerVersionUtil.INSTANCE.isCb3Server() && !ServerVersionUtil.INSTANCE.isVersion264()) { //cb3和2.6.4版本不连msg
      NetBizImpl.getInstance().connectMSGServer(msgIp, balanceServer.msg.basePort());
    }
  }

  /**
   * 老平台用户登录（登录方案走平台平衡服）
   */
  private void loginOldServer(CallBackListener callBackListener,
           BalanceServer balanceServer) {

    BalanceServer.AddrData addrData = balanceServer.addrData;
    String url = addrData.baseUrl() + HttpUrl.GET_KEY_OLD;

    mServerUtils.login(
        url,
        curLoginUserEntity.getUserName(),
        curLoginUserEntity.getPassword(),
        (HttpMsg httpMsg) -> {
          afterLoginByOldServer(httpMsg, addrData.baseUrl(), callBackListener);
        });
  }

  /**
   * 新平台用户登录(登录方案走平台平衡服)
   */
  private void loginNewServer(CallBackListener callBackListener,
                              BalanceServer balanceServer) {
    BalanceServer.WebClient webclient = balanceServer.webclient;
    String keyUrl =  ApiUtils.INSTANCE.getApiUtils().getKeyUrl();
    // CB3 servers always use the fixed GET_KEY path; other newer servers take whatever key path
    // ApiUtils currently supplies.
    String url = webclient.baseUrl() + (ServerVersionUtil.INSTANCE.isCb3Server() ? HttpUrl.GET_KEY : keyUrl);
    mServerUtils.login(
        url,
        curLoginUserEntity.getUserName(),
        curLoginUserEntity.getPassword(),
        (HttpMsg httpMsg) -> {
          afterLoginByNewServer(httpMsg, webclient.baseUrl(), callBackListener);
        });
  }

  private void eventBusPost(Object object) {
    EventBusUtils.INSTANCE.eventBusPost(object);
  }

  private void eventBusPostSticky(Object object) {
    EventBusUtils.INSTANCE.eventBusPostSticky(object);
  }

  /**
   * 新平台获取用户登录验证Key post结果
   */
  private void afterLoginByNewServer(HttpMsg httpMsg, String baseUrl, CallBackListener callBackListener) {
    LogUtils.INSTANCE.d("login", "login new server");
    String result = httpMsg.getMsg();

    try {
      // Only a what value of 0 counts as a delivered reply; any other value goes straight to
      // status -1.
      if (httpMsg.getWhat() == 0x00) {
        int errorCode;
        JSONObject jsonObject = new JSONObject(result);
        // Both keys must be present before errorCode can be read; otherwise the reply is reported
        // as status -1.
        if (!jsonObject.has("data") || !jsonObject.has(ERROR_CODE)) {
          eventBusPost(new MsgEvent.DealLoginStatus(-1));
          return;
        }

        errorCode = jsonObject.getInt(ERROR_CODE);

        // An empty data string means there is no payload to inspect, so the server's own code is
        // reported as the status.
        if (StringUtil.INSTANCE.isEmpty(jsonObject.getString("data"))) {
          eventBusPost(new MsgEvent.DealLoginStatus(errorCode));
          return;
        }

        JSONObject infoJson = jsonObject.getJSONObject("data");

        //Key是否为空
        if (!infoJson.has("key") || StringUtil.INSTANCE.isEmpty(infoJson.getString("key"))
            || errorCode == 219 || errorCode == 224 || errorCode == 225 || errorCode == 226) {
          eventBusPost(new MsgEvent.DealLoginStatus(errorCode));
          //日志上传时必须传sessionId
          if (infoJson.has("sessionId")) {
            // The base URL is registered with an empty key before the failure log is uploaded, so
            // that upload runs after the URL is in place.
            mServerUtils.setWebUrlKeyOnce(baseUrl, "");
            uploadLoginFailedLog(errorCode, infoJson.getString("sessionId"));
          }
          return;
        }

        // The base URL is stored before the key, and both are stored before the code branch, so
        // later calls can use them whatever the outcome.
        HttpApi.Companion.setBaseUrl(baseUrl);
        mServerUtils.setWebUrlKeyOnce(baseUrl, infoJson.getString("key"));
        if (infoJson.has("userId")) {
          mServerUtils.setUserId(infoJson.getInt("userId"));
        }

        // Codes other than 200 and 221 that still carry a key leave the key stored but trigger
        // neither callback nor any status event.
        if (200 == errorCode) { //登录成功
          uploadLoginLogAndGetPower();
          // This runs after the permission request has started, so a bad date string still leaves
          // that request running while the catch below posts status -1 and onSuccess is skipped.
          expirationTime(infoJson);
          callBackListener.onSuccess();
        } else if (221 == errorCode) { //需要双重验证
          callBackListener.twoFactor();
        }
      } else {
        eventBusPost(new MsgEvent.DealLoginStatus(-1));
      }
    } catch (JSONException e) {
      LogUtils.INSTANCE.e(TAG, "afterLoginByNewServer err = " + e.getMessage());
      eventBusPost(new MsgEvent.DealLoginStatus(-1));
    } catch (ParseException e) {
      e.printStackTrace();
      eventBusPost(new MsgEvent.DealLoginStatus(-1));
    }
    // Early returns inside the try skip this log line; it runs only after a full pass or a caught
    // exception.
    LogUtils.INSTANCE.d(TAG, result);
  }

  /**
   * 授权到期提醒
   */
  private void expirationTime(JSONObject infoJson) throws JSONException, ParseException {
    // All three fields must be present, otherwise no reminder is shown.
    if (!infoJson.has("tipdays")) {
      return;
    }

    if (!infoJson.has("expirationtime")) {
      return;
    }

    if (!infoJson.has("serverdate")) {
      return;
    }

    // Uses its own day-only pattern in the default time zone; both dates are parsed the same way,
    // so their difference is a whole number of days.
    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Date serverDateDate = sdf.parse(infoJson.getString("serverdate"));
    Date expirationTimeDate = sdf.parse(infoJson.getString("expirationtime"));

    // Milliseconds are divided by 86,400,000 and truncated. Example: with the expiration 10 days
    // after the server date and tipdays 15, diff is 10 and the toast shows 10. At 20 days, or if
    // the date has already passed, no toast is shown.
    int diff = (int) ((expirationTimeDate.getTime() - serverDateDate.getTime()) / (1000 * 60 * 60 * 24));
    int tipdays = infoJson.getInt("tipdays");

    if (diff < 0) {
      return;
    }

    if (diff > tipdays) {
      return;
    }

    ToastUtils.getInstance().showToast(mCeibaiiApp,
            String.format(Locale.getDefault(), mCeibaiiApp.
                            getString(R.string.login_tip_license_expired),
                    diff));
  }

  /**
   * 上传登录失败日志
   */
  private void uploadLoginFailedLog(int errorCode, String sessionId) {
    // A failure log is uploaded only for code 206 or a code equal to LOGIN_FAILED, and only when a
    // session id is present.
    if ((206 == errorCode || LOGIN_FAILED == errorCode)
        && StringUtil.INSTANCE.isNotEmpty(sessionId)) {
      uploadLoginLog(LOGIN_FAILED, sessionId);
    }
  }

  /**
   * 上传登录日志并获取用户权限
   */
  public void uploadLoginLogAndGetPower() {
    //登录成功,上传登录状态
    uploadLoginLog(LOGIN_FLAG);
    // Starts the asynchronous permission fetch; the login log upload does not wait for it.
    getCenterAllPower();
  }

  /**
   * 老平台,用户登录验证和获取Key联合接口POST结果
   */
  private void afterLoginByOldServer(HttpMsg httpMsg, String baseUrl, CallBackListener callBackListener) {
    LogUtils.INSTANCE.d("login", "login old server");
    String result = httpMsg.getMsg();
    try {
      if (httpMsg.getWhat() == 0x00) {
        JSONObject jsonObject = new JSONObject(result);
        int errorCode;
        if (jsonObject.has("data") && jsonObject.has(ERROR_CODE)) {
          errorCode = jsonObject.getInt(ERROR_CODE);
        } else {
          eventBusPost(new MsgEvent.DealLoginStatus(-1));
          return;
        }
        // The old server signals success with 0, while the new path uses 200.
        if (0 != errorCode) {
          eventBusPost(new MsgEvent.DealLoginStatus(errorCode));
          return;
        }
        HttpApi.Companion.setBaseUrl(baseUrl);
        // On this path the data string itself is the key.
        mServerUtils.setWebUrlKeyOnce(baseUrl, jsonObject.getString("data"));
        //登录成功
        //上传登录状态
        uploadLoginLog(LOGIN_FLAG);
        //老平台默认有查看报警权限，无数据中心权限
        UserPower.getInstance().setCheckAlarm(true);
        UserPower.getInstance().setHasDataCenter(false);
        // Non-sticky, unlike the event after jsonArray2UserPower, so only subscribers already
        // registered receive it; permissions are fixed defaults rather than fetched.
        eventBusPost(new MsgEvent.PowerOption());
        // Null is tolerated here; the new-server path calls the listener without a check.
        if (callBackListener != null){
          callBackListener.onSuccess();
        }
      } else {
        eventBusPost(new MsgEvent.DealLoginStatus(-1));
      }
    } catch (JSONException e) {
      LogUtils.INSTANCE.e(TAG, "afterLoginByOldServer err = " + e.getMessage());
      eventBusPost(new MsgEvent.DealLoginStatus(-1));
    }
    LogUtils.INSTANCE.d(TAG, result);
  }

  /**
   * 获取当前用户中心所有权限信息
   */
  private void getCenterAllPower() {
    mServerUtils.searchUserPower((HttpMsg httpMsg) -> {
      String msg = httpMsg.getMsg();
      LogUtils.INSTANCE.d(TAG, msg);
      // On failure only a log line is written: no event is posted and UserPower keeps whatever
      // values it already held.
      if (httpMsg.getWhat() != 0x00) {
        LogUtils.INSTANCE.d(TAG, "getCenterAllPower failed");
        return;
      }
      try {
        JSONObject json = new JSONObject(msg);
        if (!json.has("data")) {
          LogUtils.INSTANCE.d(TAG, "getCenterAllPower has no data");
          return;
        }

        JSONArray dateJsonArray;
        // A data value that is not an array throws, which is caught below and only logged.
        dateJsonArray = json.getJSONArray("data");

        //遍历数值,给权限赋值
        jsonArray2UserPower(dateJsonArray);
      } catch (JSONException e) {
        LogUtils.INSTANCE.e(TAG, "getCenterAllPower = " + e.getMessage());
      }
    });
  }

  /**
   * 遍历权限数组
   */
  private void jsonArray2UserPower(JSONArray dateJsonArray)
      throws JSONException {
    LogUtils.INSTANCE.d("jsonArray2UserPower", "jsonArray = " + dateJsonArray);
    UserPower userPower = UserPower.getInstance();
    // Each element must have a string k and an int v; a missing field throws and aborts the
    // remaining elements.
    for (int i = 0; i < dateJsonArray.length(); i++) {
      JSONObject jsonObject = dateJsonArray.getJSONObject(i);
      String times = jsonObject.getString("k");
      int isPermission = jsonObject.getInt("v");
      boolean isGranted;
      // Only v equal to 1 grants a permission; 0, 2 or any other value revokes it.
      if (isPermission == 1) {
        isGranted = true;
      } else {
        isGranted = false;
      }

      // Codes missing from the first switch keep -1 and fall through the second switch unused.
      // Codes absent from the array leave the singleton's earlier values in place.
      int key = -1;
      switch (times) {
        case NEW_REALTIME_VIDEO:
          key = REALTIME_VIDEO;
          break;
        case NEW_MAIN_SUB_STREAM_SWITCH:
          key = MAIN_SUB_STREAM_SWITCH;
          break;
        case NEW_CAPTURE_PICTURE:
          key = CAPTURE_PICTURE;
          break;
        case NEW_CHECK_ALARM:
          key = CHECK_ALARM;
          break;
        case NEW_HANDLE_ALARM:
          key = HANDLE_ALARM;
          break;
        case NEW_SEND_MSG:
          key = SEND_MSG;
          break;
        case NEW_CHECK_EVIDENCE:
          key = CHECK_EVIDENCE;
          break;
        case NEW_EVIDENCE_PLAYBACK:
          key = EVIDENCE_PLAYBACK;
          break;
        case NEW_TALK:
          key = TALK;
          break;
        case NEW_DEVICE_PLAY:
          key = DEVICE_PLAY;
          break;
        case NEW_SERVER_PLAY:
          key = SERVER_PLAY;
          break;
        case NEW_AUTO_CLOSE:
          key = AUTO_CLOSE;
          break;
        case NEW_HAS_DATA_CENTER:
          key = HAS_DATA_CENTER;
          break;
        case NEW_CLOSE_MOSAIC:
          key = CLOSE_MOSAIC;
          break;
        default:
          LogUtils.INSTANCE.d("jsonArray2UserPower", "default key == " + times);
          break;
      }

      switch (key) {
        case REALTIME_VIDEO:
          //实时视频
          userPower.setRealTimeVideo(isGranted);
          break;
        case CLOSE_MOSAIC:
          //关闭马赛克
          userPower.setCloseMosaic(isGranted);
          break;
        case TALK:
          //对讲
          userPower.setTalk(isGranted);
          break;
        case SEND_MSG:
          //发送信息
          userPower.setSendMsg(isGranted);
          break;
        case CAPTURE_PICTURE:
          //抓拍图片
          userPower.setCapturePicture(isGranted);
          break;
        case MAIN_SUB_STREAM_SWITCH:
          //主子码流切换
          userPower.setMainSubStreamSwitch(isGranted);
          break;
        case CHECK_ALARM:
          //查看实时报警
          userPower.setCheckAlarm(isGranted);
          break;
        case DEVICE_PLAY:
          //终端回放
          userPower.setDevicePlay(isGranted);
          break;
        case SERVER_PLAY:
          //服务器回放
          userPower.setServerPlay(isGranted);
          break;
        case CHECK_EVIDENCE:
          //查看证据
          userPower.setCheckEvidenceCenter(isGranted);
          break;
        case EVIDENCE_PLAYBACK:
          //证据回放
          userPower.setEvidencePlayBack(isGranted);
          break;
        case AUTO_CLOSE:
          //自动关闭
          userPower.setAutoClose(isGranted);
          break;
        case HANDLE_ALARM:
          //处理报警
          userPower.setHandleAlarm(isGranted);
          break;
        case HAS_DATA_CENTER:
          //数据中心
          userPower.setHasDataCenter(isGranted);
          break;
        default:
          break;
      }
    }
    // This runs after the loop, so on CB3 any check-alarm entry is overwritten. Example: 306 with
    // v 1 and 306-1 with v 0 leaves check alarm false.
    if (ServerVersionUtil.INSTANCE.isCb3Server()){
      //CB3平台没有查看报警权限，默认和处理报警权限相同
      userPower.setCheckAlarm(userPower.isHandleAlarm());
    }
    //登录成功，并获取权限成功
    eventBusPostSticky(new MsgEvent.PowerOption());
  }

  /**
   * 上传登录状态
   */
  public void uploadLoginLog(int state, String ... sessionId) {
    // sessionId is a varargs array; with no extra argument an empty array is passed on to
    // ServerUtils.
    LogUtils.INSTANCE.d(TAG, "UploadLoginLog = " + state);
    String logTime = sDateFormat.format(new Date());
    String versionName = SettingUtils.INSTANCE.getAppVersionStr();
    mServerUtils.uploadLoginLog(NetWorkUtils.getLocalIpAddress(mCeibaiiApp),
        state, versionName,logTime, sessionId);
  }

  /**
   * 实时视频上传日志
   */
  public void uploadVideoLog(boolean isOpen, List<Integer> channelList, String terid) {
    String logTime = sDateFormat.format(new Date());
    // Null channel entries are skipped, and an empty channel list still results in an upload call
    // with an empty list.
    List<DataEntity> dataList = new CopyOnWriteArrayList<>();
    LogUtils.INSTANCE.d(TAG, "channelList size = " + channelList.size());
    for (Integer data : channelList) {
      if (data == null) {
        continue;
      }
      DataEntity dataEntity = new DataEntity();
      dataEntity.setTerid(terid);
      dataEntity.setTime(logTime);
      dataEntity.setType("201-0");
      dataEntity.setSource(SOURCE_PHONE);
      // Channels arrive zero-based and are shown one-based: channel 0 is logged as 1.
      dataEntity.setMsg(String.format(Locale.getDefault(), "%s - %s : %d",
          mCeibaiiApp.getResources().getString(isOpen ? R.string.log_video_open : R.string.log_video_close),
          mCeibaiiApp.getResources().getString(R.string.log_video_channel),
          (data + 1)));
      dataList.add(dataEntity);
    }
    mServerUtils.uploadVideoLog(dataList);
  }

  /**
   * 回调接口
   */
  public interface CallBackListener{
    void onSuccess();
    void twoFactor();
  }

}
