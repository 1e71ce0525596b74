/*
 * Defines message types as static nested classes of one outer class, so each can be built without
 * a MsgEvent instance. A type with no fields is a pure signal whose class alone carries the
 * meaning. A type with fields takes its whole payload in the constructor, most expose it through
 * getters, and none has a setter. Lists, sets and maps are stored by reference, so a receiver sees
 * any later change the sender makes to the same collection. Inputs are never checked, so null
 * payloads pass through unchanged.
 */
package com.symetia.ceibaii.entity;

import com.symetia.ceibaii.evidence.entity.EvidenceDetail;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.treeview.entity.Node;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only a namespace for the nested types: it has no fields or methods of its own, and nothing here
 * creates an instance of it.
 */
public class MsgEvent {

    /**主界面显示Option*/
    public static class AddOptionsFragment{
        /**
         * This Node is the tree-view library type imported above, not the same-package Node used
         * by UpdateTreeDatasEvent.
         */
        private final Node node;
        public AddOptionsFragment(Node node) {
            this.node = node;
        }

        public Node getNode() {
            return node;
        }
    }

    /**登陆成功，添加车辆状态widget*/
    public static class AddVehicleStateFragment{

    }

    /**复位左下角图片， 关闭图片播放视频*/
    public static class ResetLandBackIcon{

    }

    /**对讲关闭*/
    public static class CloseTalk{

    }

    /**对讲开启*/
    public static class OpenTalk{

    }

    /**计算自动退出*/
    public static class CountAutoExitTime{
        /**
         * Holds the time value exactly as the sender passed it; no clock is read and no timeout is
         * computed here, so the receiver owns the comparison against the current time.
         */
        private final long mLastActionTime;

        public CountAutoExitTime(long mLastActionTime) {
            this.mLastActionTime = mLastActionTime;
        }

        public long getLastActionTime() {
            return mLastActionTime;
        }
    }


    /**注销或者退出*/
    public static class AutoLogoutEvent{
        /**
         * Same single-boolean shape as ExitSystem; since the payloads match, receivers can tell
         * the two apart only by class.
         */
        private final boolean isAutoLogout;
        public AutoLogoutEvent(boolean isAutoLogout) {
            this.isAutoLogout = isAutoLogout;
        }
        public boolean isAutoLogout() {
            return isAutoLogout;
        }
    }
    /**开始播放视频**/
    public static class StartPlayVideoEvent{
        private final String deviceId;//设备Id
        /**
         * The id is stored unchanged and unchecked, so a null or empty id reaches the receiver as
         * is.
         */
        public StartPlayVideoEvent(String sdeviceId) {
            this.deviceId = sdeviceId;
        }
        public String getDeviceId() {
            return deviceId;
        }

    }
    /**返回事件ID 获取子节点 继续事件分发 发送文件列表**/
    public static class EvidenceFileIdsEvent{
        /**
         * Keeps the caller's list itself rather than a copy, so adding to or clearing that list
         * after posting changes what getEvidenceFileIds returns.
         */
        private final List<String> mEvidenceFileIds;
        public EvidenceFileIdsEvent(List<String> ids) {
            this.mEvidenceFileIds = ids;
        }

        public List<String> getEvidenceFileIds() {
            return mEvidenceFileIds;
        }
    }
    /**点击节点ID 和本月文件区分开来**/
    public static class LoadFileIdsEvent{

    }


    /**
     * surfaceView 创建完成 播放视频
     */
    public static class SurfaceCreated {
        /**
         * The channel number is stored without a range check; negative or out-of-range values are
         * left for the receiver to reject.
         */
        private final int channel;

        public SurfaceCreated(int channel) {
            this.channel = channel;
        }

        public int getChannel() {
            return channel;
        }
    }
    /**报警中心用户首次进入**/
    public static class AlarmCenterEvent{

        private final boolean centerStatus;

        public AlarmCenterEvent(boolean status) {

            centerStatus = status;
        }

        public boolean isCenterStatus() {
            return centerStatus;
        }
    }

    /**
     *隐藏Video Dialog， 不出现loading界面
     */
    public static class HideVideoDialog {

    }

    /**
     *显示Video Dialog 出现loading界面
     */
    public static class ShowVideoDialog {

    }


    /**
     *隐藏MainActivity Dialog， 不出现loading界面
     */
    public static class HideMainDialog {

    }


    /**
     * 显示MainActivity Dialog 出现loading界面
     */
    public static class ShowMainDialog {

    }

    /**
     * 登录成功
     */
    public static class LoginSuccess {

    }

    /**
     * 隐藏登录的Dialog
     */
    public static class HideLoginDialog{

    }

    /**
     * 显示登录的Dialog
     */
    public static class ShowLoginDialog{

    }

    /**
     * 取消注册相应的Event
     */
    public static class UnRegisterIOListener {

    }

