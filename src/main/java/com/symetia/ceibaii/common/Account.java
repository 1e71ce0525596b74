/*
 * Holds one device's channel layout (name, channel count, several channel bitmasks, the current
 * channel and the frame type) and implements Parcelable so it can be passed through an Android
 * Parcel. The private Parcel constructor reads fields in the same order writeToParcel writes them,
 * and CREATOR is how the framework reaches that constructor. Every field is fixed after
 * construction except curChannel, which setCurChannel can change.
 */
package com.symetia.ceibaii.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账号
 */

public class Account implements android.os.Parcelable {

    /**
     * The write and read order below (devName, channelCount, showChannel, curChannel, frameType,
     * visibleChannel, realShowChannel) must stay identical.
     */
    private final String devName;
    private final int channelCount; //设备的通道数
    private final long showChannel; //在界面上显示的通道bitMask
    private int curChannel; //当前显示的通道，不含屏蔽和禁用的，并且一个时刻最多只有一个
    private final long visibleChannel; //视频通道bitMask：屏蔽和禁用的通道不包含在内
    private final int frameType; //0-单画面，1-多画面
    private int realShowChannel; //在界面上显示的实际的通道bitMask，一个通道对应一位

    /**
     * Parameter order differs from field order: realShowChannel comes third, before showChannel,
     * and frameType comes last, so callers must follow this signature rather than the field list.
     */
    public Account(String devName, int channelCount, int realShowChannel, long showChannel, int curChannel, long visibleChannel, int frameType) {
        this.devName = devName;
        this.channelCount = channelCount;
        this.realShowChannel = realShowChannel;
        this.showChannel = showChannel;
        this.curChannel = curChannel;
        this.visibleChannel = visibleChannel;
        this.frameType = frameType;
    }

    /**
     * Reachable only through CREATOR. Each read must use the same type as its matching write,
     * since a readInt where writeLong was used would shift every later field.
     */
    private Account(Parcel parcel) { //解析数据
        this.devName = parcel.readString();
        this.channelCount = parcel.readInt();
        this.showChannel = parcel.readLong();
        this.curChannel = parcel.readInt();
        this.frameType = parcel.readInt();
        this.visibleChannel = parcel.readLong();
        this.realShowChannel = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) { //封装数据
        parcel.writeString(this.devName);
        parcel.writeInt(this.channelCount);
        parcel.writeLong(this.showChannel);
        parcel.writeInt(this.curChannel);
        parcel.writeInt(this.frameType);
        parcel.writeLong(this.visibleChannel);
        parcel.writeInt(this.realShowChannel);
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild Account objects. newArray
     * only allocates a typed array whose slots are null.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {

        public Account createFromParcel(Parcel p) {
            return new Account(p);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public String getDevName() {
        return devName;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public long getShowChannel() {
        return showChannel;
    }

    public int getCurChannel() {
        return curChannel;
    }

    /**
     * The only field with a setter, and any new value is carried into a later writeToParcel.
     */
    public void setCurChannel(int curChannel) {
        this.curChannel = curChannel;
    }

    public int getFrameType() {
        return frameType;
    }

    public long getVisibleChannel() {
        return visibleChannel;
    }

    /**
     * Zero says the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getRealShowChannel() {
        return realShowChannel;
    }

    @Override
    public String toString() {
        return "Account{" +
                "devName='" + devName + '\'' +
                ", channelCount=" + channelCount +
                ", showChannel=" + showChannel +
                ", curChannel=" + curChannel +
                ", visibleChannel=" + visibleChannel +
                ", frameType=" + frameType +
                ", realShowChannel=" + realShowChannel +
                '}';
    }
}
