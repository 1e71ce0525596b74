/*
 * Models one row of a vehicle tree, either a fleet group or a vehicle. Each node holds identity,
 * device connection settings, alarm and online status, and display state such as checked,
 * expanded, icon and logo. Nodes link upward through parent and downward through a children list.
 * Depth is worked out by walking the parent chain, not read from the level field. Collapsing a
 * node collapses every descendant, while expanding touches only that node, and deepCopy clones
 * through Java serialization.
 */
package com.symetia.treeview.entity;

import com.symetia.baselibary.AlarmState;
import com.symetia.baselibary.utils.LogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Node implements Cloneable, Serializable {
    private static final String TAG = "Node";
    /**
     * isLeaf and CarListTreeAdapter's text colour both compare groupId with this value, so a node
     * counts as a vehicle row only when it carries exactly -1.
     */
    public static final int VEHICLE_GROUPID = -1;//车辆节点的组ID

    /**
     * Values for type: the vehicle constructor always stores VEHICLE, while the general
     * constructor stores whatever it is given.
     */
    public static final int CARGROUP = 0;//车队
    public static final int VEHICLE = 1;//车


    //基本属性
    private String id;
    private final int groupId;
    /**
     * Stored and printed only; nothing in this class ties it to the parent reference, which
     * isRoot, getLevel and isParentExpand use instead.
     */
    private int parentId = 0;
    private String name;
    private final String carLicence;
    private int carLicenceLastIndex;//车牌最后一位的索引

    //车辆属性和状态
    private int channelCount;
    private String deviceUserName;
    private String devicePassword;
    private int linkType;//连接方式
    private String transmitIp;//转发ip
    private int transmitPort;//转发端口
    private boolean isChecked = false;//是否选中
    private int olState = 0;//在线状态
    private AlarmState alarmState = AlarmState.NORMAL;
    private int logo = -1;//图标
    private long alarmTimeMillis;//报警时间
    /**
     * Written by setLevel and shown by toString, but getLevel ignores it.
     */
    private int level;
    private boolean isExpand = false;
    private int icon;
    /**
     * A copy-on-write list lets setExpand iterate over a snapshot while children are added or
     * removed; setChildren may swap in a list of any type.
     */
    private List<Node> children = new CopyOnWriteArrayList<>();
    private Node parent;
    private long visibleChannels;//可视通道
    private int vehicleId;//车辆Id

    private final int type;//设备类型
    private boolean isRefreshGps = false;

    /**
     * Fields not passed here keep their defaults: id and device strings null, counts and port 0,
     * logo -1, alarmState NORMAL.
     */
    public Node(int groupId, int parentId, String name, String carLicence, int type) {
        this.groupId = groupId;
        this.parentId = parentId;
        this.name = name;
        this.carLicence = carLicence;
        this.type = type;
    }

    /**
     * Vehicle constructor: type is always set to VEHICLE here.
     */
    public Node(String id, int groupId, int parentId, String name, String carLicence, int channelCount, String deviceUserName, String devicePassword, int linkType, String transmitIp, int transmitPort, long visibleChannels, int vehicleId) {
        this.channelCount = channelCount;
        this.linkType = linkType;
        this.id = id;
        this.groupId = groupId;
        this.parentId = parentId;
        this.name = name;
        this.carLicence = carLicence;
        this.deviceUserName = deviceUserName;
        this.devicePassword = devicePassword;
        this.transmitIp = transmitIp;
        this.transmitPort = transmitPort;
        this.visibleChannels = visibleChannels;
        this.vehicleId = vehicleId;
        // The final type is fixed to VEHICLE here, whatever kind of node the caller builds.
        type = VEHICLE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCarLicence() {
        return carLicence;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public String getDeviceUserName() {
        return deviceUserName;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getTransmitIp() {
        return transmitIp;
    }

    public int getTransmitPort() {
        return transmitPort;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getOlState() {
        return olState;
    }

    public void setOlState(int olState) {
        this.olState = olState;
    }

    public AlarmState getAlarmState() {
        return alarmState;
    }

    public void setAlarmState(AlarmState alarmState) {
        this.alarmState = alarmState;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public long getVisibleChannels() {
        return visibleChannels;
    }

    public long getAlarmTimeMillis() {
        return alarmTimeMillis;
    }

    public void setAlarmTimeMillis(long alarmTimeMillis) {
        this.alarmTimeMillis = alarmTimeMillis;
    }

    /**
     * Counts ancestors recursively, one call per level: a root returns 0, its child 1 and a
     * grandchild 2.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Expanding changes only this node, but collapsing recurses through all descendants, so a
     * fleet that is collapsed and then expanded again shows its sub-groups closed.
     */
    public void setExpand(boolean expand) {
        isExpand = expand;
        if (!isExpand) {
            for (Node node : children) {
                node.setExpand(isExpand);
            }
        }
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public void setChildren(List<Node> children) {
        this.children = children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * Both tests are needed: an empty group is still not a leaf, and a node with groupId -1 stops
     * being a leaf once it has children.
     */
    public boolean isLeaf() {
        return children.isEmpty() && groupId == VEHICLE_GROUPID;
    }


    /**
     * A root has no parent that could be expanded, so it reports false.
     */
    public boolean isParentExpand() {
        if (parent == null)
            return false;
        return parent.isExpand();
    }

    public void setCarLicenceLastIndex(int carLicenceLastIndex) {
        this.carLicenceLastIndex = carLicenceLastIndex;
    }

    public int getCarLicenceLastIndex() {
        return carLicenceLastIndex;
    }

    /**
     * Prints the stored fields but not parent or children, so it never recurses into the tree; the
     * level shown is the stored field, not getLevel().
     */
    @Override
    public String toString() {
        return "Node{" +
                "id='" + id + '\'' +
                ", groupId=" + groupId +
                ", parentId=" + parentId +
                ", name='" + name + '\'' +
                ", carLicence='" + carLicence + '\'' +
                ", carLicenceLastIndex=" + carLicenceLastIndex +
                ", channelCount=" + channelCount +
                ", deviceUserName='" + deviceUserName + '\'' +
                ", devicePassword='" + devicePassword + '\'' +
                ", linkType=" + linkType +
                ", transmitIp='" + transmitIp + '\'' +
                ", transmitPort=" + transmitPort +
                ", isChecked=" + isChecked +
                ", olState=" + olState +
                ", alarmState=" + alarmState +
                ", logo=" + logo +
                ", alarmTimeMillis=" + alarmTimeMillis +
                ", level=" + level +
                ", isExpand=" + isExpand +
                ", icon=" + icon +
                ", visibleChannels=" + visibleChannels +
                ", vehicleId=" + vehicleId +
                ", type=" + type +
                ", isRefreshGps=" + isRefreshGps +
                '}';
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public int getType() {
        return type;
    }

    public boolean isRefreshGps() {
        return isRefreshGps;
    }

    public void setRefreshGps(boolean refreshGps) {
        isRefreshGps = refreshGps;
    }

    /**
     * Serialization follows every field reference, so the copy includes children and, through
     * parent, the ancestors and their other children; copying one leaf yields a detached clone of
     * its whole tree.
     */
    public Node deepCopy() {
        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            // Throws an IOException if any reachable object is not serializable, which lands in
            // the catch below.
            out.writeObject(this);

            // Make an input stream from the byte array and read
            // a copy of the object back in.
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream in = new ObjectInputStream(bis);
            return (Node) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LogManager.e(TAG, "deepCopy err == " + e.getLocalizedMessage());
        }
        // Reached only after a failure has been logged, so callers get null instead of a copy.
        return null;
    }
}
