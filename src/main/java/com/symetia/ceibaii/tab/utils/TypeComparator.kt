/*
 * Orders Node objects in ascending order by comparing their type values with compareTo.
 */
package com.symetia.ceibaii.tab.utils

import com.symetia.ceibaii.entity.Node

import java.util.Comparator

class TypeComparator : Comparator<Node> {
    override fun compare(o1: Node, o2: Node): Int {
        return o1.type.compareTo(o2.type)
    }
}
