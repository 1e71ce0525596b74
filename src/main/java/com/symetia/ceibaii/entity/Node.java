/*
 * Describes one entry of the vehicle tree, either a group or a vehicle. Each entry holds its tree
 * links and display state such as checked, expanded, online and alarm state, and for vehicles the
 * device's login and stream addresses. Callers link parent and children themselves. Depth is then
 * derived from the parent chain, collapsing a node collapses its whole subtree, and deepCopy
 * duplicates the node and everything it links to by Java serialization.
 */
package com.symetia.ceibaii.entity;

import com.symetia.ceibaii.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @desc :数树结构对象
 * 1、编写Node类，描述树型结点、包含必要数据结构、添加基本方法
 * 2、根据数据集合，生成树状结构
 * 3、对树型结构进行遍历、过滤对应数据、并添加到排好序的集合
 */
public class Node implements Cloneable, Serializable{
    public static final int VEHICLE_GROUPID = -1;//实时状态车辆的 groudId
    private static final String TAG = "Node";
    /**
     * Values for type: VEHICLE marks a vehicle, CARGROUP a group.
     */
    public static final int VEHICLE = 1; //当为车辆时
    public static final int CARGROUP = 0;//当为组时
    /**
     * Upward link read by getLevel, isRoot and isParentExpand; neither constructor sets it, so
     * setParent must be called when linking a node under a group.
     */
    private Node parent;

    private int groupId;
    /**
     * Parent group id as supplied; it is not kept in step with the parent reference.
     */
    private int parentId = 0;
    private String id;
    private String name;
    private int level;
    private boolean isChecked = false;
    private int olState = 0;
    private int alarmState = 0;
    private int logo = -1;

    public long getAlarmTimeMillis() {
        return alarmTimeMillis;
    }

    public void setAlarmTimeMillis(long alarmTimeMillis) {
        this.alarmTimeMillis = alarmTimeMillis;
    }

    private long alarmTimeMillis;
    /**
     * Starts false, so a new node shows collapsed.
     */
    private boolean isExpand = false;
    private int icon;
    /**
     * CopyOnWriteArrayList lets setExpand iterate while another thread adds or removes children,
     * each loop seeing a snapshot; setChildren can swap in a list without this behaviour.
     */
    private List<Node> children = new CopyOnWriteArrayList<>();
    private String carLicence;  //车牌号码，为实时状态的添此变量
    private int carLicenceLastIndex;

    public void setVisibleChannels(int visibleChannels) {
        this.visibleChannels = visibleChannels;
    }

    private int visibleChannels; //实时状态车辆的可见通道数


    private int channelCount ; //通道数量（连接服务器的时候返回）
    private String deviceUserName; //设备账号
    private String devicePassword; //设备密码
    private String deviceType;//设备类型
    private int linkType;//链接类型 1:代表本端主动，0:代表对端主动
    private String registerIp;//设备注册ip
    private String transmitIp;//视频流传输服务器ip
    private int	registerPort;//设备注册端口
    private int	transmitPort;//视频流传输服务器端口
    private int	vehicleId;//车辆id

