/*
 * Collects what the app needs to reach one connected vehicle: host identity, channel layout,
 * server addresses and credentials, playback time range, file selections and event data. It is a
 * plain holder of getters and setters with no logic, and it is Serializable so it can travel
 * between screens. The two id lists are CopyOnWriteArrayList, so they can be read while another
 * thread adds to them. getSelfOrChildrenIdList returns the live list, so callers fill it in place.
 */
package com.symetia.ceibaii.entity;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 连接车实时视频 与 GPS 设备信息实体类
 */
public class ConnectedCarInfoEntity implements Serializable {
    private int vehicleId;//车辆ID
    private String id;//主机ID
    private int channel;//通道号
    private String name;//主机名称
    private int channelCount;//通道总数
    /**
     * Stored and returned exactly as given; nothing here checks it against channelCount.
     */
    private long visibleChannels;//可见通道
    private int transmitPort;//音视频请求端口
    /**
     * Exposed only through setSelectedChannelBits and getSelectedChannelBits, with no validation
     * of the value.
     */
    private long selectedChannel;//选择的通道
    private int linkType;//连接模式
    private String startTime;//回放开始时间
    private String endTime;//回放结束时间
    private String userName;//服务的用户名
    private String passWord;//服务的密码
    private String transmitIp;//远程监控IP
    private boolean isExistGps;//是否存在gps
    private boolean isExistVideo;//是否存在视频
    /**
     * Declared final with no setter, so the same list lasts for the entity's whole life and
     * changes happen through the getter.
     */
    private final List<String> selfOrChildrenIdList = new CopyOnWriteArrayList<>();
    private int playbackPort;

    /**
     * The setter stores the caller's array reference and the getter returns it, so changes made on
     * either side are shared.
     */
    private VideoFileInfo[] remoteFileInfos;

    //事件信息
    private String mEvidenceId;
    private String mEvidenceTime;
    private String msgIp;  //报警推送信息IP
    private int msgPort; //报警推送信息端口
    private int loginErrorCode;   //登录失败错误码
    /**
     * setPlayBackItem stores any int without checking it against the two values documented here.
     */
    private int mPlayBackItem = 0; //回放选项卡 0为录像回放 1为事件回放 默认为0
    private int olState = 0;
    /**
     * Unlike selfOrChildrenIdList, this list can be replaced by setFileIdList, which keeps the
     * caller's list as is. After that call it is copy-on-write only if the caller passed such a
     * list.
     */
    private List<String> mFileIdList = new CopyOnWriteArrayList<>();//选择回放监控的录像文件ID列表

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setVisibleChannels(long visibleChannels) {
        this.visibleChannels = visibleChannels;
    }

    public long getVisibleChannels() {
        return visibleChannels;
    }

    public int getTransmitPort() {
        return transmitPort;
    }

    public void setTransmitPort(int transmitPort) {
        this.transmitPort = transmitPort;
    }

    public void setSelectedChannelBits(long selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    public long getSelectedChannelBits() {
        return selectedChannel;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setTransmitIp(String transmitIp) {
        this.transmitIp = transmitIp;
    }

    public String getTransmitIp() {
        return transmitIp;
    }

    public void setExistGps(boolean existGps) {
        this.isExistGps = existGps;
    }

    public boolean isExistGps() {
        return isExistGps;
    }

    public void setExistVideo(boolean existVideo) {
        this.isExistVideo = existVideo;
    }

    public boolean isExistVideo() {
        return isExistVideo;
    }

    public List<String> getSelfOrChildrenIdList() {
        return selfOrChildrenIdList;
    }

    public void setPlaybackPort(int playbackPort) {
        this.playbackPort = playbackPort;
    }

    public int getPlaybackPort() {
        return playbackPort;
    }

    public VideoFileInfo[] getRemoteFileInfos() {
        return remoteFileInfos;
    }

    public void setRemoteFileInfos(VideoFileInfo[] remoteFileInfos) {
        this.remoteFileInfos = remoteFileInfos;
    }

    public void setEvidenceId(String mEvidenceId) {
        this.mEvidenceId = mEvidenceId;
    }

    public String getEvidenceId() {
        return mEvidenceId;
    }

    public void setEvidenceTime(String mEvidenceTime) {
        this.mEvidenceTime = mEvidenceTime;
    }

    public String getEvidenceTime() {
        return mEvidenceTime;
    }

    @Override
    public String toString() {
        // Covers the connection fields only. vehicleId, channel, the existence flags,
        // playbackPort, the message server, the event fields and both lists are left out.
        return "ConnectedCarInfoEntity{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", channelCount=" + channelCount +
                ", visibleChannels=" + visibleChannels +
                ", transmitPort=" + transmitPort +
                ", selectedChannel=" + selectedChannel +
                ", linkType=" + linkType +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", userName='" + userName + '\'' +
                ", passWord='" + passWord + '\'' +
                '}';
    }

    public void setOlState(int olState) {
        this.olState = olState;
    }

    public int getOlState() {
        return olState;
    }

    public List<String> getFileIdList() {
        return mFileIdList;
    }

    public void setFileIdList(List<String> fileIdList) {
        mFileIdList = fileIdList;
    }

    public String getMsgIp() {
        return msgIp;
    }

    public void setMsgIp(String msgIp) {
        this.msgIp = msgIp;
    }

    public int getMsgPort() {
        return msgPort;
    }

    public void setMsgPort(int msgPort) {
        this.msgPort = msgPort;
    }

    public int getLoginErrorCode() {
        return loginErrorCode;
    }

    public void setLoginErrorCode(int loginErrorCode) {
        this.loginErrorCode = loginErrorCode;
    }

    public int getPlayBackItem() {
        return mPlayBackItem;
    }

    public void setPlayBackItem(int playBackItem) {
        mPlayBackItem = playBackItem;
    }
}
