/*
 * Keeps the current user's feature permissions as a process-wide singleton of boolean flags. Most
 * flags start true, while the evidence, data-center and playback flags start from VersionManager's
 * showFourTab() when the instance is built. Setters store a flag as given, but several getters
 * also AND it with a VersionManager tab check at call time, so a granted permission can still read
 * false. recycle or setInstance(null) drops the instance, so the next getInstance starts over with
 * defaults.
 */
package com.symetia.ceibaii.common;

import com.symetia.ceibaii.version.VersionManager;

public class UserPower {
    private static UserPower instance;

    private boolean isRealTimeVideo = true; //实时视频
    private boolean isMainSubStreamSwitch = true; //主子码流切换
    private boolean isCapturePicture = true; //抓拍
    private boolean isCheckAlarm = true; //查看报警
    private boolean isHandleAlarm = true; //处理报警
    private boolean isSendMsg = true; //给设备发送消息
    /**
     * These initializers run when getInstance first builds the object, so they reflect
     * VersionManager's state at that moment, not later changes.
     */
    private boolean isCheckEvidenceCenter = VersionManager.INSTANCE.getTab().showFourTab(); //查看证据中心

    private boolean isEvidencePlayBack = VersionManager.INSTANCE.getTab().showFourTab(); //证据回放&下载

    private boolean isDevicePlay = VersionManager.INSTANCE.getTab().showFourTab(); //远程回放
    private boolean isServerPlay = VersionManager.INSTANCE.getTab().showFourTab(); //服务器回放
    private boolean isTalk = true;//对讲

    private boolean isAutoClose = true; //自动关闭弹窗

    private boolean isHasDataCenter = VersionManager.INSTANCE.getTab().showFourTab(); //是否有权限查看证据中心

    private boolean isCloseMosaic = true;//关闭远程回放下载蒙太奇

    /**
     * Creates the instance lazily without locking; the first call builds it with default flags.
     */
    public static UserPower getInstance() {
        if (instance == null) {
            instance = new UserPower();
        }
        return instance;
    }

    private UserPower() {}

    public void setRealTimeVideo(boolean realTimeVideo) {
        isRealTimeVideo = realTimeVideo;
    }

    public boolean isRealTimeVideo() {
        return isRealTimeVideo;
    }

    public void setMainSubStreamSwitch(boolean mainSubStreamSwitch) {
        isMainSubStreamSwitch = mainSubStreamSwitch;
    }

    public boolean isMainSubStreamSwitch() {
        return isMainSubStreamSwitch;
    }

    public void setCapturePicture(boolean capturePicture) {
        isCapturePicture = capturePicture;
    }

    public boolean isCapturePicture() {
        return isCapturePicture;
    }

    public void setCheckAlarm(boolean checkAlarm) {
        isCheckAlarm = checkAlarm;
    }

    public boolean isCheckAlarm() {
        return isCheckAlarm;
    }

    public void setHandleAlarm(boolean handleAlarm) {
        isHandleAlarm = handleAlarm;
    }

    public boolean isHandleAlarm() {
        return isHandleAlarm;
    }

    public void setSendMsg(boolean sendMsg) {
        isSendMsg = sendMsg;
    }

    public boolean isSendMsg() {
        // Example: after setSendMsg(true), this still returns false while showText() is false.
        // isCheckEvidenceCenter, isDevicePlay, isServerPlay and isTalk combine their flags in the
        // same way.
        return isSendMsg && VersionManager.INSTANCE.getTab().showText();
    }

    public void setCheckEvidenceCenter(boolean checkEvidenceCenter) {
        isCheckEvidenceCenter = checkEvidenceCenter;
    }

    public boolean isCheckEvidenceCenter() {
        return isCheckEvidenceCenter && VersionManager.INSTANCE.getTab().showEvidencePlay();
    }

    public void setEvidencePlayBack(boolean evidencePlayBack) {
        isEvidencePlayBack = evidencePlayBack;
    }

    public boolean isEvidencePlayBack() {
        return isEvidencePlayBack;
    }

    /**
     * Replaces the shared instance outright, so flags set on the old one are no longer seen
     * through getInstance.
     */
    public static void setInstance(UserPower instance) {
        UserPower.instance = instance;
    }

    public boolean isDevicePlay() {
        return isDevicePlay && VersionManager.INSTANCE.getTab().showDevicePlay();
    }

    public void setDevicePlay(boolean devicePlay) {
        isDevicePlay = devicePlay;
    }

    public boolean isServerPlay() {
        return isServerPlay && VersionManager.INSTANCE.getTab().showServerPlay();
    }

    public void setServerPlay(boolean serverPlay) {
        isServerPlay = serverPlay;
    }

    public boolean isTalk() {
        return isTalk && VersionManager.INSTANCE.getTab().showTalk();
    }

    public void setTalk(boolean talk) {
        isTalk = talk;
    }

    public boolean isAutoClose() {
        return isAutoClose;
    }

    public void setAutoClose(boolean autoClose) {
        isAutoClose = autoClose;
    }

    public boolean isHasDataCenter() {
        return isHasDataCenter;
    }

    public void setHasDataCenter(boolean hasDataCenter) {
        isHasDataCenter = hasDataCenter;
    }

    public boolean isCloseMosaic() {
        return isCloseMosaic;
    }

    public void setCloseMosaic(boolean closeMosaic) {
        isCloseMosaic = closeMosaic;
    }

    /**
     * Clears the static reference even though it is called on an instance. Callers still holding
     * this object keep reading its old flags.
     */
    public void recycle() {
        instance = null;
    }
}