    // 层级由父节点链计算得出
    public int getLevel() {
        if (parent == null) {
            return 0;
        } else {
            // A root gives 0, its child 1 and a grandchild 2; each call walks the whole chain up
            // to the root.
            return parent.getLevel() + 1;
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Type should be VEHICLE or CARGROUP. The value is stored unchecked.
     */
    public Node(int groupId, int parentId, String name, String carLicence,int type) {
        this.groupId = groupId;
        this.parentId = parentId;
        this.name = name;
        this.carLicence = carLicence;
        this.type = type;
    }

    /**
     * Builds a vehicle node: type is fixed to VEHICLE while groupId still comes from the caller,
     * so isLeaf holds only when -1 is passed.
     */
    public Node(String id, int groupId, int parentId, String name, String carLicence,int channelCount,String deviceUserName,
                String devicePassword,String deviceType,int linkType,String registerIp,int registerPort,
                String transmitIp,int transmitPort,int visibleChannels, int vehicleId) {
        this.id = id;
        this.groupId = groupId;
        this.parentId = parentId;
        this.name = name;
        this.carLicence = carLicence;

        this.channelCount = channelCount;
        this.deviceUserName = deviceUserName;
        this.devicePassword = devicePassword;
        this.deviceType = deviceType;
        this.linkType = linkType;
        this.registerIp = registerIp;
        this.registerPort = registerPort;
        this.transmitIp = transmitIp;
        this.transmitPort = transmitPort;
        this.visibleChannels = visibleChannels;
        this.type =1;
        this.vehicleId = vehicleId;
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

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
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

    public void setCarLicence(String carLicence) {
        this.carLicence = carLicence;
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

    public void setDeviceUserName(String deviceUserName) {
        this.deviceUserName = deviceUserName;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getRegisterIp() {
        return registerIp;
    }

    public void setRegisterIp(String registerIp) {
        this.registerIp = registerIp;
    }

    public int getRegisterPort() {
        return registerPort;
    }

    public void setRegisterPort(int registerPort) {
        this.registerPort = registerPort;
    }

    public String getTransmitIp() {
        return transmitIp;
    }

    public void setTransmitIp(String transmitIp) {
        this.transmitIp = transmitIp;
    }

    public int getTransmitPort() {
        return transmitPort;
    }

    public void setTransmitPort(int transmitPort) {
        this.transmitPort = transmitPort;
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

    public int getAlarmState() {
        return alarmState;
    }

    public void setAlarmState(int alarmState) {
        this.alarmState = alarmState;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public int getVisibleChannels() {
        return visibleChannels;
    }


    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
        // Only collapsing spreads downward; expanding leaves descendants as they are, so after a
        // collapse and re-expand, a group's subgroups show closed.
        if (!expand) {
            for (Node node : children) {
                node.setExpand(expand);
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

    /**
     * Does not add this node to the parent's children; both links must be set separately.
     */
    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    /**
     * The list must not be null, since isLeaf and setExpand read it.
     */
    public void setChildren(List<Node> children) {
        this.children = children;
    }

    public boolean isRoot() {
        // Based only on the parent reference, not on parentId.
        return parent == null;
    }

    /**
     * Needs both no children and groupId VEHICLE_GROUPID (-1); an empty group with another groupId
     * is not a leaf.
     */
    public boolean isLeaf() {
        return children.isEmpty() && groupId == VEHICLE_GROUPID;
    }

    public boolean isParentExpand() {
        // A root reports false, as if its parent were collapsed.
        if (parent == null)
            return false;
        return parent.isExpand();
    }

    public int getCarLicenceLastIndex() {
        return carLicenceLastIndex;
    }

    public void setCarLicenceLastIndex(int carLicenceLastIndex) {
        this.carLicenceLastIndex = carLicenceLastIndex;
    }

    @Override
    public String toString() {
        // Prints only id, name, licence and the two states; the device account fields are left
        // out.
        return "Node{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", carLicence='" + carLicence + '\'' +
                ", olState=" + olState +
                ", alarmState=" + alarmState +
                '}';
    }


    /**
     * Serializes this node and reads it back, so every object reachable from it is copied too: the
     * parent chain, sibling nodes through the parents' child lists, and all children. The result
     * is therefore a copy of the whole connected tree. The caller must cast it to Node, and stream
     * and class errors pass up as exceptions.
     */
    public Object deepCopy() throws Exception{
        LogUtils.INSTANCE.d(TAG,"deepCopy()");
        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream=new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(this);
        ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        ObjectInputStream objectInputStream=new ObjectInputStream(byteArrayInputStream);
        LogUtils.INSTANCE.d(TAG,"ois ="+objectInputStream);
        return objectInputStream.readObject();
    }

    private int type = CARGROUP;

    /**
     * vehicleId has no setter; only the second constructor fills it, otherwise it is 0.
     */
    public int getVehicleId() {
        return vehicleId;
    }

    public int getType() {
        return type;
    }
}
