/*
 * Orders tree nodes by their integer type, smallest first.
 */
package com.symetia.treeview.helper;

import com.symetia.treeview.entity.Node;

import java.util.Comparator;

/**
 * 节点类型比较器：按类型升序，类型相同的节点保持原顺序（排序是稳定的）
 */
public class TypeComparator implements Comparator<Node> {

    @Override
    public int compare(Node o1, Node o2) {
        // Integer.compare avoids the overflow that subtracting one type from another could give.
        return Integer.compare(o1.getType(), o2.getType());
    }
}
