/*
 * Derives per-device views from a shared vehicle tree node list: license names, online states,
 * device ids, channel counts and alarm times, plus connection entities for a device. Callers must
 * first store the list with setTreeNodeList. Until then, or after storing null, every list-based
 * query returns an empty collection or 0. Each query walks the list afresh, keeps only nodes whose
 * groupId is -1 and builds a new collection per call. The entity builders copy node fields into a
 * ConnectedCarInfoEntity and add channel bits and a playback port taken from the stored balance
 * server.
 */
package com.symetia.ceibaii.map.utils

import com.symetia.baselibary.AlarmState
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity
import com.symetia.ceibaii.tab.utils.ServerVersionUtil
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.SharedPreferencesUtil
import com.symetia.ceibaii.utils.VehicleTreeUtils
import com.symetia.ceibaii.version.VersionManager
import com.symetia.netdevice.devtype.STLinkType
import com.symetia.rmmapdemo.utils.StringUtil
import com.symetia.treeview.entity.Node
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class MapTabUtils private constructor(){

    /**
     * Read once when the instance is created, so a later change to this login setting is not seen
     * by the same instance.
     */
    val baiduMap: Boolean = VersionManager.login.showBaiduMap()

    /**
     * Shared source for the list-based queries below; it is replaced wholesale by setTreeNodeList
     * and never modified here.
     */
    private var treeNodeList: List<Node>? = null

    fun getTreeNodeList(): List<Node>?
    {
        return this.treeNodeList
    }

    fun setTreeNodeList(treeNodeList: List<Node>?)
    {
        this.treeNodeList = treeNodeList
    }

    val carLicenseMap: Map<String, String>
        get()
        {
            // A new map on each access, so callers get a snapshot; a later node with the same id
            // overwrites an earlier one.
            val licenseMap: MutableMap<String, String> = ConcurrentHashMap()
            treeNodeList?.let {
                // Nodes with an empty name are left out, so a device id can be missing from the
                // keys while still present in getTerIdList.
                it.forEach { node: Node ->
                    if (node.groupId == -1 && !StringUtil.isEmpty(
                            node.name
                        )
                    ) {
                        val key = node.id
                        val value = node.name
                        licenseMap[key] = value
                    }
                }
            }
            return licenseMap
        }

    fun getCarOLStatus(): Map<String, Int>
    {
        val olStatusMap: MutableMap<String, Int> = ConcurrentHashMap()
        treeNodeList?.listIterator()?.forEach { node: Node ->
            if (node.groupId == -1)
            {
                val key = node.id
                val value = node.olState
                olStatusMap[key] = value
            }
        }
        LogUtils.d(
            "setCarOLStatus",
            "olStatusMap size is " + olStatusMap.size
        )
        return olStatusMap
    }

    fun getTerIdList(): CopyOnWriteArrayList<String>
    {
        val devIdList = CopyOnWriteArrayList<String>()
        treeNodeList?.listIterator()?.forEach {
            if (it.groupId == -1)
            {
                devIdList.add(it.id)
            }
        }
        return devIdList
    }

    fun checkChannelCount(devId: String): Int
    {
        if (StringUtil.isEmpty(devId))
        {
            return 0
        }
        // The return inside the inline forEach leaves the whole function, giving the first
        // matching node's channelCount. An empty id, an unset list or no match gives 0.
        treeNodeList?.listIterator()?.forEach {
            if (it.groupId == -1 && devId == it.id)
            {
                return it.channelCount
            }
        }
        return 0
    }

    val carAlarmStatus: Map<String, Long>
        get()
        {
            val alarmStatusMap: MutableMap<String, Long> = HashMap()
            treeNodeList?.listIterator()?.forEach {
                // Only devices currently in ALARM appear, mapped to their alarmTimeMillis; other
                // devices are absent rather than mapped to 0.
                if (it.groupId == -1 && it.alarmState == AlarmState.ALARM) {
                    alarmStatusMap[it.id] = it.alarmTimeMillis
                }
            }
            return alarmStatusMap
        }

    fun node2ConnectedCarInfoEntity(node: Node): ConnectedCarInfoEntity
    {
        // The stored balance server is read on every call and is used only to pick the playback
        // port.
        val balanceServer = SharedPreferencesUtil.getInstance().balanceServer
        val connectedCarInfo = ConnectedCarInfoEntity()
        connectedCarInfo.id = node.id
        connectedCarInfo.name = node.name
        connectedCarInfo.channelCount = node.channelCount
        // -1 stands for no stored selection and is replaced by all channels set, so channelCount 4
        // gives 0b1111 = 15. The selection starts out equal to the visible set.
        connectedCarInfo.visibleChannels = if (node.visibleChannels == -1L) channels2Bits(node.channelCount) else node.visibleChannels
        connectedCarInfo.selectedChannelBits = connectedCarInfo.visibleChannels
        connectedCarInfo.transmitPort = (node.transmitPort)
        connectedCarInfo.transmitIp = node.transmitIp
        // A linkType of 0 falls back to the N9M link type; rebuildCarInfoEntityOfId copies the
        // value unchanged.
        connectedCarInfo.linkType = if (node.linkType == 0) STLinkType.LINK_N9M.value else node.linkType
        connectedCarInfo.userName = node.deviceUserName
        connectedCarInfo.passWord = node.devicePassword
        connectedCarInfo.vehicleId = node.vehicleId
        // CB3 servers use the gt service's base port, and all others use the playback service's
        // base port.
        connectedCarInfo.playbackPort =
            (if (ServerVersionUtil.isCb3Server()) balanceServer.gt.basePort() else balanceServer.playback.basePort())
        connectedCarInfo.olState = node.olState
        return connectedCarInfo
    }

    /**
     * Sets the lowest channelCount bits; a count of 0 or less gives 0.
     */
    private fun channels2Bits(channelCount: Int): Long {
        var value: Long = 0
        for (i in 0 until channelCount) {
            value += (1L shl i)
        }
        return value
    }

    /**
     * Returns the bit mask of the lowest visible channel below channelCount, not its index:
     * visibleChannels 0b0110 stops at i = 1 and returns 2. With no visible bit it falls back to 1,
     * which is bit 0.
     */
    fun getFirstSelectChannel(carInfoEntity: ConnectedCarInfoEntity): Int {
        val visibleChannels = carInfoEntity.visibleChannels
        val channelCount = carInfoEntity.channelCount
        for (i in 0 until channelCount) {
            if ((visibleChannels shr i and 1L) != 0L) {
                return 1 shl i
            }
        }
        return 1
    }

    /**
     * Looks the node up in VehicleTreeUtils' NODE_STATE_MAP, not in treeNodeList. An empty id, no
     * stored balance server or an unknown id returns an entity with no node fields filled in.
     */
    fun rebuildCarInfoEntityOfId(deviceId: String): ConnectedCarInfoEntity {
        val balanceServer = SharedPreferencesUtil.getInstance().balanceServer
        val connectedCarInfo = ConnectedCarInfoEntity()
        if (!StringUtil.isEmpty(deviceId) && null != balanceServer) {
            val node = VehicleTreeUtils.getInstance().NODE_STATE_MAP[deviceId]
            if (null != node) {
                connectedCarInfo.channelCount = node.channelCount
                connectedCarInfo.transmitIp = node.transmitIp
                connectedCarInfo.transmitPort = node.transmitPort
                connectedCarInfo.userName = node.deviceUserName
                connectedCarInfo.passWord = node.devicePassword
                connectedCarInfo.linkType = node.linkType
                connectedCarInfo.id = node.id
                connectedCarInfo.name = node.name
                connectedCarInfo.visibleChannels = if (node.visibleChannels == -1L) channels2Bits(node.channelCount) else node.visibleChannels
                connectedCarInfo.selectedChannelBits = connectedCarInfo.visibleChannels
                connectedCarInfo.playbackPort =
                    (if (ServerVersionUtil.isCb3Server()) balanceServer.gt.basePort() else balanceServer.playback.basePort())
                connectedCarInfo.olState = node.olState
                connectedCarInfo.vehicleId = node.vehicleId
            }
        }
        return connectedCarInfo
    }

    /**
     * get() creates the shared instance on first use and never returns null, falling back to a
     * fresh instance if the lazy getter yields none.
     */
    companion object
    {
        private var instance: MapTabUtils? = null

        private fun setInstance(mapTabUtils: MapTabUtils)
        {
            instance = mapTabUtils
        }

        private val getInstance: MapTabUtils?
            get()
            {
                if (instance == null)
                {
                    instance = MapTabUtils()
                }
                return instance
            }

        fun get(): MapTabUtils
        {
            return getInstance ?: MapTabUtils()
        }
    }

}