    /**
     * 注册相应的Event
     */
    public static class RegisterIOListener {

    }

    /**
     * 同意用户协议
     */
    public static class AgreedUserAgreement {

    }


    /**
     * 后台解析树状列表返回刷新RecycleView通知
     */
    public static class ParseTreeInfoTaskCompleted {
        /**
         * Shares the caller's node list by reference; the receiver gets the same list object the
         * sender passed in.
         */
        private final List<Node> treeDatasList;

        public List<Node> getTreeDatasList() {
            return treeDatasList;
        }

        public ParseTreeInfoTaskCompleted(List<Node> treeDataList) {
            this.treeDatasList = treeDataList;
        }
    }

    /**
     * 消失覆盖层
     */
    public static class DismissMarker {

    }

    /**
     * 刷新Drawer状态
     */
    public static class NoticeRefreshEvent {

        /**
         * An int code whose values are defined only by the code that posts and handles this event;
         * nothing here restricts its range.
         */
        private final int type;

        public NoticeRefreshEvent(int type) {

            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 删除历史登录
     */
    public static class LoginEvent {

        /**
         * All three values are stored unchecked; position is a plain int and serverEntity may be
         * null, so a receiver that indexes a list with position must bound it itself.
         */
        private final int position;
        private final int type;
        private final ServerEntity serverEntity;

        public LoginEvent(int position, int type, ServerEntity serverEntity) {

            this.position = position;
            this.type = type;
            this.serverEntity = serverEntity;
        }

        public int getType() {
            return type;
        }

        public ServerEntity getServerEntity() {
            return serverEntity;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * 登录状态
     */
    public static class LoginStatus {

    }

    public static class AutoClosePreVideo {

    }

    /**
     * 获取车辆树数据
     */
    public static class GetVehicleTree {
        /**
         * Holds the group list by reference, unchanged; an empty or null list is passed through as
         * given.
         */
        private final List<OSIGroupInfo> osiGroupInfos;

        public GetVehicleTree(List<OSIGroupInfo> OSIGroupInfos) {

            this.osiGroupInfos = OSIGroupInfos;
        }

        public List<OSIGroupInfo> getOsiGroupInfos() {
            return osiGroupInfos;
        }
    }

    /**
     * 处理登录状态
     */
    public static class DealLoginStatus {

        /**
         * Carries a raw error code; mapping codes to messages or actions is left to whoever
         * receives the event.
         */
        private final int errorCode;

        public DealLoginStatus(int errorCode) {

            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

    }

    /**
     * 登录超时
     */
    public static class LoginTimeOutEvent {


    }

    /**
     * 进行警示灯闪烁
     */
    public static class RefreshAlarmStatus {

        /**
         * Keeps the caller's set itself: the set has already collapsed any duplicate keys, but
         * later edits to it still show through getAlarmSet.
         */
        private final Set<String> alarmSet;

        public RefreshAlarmStatus(Set<String> alarmSet) {
            this.alarmSet = alarmSet;
        }

        public Set<String> getAlarmSet() {
            return alarmSet;
        }
    }
    /**
     * 解锁Drawer开关
     */
    public static class UnLockDrawer {

    }


    /**
     * 锁定Drawer开关
     */
    public static class LockDrawer {

    }


    /**
     * 显示隐藏MenuOption
     */
    public static class ToggleMenuEvent {

        /**
         * The true initializer is always overwritten by the only constructor, so it is never
         * observed; the field is not final, yet with no setter it still cannot change after
         * construction.
         */
        private boolean isShowCheckbox = true;

        public ToggleMenuEvent(boolean isShowCheckbox) { this.isShowCheckbox = isShowCheckbox; }

        public boolean isShowCheckbox() {
            return isShowCheckbox;
        }
    }
    /**报警消息触发的事件，以列表方式显示最新的报警信息*/
    public static class AlarmListEvent {

        private final String alarmStr;

        public AlarmListEvent(String alarmStr) {
            this.alarmStr = alarmStr;
        }

        public String getAlarmStr() {
            return alarmStr;
        }
    }

    /**
     * 普通的通知通道
     */
    public static class NoticeChannelMsg {

        /**
         * A long, the same width as OSIDeviceInfo.visibleChannel, stored exactly as given; no
         * masking or shifting is applied here.
         */
        private final long visibleBits;

        public long getVisibleBits() {
            return visibleBits;
        }

        public NoticeChannelMsg(long bits) {
            this.visibleBits = bits;
        }
    }


    /**
     * 播放轨迹
     */
    public static class PlayTrack {

        /**
         * Pairs the point list with its evidence detail in one message; both are stored by
         * reference and either may be null.
         */
        private final List<RMGPSPoint> rmgpsPoints;
        private final EvidenceDetail evidenceDetail;

        public PlayTrack(List<RMGPSPoint> rmgpsPoints, EvidenceDetail evidenceDetail) {

            this.rmgpsPoints = rmgpsPoints;
            this.evidenceDetail = evidenceDetail;
        }

        public List<RMGPSPoint> getRmgpsPoints() {
            return rmgpsPoints;
        }

        public EvidenceDetail getEvidenceDetail() {
            return evidenceDetail;
        }

    }

    /**
     * 停放播放轨迹更新状态
     */
    public static class UpdatePauseStatus {

        private final boolean isPause;
        public UpdatePauseStatus(boolean isPause) { this.isPause = isPause; }
        public boolean isPause() { return isPause; }

    }

    /**
     * 是否点亮轨迹
     */
    public static class UpdatePointStatus {

        private final boolean isShow;
        public UpdatePointStatus(boolean isShow) { this.isShow = isShow; }
        public boolean isShow() { return isShow; }

    }

    public static  class UpdateVideoViewStatus {

    }

    public static class UpdateVideoStatus {
    }


    public static class OpenStoragePermission {

    }


    public static class OpenTalkPermission {

    }

    /**
     * 新版事件回调
     */
    public static class AlarmGpsInfo {

        /**
         * Map keyed by String, held by reference; the receiver reads the same map the sender
         * filled.
         */
        private final Map<String, OSIAlarmInfo> alarmInfoMap;

        public AlarmGpsInfo(Map<String, OSIAlarmInfo> alarmInfoMap) {
            this.alarmInfoMap = alarmInfoMap;
        }

        public Map<String, OSIAlarmInfo> getAlarmInfoMap() {
            return alarmInfoMap;
        }
    }

    public static class NormalGpsInfo {

        /**
         * Same pattern as AlarmGpsInfo but with OSIGPSInfo values; the field name says HashMap
         * while the declared type accepts any Map.
         */
        private final Map<String, OSIGPSInfo> osigpsInfoHashMap;

        public NormalGpsInfo(Map<String, OSIGPSInfo> osigpsInfoHashMap) {
            this.osigpsInfoHashMap = osigpsInfoHashMap;
        }

        public Map<String, OSIGPSInfo> getOsigpsInfoHashMap() {
            return osigpsInfoHashMap;
        }
    }

    public static class GpsInfoByVideo {

        private final RMGPSData rmgpsData;

        public GpsInfoByVideo(RMGPSData rmgpsData) {
            this.rmgpsData = rmgpsData;
        }

        public RMGPSData getRmgpsData() {
            return rmgpsData;
        }
    }

    public static class PowerOption {

    }


    public static class AlarmOption {

        private final boolean isHasAlarm;
        public AlarmOption(boolean hasAlarm) {
            this.isHasAlarm = hasAlarm;
        }
        public boolean isHasAlarm() {
            return isHasAlarm;
        }
    }

    public static class AlarmJump {

    }

    public static class ExitSystem {
        private final boolean isAutoLogout;

        public ExitSystem(boolean isAutoLogout) {
            this.isAutoLogout = isAutoLogout;
        }

        public boolean isAutoLogout() {
            return isAutoLogout;
        }
    }

    public static class videoControlCompleted {

    }

    public static class SearchEvidence {
        /**
         * SearchEvidence, SearchMonthByDevice and SearchMonthByServer carry the identical payload,
         * so the class the sender picks is the only thing that tells receivers the three apart.
         */
        private final ConnectedCarInfoEntity carInfoEntity;

        public SearchEvidence(ConnectedCarInfoEntity carInfoEntity) {
            this.carInfoEntity = carInfoEntity;
        }

        public ConnectedCarInfoEntity getCarInfoEntity() {
            return carInfoEntity;
        }
    }

    public static class SearchMonthByDevice {
        private final ConnectedCarInfoEntity carInfoEntity;

        public SearchMonthByDevice(ConnectedCarInfoEntity carInfoEntity) {
            this.carInfoEntity = carInfoEntity;
        }

        public ConnectedCarInfoEntity getCarInfoEntity() {
            return carInfoEntity;
        }
    }

    public static class SearchMonthByServer {
        private final ConnectedCarInfoEntity carInfoEntity;

        public SearchMonthByServer(ConnectedCarInfoEntity entity) {
            this.carInfoEntity = entity;
        }

        public ConnectedCarInfoEntity getCarInfoEntity() {
            return carInfoEntity;
        }
    }

    /**树形列表数据已更新（车辆列表适配器）*/
    public static class UpdateTreeDatasEvent {
        /**
         * Written fully qualified because the single-type import of the tree-view Node takes
         * precedence over this same-package Node for the simple name.
         */
        private final List<com.symetia.ceibaii.entity.Node> nodes;

        public UpdateTreeDatasEvent(List<com.symetia.ceibaii.entity.Node> nodes) {
            this.nodes = nodes;
        }
    }

}
