/*
 * Sorts vehicle tree nodes by the time of the GPS record kept for each node id in a shared map.
 * Nodes come oldest first when isAscending is set and newest first otherwise.
 */
package com.symetia.ceibaii.tab.utils

import com.symetia.ceibaii.utils.VehicleTreeUtils
import com.symetia.rmmapdemo.entity.OSIGPSInfo
import com.symetia.treeview.entity.Node

/**
 * 按照时间排序对车辆设备进行排序
 */
class TimeComparator(var isAscending: Boolean) : Comparator<Node> {

    override fun compare(o1: Node, o2: Node): Int {
        val gpsInfo1: OSIGPSInfo? = VehicleTreeUtils.getInstance().NODE_GPS_MAP[o1.id]
        val gpsInfo2: OSIGPSInfo? = VehicleTreeUtils.getInstance().NODE_GPS_MAP[o2.id]
        // If either node has no GPS record, the pair compares as equal.
        if (gpsInfo1 != null && gpsInfo2 != null) {
            //时间都为0
            if (0L == gpsInfo1.time && 0L == gpsInfo2.time) {
                return 0
            }

            //按升/降序排列
            val i = if (isAscending) {
                // A zero time paired with a real one is still compared as a number, so it counts
                // as the earliest value.
                gpsInfo1.time.compareTo(gpsInfo2.time)
            } else {
                gpsInfo2.time.compareTo(gpsInfo1.time)
            }

            return when {
                i < 0 -> {
                    -1
                }
                i == 0 -> {
                    0
                }
                else -> {
                    1
                }
            }
        }
        return 0
    }
}
