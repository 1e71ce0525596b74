/*
 * Links a flat list of group and device nodes into a tree, flattens it depth-first for a list
 * view, and keeps each node's expand flag, icon, logo, check mark, online and alarm state, and
 * group label in step. Groups are nodes whose groupId is not -1. Devices have groupId -1 and are
 * matched by id. The public methods change the Node objects they are given rather than copies. The
 * parent and child links that getSortedNodes sets up are what the search, check-mark and counting
 * helpers walk.
 */
package com.symetia.ceibaii.utils;

import android.text.TextUtils;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.entity.Node;
import com.symetia.ceibaii.tab.utils.NameComparator;
import com.symetia.ceibaii.tab.utils.TypeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TreeHelper {
    private static final String TAG = TreeHelper.class.getSimpleName();
    private static final int MAX_NAME_LEN = 50;

    /**
     * Casts datas to List<Node>, so every element must be a Node. It links the nodes, takes the
     * roots, and adds each subtree in pre-order. Roots are level 1, so defExpandLevel 2 expands
     * the roots and their direct children, and 0 expands nothing.
     */
    public static <T> List<Node> getSortedNodes(List<T> datas, int defExpandLevel) {
        List<Node> nodes = convertTreeBean2Node((List<Node>) datas);
        List<Node> rootNodes = getRootNodes(nodes);
        CopyOnWriteArrayList<Node> result = new CopyOnWriteArrayList<>();
        long startTime = System.currentTimeMillis();
        for (Node root : rootNodes) {
            addNode(result, root, defExpandLevel, 1);
        }
        long endTime = System.currentTimeMillis() - startTime;
        LogUtils.INSTANCE.d(TAG, "addNode time = " + endTime);
        return result;
    }

    /**
     * Expand level 0 means addNode sets no expand flag here, so each node keeps the expand state
     * it already had. Children are reordered only when Constant.isGreaterThan2000 is false.
     */
    public static List<Node> sortTree(List<Node> nodes) {
        LogUtils.INSTANCE.d(TAG, "sortTree()");
        if (!Constant.isGreaterThan2000) {
            bubbleSort(nodes);
        }
        List<Node> rootNodes = getRootNodes(nodes);
        CopyOnWriteArrayList<Node> result = new CopyOnWriteArrayList<>();
        for (Node root : rootNodes) {
            addNode(result, root, 0, 1);
        }
        LogUtils.INSTANCE.d(TAG, "sortTree(void)");
        return result;
    }

    /**
     * Collections.sort is stable, so the last sort decides first. Children end up ordered by
     * online state, then by name, then by type. Only each node's children list is reordered. nodes
     * is refilled from a copy with the same elements in the same order.
     */
    private static void bubbleSort(List<Node> nodes) {
        List<Node> isSortedNode = new ArrayList<>(nodes);
        for (int i = 0; i < isSortedNode.size(); i++) {
            if (!((Node) isSortedNode.get(i)).getChildren().isEmpty()) {
                ArrayList<Node> sortedList = new ArrayList<>(((Node) isSortedNode.get(i)).getChildren());
                Collections.sort(sortedList, new TypeComparator());
                Collections.sort(sortedList, new NameComparator());
                Collections.sort(sortedList, new OLStateComparator());
                ((Node) isSortedNode.get(i)).getChildren().clear();
                ((Node) isSortedNode.get(i)).getChildren().addAll(sortedList);
            }
        }
        nodes.clear();
        nodes.addAll(isSortedNode);
    }

    /**
     * Compares each pair once, with the earlier node n and the later node n2. If n2's parentId
     * equals n's groupId, n2 becomes a child of n. Otherwise, if n2's groupId equals n's parentId,
     * n becomes a child of n2. For example, group A with groupId 5 and device D with parentId 5
     * make D a child of A. Children keep list order.
     */
    private static List<Node> convertTreeBean2Node(List<Node> nodes) {
        long startTime = System.currentTimeMillis();
        int i = 0;
        while (i < nodes.size()) {
            Node n = nodes.get(i);
            i++;
            for (int j = i; j < nodes.size(); j++) {
                Node n2 = nodes.get(j);
                if (n2.getParentId() == n.getGroupId()) {
                    n.getChildren().add(n2);
                    n2.setParent(n);
                } else if (n2.getGroupId() == n.getParentId()) {
                    n2.getChildren().add(n);
                    n.setParent(n2);
                }
            }
        }
        // Icons and logos depend on the number of children, so they are set only after every link
        // exists.
        for (Node node : nodes) {
            setNodeIcon(node);
            setNodeLogo(node);
        }
        long endTime = System.currentTimeMillis() - startTime;
        LogUtils.INSTANCE.d(TAG, "convertTreeBean2Node time = " + endTime);
        return nodes;
    }

    /**
     * Keeps the nodes whose isRoot is true, in list order.
     */
    private static List<Node> getRootNodes(List<Node> nodes) {
        LogUtils.INSTANCE.d(TAG, "getRootNodes()");
        List<Node> root = new ArrayList<>();
        for (Node node : nodes) {
            if (!node.isRoot()) {
                continue;
            } else {
                root.add(node);
            }
        }
        LogUtils.INSTANCE.d(TAG, "getRootNodes(void)");
        return root;
    }

    // Adds the node and its subtree: child groups first, then devices.
    private static void addNode(List<Node> nodes, Node node, int defExpandLevel, int currentLevel) {
        // Each node is appended before its subtree, so the list is in display order. Expand is
        // only ever set to true here, never cleared.
        nodes.add(node);
        if (defExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        if (node.isLeaf()) {
            return;
        }
        // Running two passes over the same children keeps the existing sorted order among groups
        // and among devices.
        for (int i = 0; i < node.getChildren().size(); i++) {
            if (((Node) node.getChildren().get(i)).getGroupId() != -1) {
                addNode(nodes, (Node) node.getChildren().get(i), defExpandLevel, currentLevel + 1);
            }
        }
        for (int i2 = 0; i2 < node.getChildren().size(); i2++) {
            if (((Node) node.getChildren().get(i2)).getGroupId() == -1) {
                addNode(nodes, (Node) node.getChildren().get(i2), defExpandLevel, currentLevel + 1);
            }
        }
    }

    /**
     * A null or empty input gives an empty list. The icon is refreshed because expand flags may
     * have changed since it was last set.
     */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        long startTime = System.currentTimeMillis();
        List<Node> visibleNodes = new ArrayList<>();
        if (nodes != null && !nodes.isEmpty()) {
            for (Node node : nodes) {
                if (node.isRoot() || node.isParentExpand()) {
                    setNodeIcon(node);
                    visibleNodes.add(node);
                }
            }
            long endTime = System.currentTimeMillis() - startTime;
            LogUtils.INSTANCE.d(TAG, "filterVisibleNode time = " + endTime);
        }
        return visibleNodes;
    }

    // Online leaves sort before offline ones.
    static class OLStateComparator implements Comparator<Node> {
        OLStateComparator() {
        }

        @Override
        public int compare(Node lhs, Node rhs) {
            // Non-leaves sort before leaves.
            if (lhs.isLeaf() != rhs.isLeaf()) {
                return lhs.isLeaf() ? 1 : -1;
            }
            if (lhs.isLeaf()) {
                // Negated so that the higher olState comes first, e.g. 1 before 0. Non-leaves sort
                // before leaves, and pairs of non-leaves keep their earlier stable order.
                return -Integer.compare(lhs.getOlState(), rhs.getOlState());
            }
            return 0;
        }
    }

    /**
     * Matches key against the car licence, or against the id when the licence is empty, ignoring
     * case. An empty key matches every node. When Constant.isGreaterThan2000 is false, a match's
     * ancestors are added before it and its descendants after it, so the result keeps tree order.
     * Groups are de-duplicated by groupId. Devices are de-duplicated by id together with parentId,
     * so a device that sits under two groups can appear twice.
     */
    public static List<Node> filterNodeByKey(List<Node> origNodes, String key) {
        List<Node> fNodes = new ArrayList<>();
        for (Node node : origNodes) {
            String key2 = StringUtil.INSTANCE.isEmpty(node.getCarLicence()) ? node.getId() : node.getCarLicence();
            if (key2.toLowerCase().contains(key.toLowerCase())) {
                boolean isContain = false;
                if (!Constant.isGreaterThan2000) {
                    checkParentNode(node, fNodes);
                }
                setNodeIcon(node);
                // A matched group is expanded so that its contents show under it.
                if (node.getGroupId() != -1) {
                    node.setExpand(true);
                    Iterator<Node> it = fNodes.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (it.next().getGroupId() == node.getGroupId()) {
                            isContain = true;
                            break;
                        }
                    }
                } else {
                    Iterator<Node> it2 = fNodes.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        Node n = it2.next();
                        if (n.getId() != null && n.getId().equals(node.getId()) && n.getParentId() == node.getParentId()) {
                            isContain = true;
                            break;
                        }
                    }
                }
                if (!isContain) {
                    fNodes.add(node);
                }
                if (!Constant.isGreaterThan2000) {
                    checkChildrenNode(node, fNodes);
                }
            }
        }
        return fNodes;
    }

    /**
     * Recurses before adding, so ancestors enter fNodes from the root down. Each ancestor is
     * expanded and has its icon refreshed even when it is already in fNodes. Only the add is
     * skipped in that case.
     */
    private static void checkParentNode(Node child, List<Node> fNodes) {
        if (child.getParent() == null) {
            return;
        }
        checkParentNode(child.getParent(), fNodes);
        child.getParent().setExpand(true);
        setNodeIcon(child.getParent());
        for (Node n : fNodes) {
            if (n.getGroupId() == child.getParent().getGroupId()) {
                return;
            }
        }
        fNodes.add(child.getParent());
    }

    /**
     * Adds descendants depth-first and expands each group it meets. Each child's icon is set
     * before the duplicate check.
     */
    private static void checkChildrenNode(Node parent, List<Node> fNodes) {
        if (parent.getChildren() == null) {
            return;
        }
        for (Node child : parent.getChildren()) {
            setNodeIcon(child);
            if (child.getGroupId() != -1) {
                child.setExpand(true);
                for (Node n : fNodes) {
                    if (n.getGroupId() == child.getGroupId()) {
                        return;
                    }
                }
            } else {
                for (Node n2 : fNodes) {
                    if (n2.getId() != null && n2.getId().equals(child.getId()) && n2.getParentId() == child.getParentId()) {
                        return;
                    }
                }
            }
            fNodes.add(child);
            checkChildrenNode(child, fNodes);
        }
    }

    /**
     * Records groupId to expand flag for visible groups, for expandTree to restore later.
     */
    public static Map<Integer, Object> getExpandMap(List<Node> visibleNodes) {
        Map<Integer, Object> expandMap = new HashMap<>();
        for (Node node : visibleNodes) {
            if (node.getGroupId() != -1) {
                expandMap.put(Integer.valueOf(node.getGroupId()), Boolean.valueOf(node.isExpand()));
            }
        }
        return expandMap;
    }

    /**
     * Check marks are refreshed first. Only groups found in expandMap get their flag restored.
     * Other groups keep their current state.
     */
    public static void expandTree(Map<Integer, Object> expandMap, List<Node> nodeList) {
        updateGroupCheckMarks(nodeList);
        for (Node node : nodeList) {
            if (node.getGroupId() != -1 && expandMap.containsKey(Integer.valueOf(node.getGroupId()))) {
                node.setExpand(((Boolean) expandMap.get(Integer.valueOf(node.getGroupId()))).booleanValue());
            }
        }
    }

    /**
     * A group with no children counts as checked. Devices are left unchanged.
     */
    public static void updateGroupCheckMarks(List<Node> nodes) {
        for (Node node : nodes) {
            if (node.getGroupId() != -1) {
                if (node.getChildren() != null && !node.getChildren().isEmpty()) {
                    node.setChecked(isChildAllChecked(node));
                } else {
                    node.setChecked(true);
                }
            }
        }
    }

    /**
     * Checks the children recursively and marks nested groups that pass as checked along the way.
     * A subgroup without children counts as checked, and the scan goes on with the remaining
     * siblings.
     */
    private static boolean isChildAllChecked(Node parent) {
        for (Node child : parent.getChildren()) {
            if (child.getGroupId() != -1) {
                if (child.getChildren() != null && !child.getChildren().isEmpty()) {
                    if (!isChildAllChecked(child)) {
                        return false;
                    }
                    child.setChecked(true);
                    continue;
                }
                continue;
            } else if (!child.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same as updateGroupCheckMarks, but only children present in the search result count toward a
     * group being fully checked.
     */
    public static void setEnterSearchMark(List<Node> datas) {
        for (Node node : datas) {
            if (node.getGroupId() != -1 && node.getChildren() != null && !node.getChildren().isEmpty()) {
                boolean checkall = isSearchChildAllChecked(node, datas);
                node.setChecked(checkall);
            }
        }
    }

    /**
     * Children missing from datas are ignored. Unlike isChildAllChecked, a childless subgroup
     * passes only if its own checked flag is set.
     */
    private static boolean isSearchChildAllChecked(Node parent, List<Node> datas) {
        for (Node child : parent.getChildren()) {
            if (isIncludingNode(child, datas)) {
                if (child.getGroupId() == -1) {
                    if (!child.isChecked()) {
                        return false;
                    }
                } else if (child.getChildren() != null && !child.getChildren().isEmpty()) {
                    if (!isSearchChildAllChecked(child, datas)) {
                        return false;
                    }
                    child.setChecked(true);
                } else if (!child.isChecked()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Nodes without children get -1, meaning no expand or collapse icon.
     */
    private static void setNodeIcon(Node n) {
        if (n.getChildren().size() > 0 && n.isExpand()) {
            n.setIcon(R.drawable.expand_icon_normal);
        } else if (n.getChildren().size() > 0 && !n.isExpand()) {
            n.setIcon(R.drawable.collapse_icon_normal);
        } else {
            n.setIcon(-1);
        }
    }

    /**
     * Any group gets the folder logo even when empty. A device shows the warning logo only when it
     * is online (olState 1) with alarmState 1. An online device without an alarm gets the car
     * logo. Any other olState gets the offline logo.
     */
    private static void setNodeLogo(Node n) {
        if (n.getChildren().size() > 0 || n.getGroupId() != -1) {
            n.setLogo(R.drawable.car_folder_icon);
        } else if (n.getOlState() == 1) {
            if (n.getAlarmState() == 1) {
                n.setLogo(R.drawable.car_warning_icon);
            } else {
                n.setLogo(R.drawable.car_icon);
            }
        } else {
            n.setLogo(R.drawable.car_offline_icon);
        }
    }

    /**
     * A null or empty map does nothing. For each id, only the first node with that id is updated
     * and given a fresh logo. The cost is entries times nodes.
     */
    public static void setNodeOLStatus(Map<String, Integer> states, List<Node> nodeList) {
        if (states != null && !states.isEmpty()) {
            for (Map.Entry<String, Integer> data : states.entrySet()) {
                for (Node node : nodeList) {
                    String id = node.getId();
                    if (!TextUtils.isEmpty(data.getKey()) && !TextUtils.isEmpty(id)) {
                        if (data.getKey().equals(node.getId())) {
                            node.setOlState(data.getValue().intValue());
                            setNodeLogo(node);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Alarm lifetime in milliseconds (30 s), used by the checks below.
     */
    private static final int MAX_ALARM_TIME = 30000;

    /**
     * Handles leaves only. An alarm older than 30 s is cleared first, and that node skips the
     * other steps this call. An empty id set clears every leaf's alarm. A leaf whose id is absent
     * from a non-empty set keeps its state until it expires. For example, an alarm raised at time
     * t and checked at t+31 s is cleared even if its id is still in the set, then raised again on
     * the next call.
     */
    public static void setNodeAlarmStatus(Set<String> alarmGpsIds, List<Node> leaf) {
        if (alarmGpsIds == null) {
            return;
        }
        // Works on a list copy of the ids rather than iterating the Set passed in.
        CopyOnWriteArrayList<String> alarmIds = new CopyOnWriteArrayList<>(alarmGpsIds);
        for (Node node : leaf) {
            if (node.isLeaf()) {
                if (isAlarmOfOld(node)) {
                    LogUtils.INSTANCE.d("setNodeAlarmStatus", "isAlarmOfOld " + node.toString());
                } else if (!isAllNormalGps(alarmIds, node)) {
                    isAlarmOfNew(alarmIds, node);
                }
            }
        }
    }

    /**
     * The alarm time is reset to now on each match, so the 30 s lifetime counts from the latest
     * update.
     */
    private static void isAlarmOfNew(List<String> alarmIds, Node node) {
        for (String id : alarmIds) {
            if (StringUtil.INSTANCE.isNotEmpty(id) && id.equals(node.getId())) {
                node.setAlarmState(1);
                node.setAlarmTimeMillis(System.currentTimeMillis());
                setNodeLogo(node);
            }
        }
    }

    /**
     * An empty set means no device is alarming, so this leaf's alarm and time are cleared and the
     * caller skips isAlarmOfNew.
     */
    private static boolean isAllNormalGps(List<String> alarmIds, Node node) {
        if (alarmIds.isEmpty()) {
            node.setAlarmState(0);
            node.setAlarmTimeMillis(0L);
            setNodeLogo(node);
            return true;
        }
        return false;
    }

    // Clears an alarm that is older than 30 seconds.
    private static boolean isAlarmOfOld(Node node) {
        // An alarm exactly 30000 ms old is kept. Only older ones are cleared.
        if (node.getAlarmState() != 1 || System.currentTimeMillis() - node.getAlarmTimeMillis() <= MAX_ALARM_TIME) {
            return false;
        }
        node.setAlarmState(0);
        node.setAlarmTimeMillis(0L);
        setNodeLogo(node);
        return true;
    }

    /**
     * Only alarms younger than 30 s are applied, and they keep their original timestamp, so expiry
     * counts from when the alarm happened. An alarm at now minus 10 s therefore clears about 20 s
     * later. Only the first node with a matching id is updated.
     */
    public static void refreshNodeAlarmStatus(Map<String, Long> alarms, List<Node> nodes) {
        for (String equipId : alarms.keySet()) {
            for (Node node : nodes) {
                if (StringUtil.INSTANCE.isNotEmpty(equipId) && equipId.equals(node.getId())) {
                    long timestamp = alarms.get(equipId).longValue();
                    if (System.currentTimeMillis() - timestamp < MAX_ALARM_TIME) {
                        node.setAlarmState(1);
                        node.setAlarmTimeMillis(alarms.get(equipId).longValue());
                        setNodeLogo(node);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets each group's name to "label    (online/total)", counting devices in all nested
     * subgroups. A group with two of three devices online, plus a subgroup with one online device,
     * shows "(3/4)". A label longer than 50 characters becomes its first 50 plus "...".
     * carLicenceLastIndex records the label's length before the counts, which is 53 in that case.
     */
    public static void setGroupCount(List<Node> nodes) {
        LogUtils.INSTANCE.d(TAG, "setGroupCount()");
        for (Node node : nodes) {
            if (node.getGroupId() != -1 && node.getChildren() != null) {
                // Counts online and total devices in all nested groups.
                class Inner {
                    private int mTotalCount = 0;
                    private int mOnLineCount = 0;

                    /**
                     * Nested calls add into the same two fields. Their return values are ignored,
                     * and only the outermost array is used. The array is [online, total].
                     */
                    private int[] getGroupCount(Node node2) {
                        for (Node n : node2.getChildren()) {
                            if (n.getGroupId() != -1) {
                                getGroupCount(n);
                            } else {
                                this.mTotalCount++;
                                if (n.getOlState() == 1) {
                                    this.mOnLineCount++;
                                }
                            }
                        }
                        return new int[]{this.mOnLineCount, this.mTotalCount};
                    }
                }
                // A new Inner for each group starts both counters at zero.
                int[] groupCt = new Inner().getGroupCount(node);
                String nodeName = StringUtil.INSTANCE.isEmpty(node.getCarLicence()) ? node.getId() : node.getCarLicence();
                if (nodeName.length() > MAX_NAME_LEN) {
                    nodeName = nodeName.substring(0, MAX_NAME_LEN) + "...";
                }
                node.setCarLicenceLastIndex(nodeName.length());
                node.setName(nodeName + "    (" + groupCt[0] + "/" + groupCt[1] + ")");
            }
        }
        LogUtils.INSTANCE.d(TAG, "setGroupCount(void)");
    }

    /**
     * Like setGroupCount, but only devices present in datas are counted, and the label is always
     * the car licence, even when it is empty.
     */
    public static void setSearchGroupCount(List<Node> datas) {
        LogUtils.INSTANCE.d(TAG, "setSearchGroupCount()");
        for (Node node : datas) {
            if (node.getGroupId() != -1 && node.getChildren() != null) {
                // Counts only devices that are part of the search result.
                class Inner {
                    private int mTotalCount = 0;
                    private int mOnLineCount = 0;

                    private int[] getGroupCount(Node node2, List<Node> datas2) {
                        for (Node n : node2.getChildren()) {
                            if (n.getGroupId() != -1) {
                                getGroupCount(n, datas2);
                            } else if (TreeHelper.isIncludingNode(n, datas2)) {
                                this.mTotalCount++;
                                if (n.getOlState() == 1) {
                                    this.mOnLineCount++;
                                }
                            }
                        }
                        return new int[]{this.mOnLineCount, this.mTotalCount};
                    }
                }
                int[] groupCt = new Inner().getGroupCount(node, datas);
                String nodeName = node.getCarLicence();
                if (nodeName.length() > MAX_NAME_LEN) {
                    nodeName = nodeName.substring(0, MAX_NAME_LEN) + "...";
                }
                node.setCarLicenceLastIndex(nodeName.length());
                node.setName(nodeName + "    (" + groupCt[0] + "/" + groupCt[1] + ")");
            }
        }
        LogUtils.INSTANCE.d(TAG, "setSearchGroupCount(void)");
    }

    /**
     * Groups match by groupId and devices by id. A device node passed here must have a non-null
     * id.
     */
    private static boolean isIncludingNode(Node node, List<Node> datas) {
        for (Node child : datas) {
            if (node.getGroupId() != -1) {
                if (node.getGroupId() == child.getGroupId()) {
                    LogUtils.INSTANCE.d("isIncludingNode", " node == " + node.toString() + ", child == " + child.toString());
                    return true;
                }
            } else if (node.getId().equals(child.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a device, the first node in itemDatas with the same non-empty id is set, then its
     * ancestors are updated. For a group, the whole subtree is set before the ancestors. The
     * group's own mark is set before its parent reads the sibling marks, so the parent sees the
     * new value.
     */
    public static void setNodeCheckedStatus(boolean hasCheck, Node clickGroup, List<Node> itemDatas) {
        if (clickGroup.getGroupId() == -1) {
            for (Node child : itemDatas) {
                if (!StringUtil.INSTANCE.isEmpty(clickGroup.getId()) && !StringUtil.INSTANCE.isEmpty(child.getId()) && clickGroup.getId().equals(child.getId())) {
                    child.setChecked(hasCheck);
                    setParentNodeCheckedStatus(hasCheck, child);
                    return;
                }
            }
            return;
        }
        for (Node child2 : itemDatas) {
            if (child2.getGroupId() == clickGroup.getGroupId()) {
                setChildrenNodeCheckedStatus(hasCheck, child2);
                child2.setChecked(hasCheck);
                setParentNodeCheckedStatus(hasCheck, child2);
                return;
            }
        }
    }

    /**
     * Checking marks the parent checked only when all its children are checked. For example,
     * checking B while sibling A is already checked checks the parent. Unchecking clears every
     * ancestor. The walk goes up to the root.
     */
    private static void setParentNodeCheckedStatus(boolean hasCheck, Node itemNode) {
        boolean checked;
        if (itemNode.getParent() == null || itemNode.getParent().getChildren() == null || itemNode.getParent().getChildren().size() <= 0) {
            return;
        }
        if (hasCheck) {
            Iterator<Node> it = itemNode.getParent().getChildren().iterator();
            while (true) {
                if (!it.hasNext()) {
                    checked = true;
                    break;
                } else if (!it.next().isChecked()) {
                    checked = false;
                    break;
                }
            }
            itemNode.getParent().setChecked(checked);
        } else {
            itemNode.getParent().setChecked(false);
        }
        setParentNodeCheckedStatus(hasCheck, itemNode.getParent());
    }

    /**
     * Sets every descendant, depth-first.
     */
    private static void setChildrenNodeCheckedStatus(boolean hasCheck, Node parent) {
        if (parent.getChildren() == null) {
            return;
        }
        for (Node child : parent.getChildren()) {
            setChildrenNodeCheckedStatus(hasCheck, child);
            child.setChecked(hasCheck);
        }
    }

    /**
     * Search-view version of setNodeCheckedStatus. The device branch calls equals on clickGroup's
     * id, so that id must be non-null.
     */
    public static void setSearchNodeCheckedStatus(boolean hasCheck, Node clickGroup, List<Node> itemDatas) {
        LogUtils.INSTANCE.d(TAG, "node.getgId()=" + clickGroup.getGroupId());
        if (clickGroup.getGroupId() != -1) {
            for (Node child : itemDatas) {
                if (child.getGroupId() == clickGroup.getGroupId()) {
                    setChildrenSearchNodeCheckedStatus(hasCheck, child, itemDatas);
                    child.setChecked(hasCheck);
                    setParentSearchNodeCheckedStatus(hasCheck, child, itemDatas);
                    return;
                }
            }
            return;
        }
        for (Node child2 : itemDatas) {
            if (clickGroup.getId().equals(child2.getId())) {
                child2.setChecked(hasCheck);
                setParentSearchNodeCheckedStatus(hasCheck, child2, itemDatas);
                return;
            }
        }
    }

    /**
     * An unchecked child that is outside the search result does not block its parent from being
     * checked.
     */
    private static void setParentSearchNodeCheckedStatus(boolean hasCheck, Node itemNode, List<Node> datas) {
        boolean checked;
        if (itemNode.getParent() == null || itemNode.getParent().getChildren() == null || itemNode.getParent().getChildren().size() == 0) {
            return;
        }
        if (hasCheck) {
            Iterator<Node> it = itemNode.getParent().getChildren().iterator();
            while (true) {
                if (!it.hasNext()) {
                    checked = true;
                    break;
                }
                Node item = it.next();
                if (!item.isChecked() && isIncludingNode(item, datas)) {
                    checked = false;
                    break;
                }
            }
            itemNode.getParent().setChecked(checked);
        } else {
            itemNode.getParent().setChecked(false);
        }
        setParentSearchNodeCheckedStatus(hasCheck, itemNode.getParent(), datas);
    }

    /**
     * Only descendants present in datas change. Recursion stops at an excluded group, so nodes
     * below it are left untouched.
     */
    private static void setChildrenSearchNodeCheckedStatus(boolean hasCheck, Node parent, List<Node> datas) {
        if (parent.getChildren() == null) {
            return;
        }
        for (Node child : parent.getChildren()) {
            if (isIncludingNode(child, datas)) {
                setChildrenSearchNodeCheckedStatus(hasCheck, child, datas);
                child.setChecked(hasCheck);
            }
        }
    }

    /**
     * Collects the ids of checked devices. The set merges a device that is listed under more than
     * one group.
     */
    public static Set<String> getGPSSubscribe(List<Node> set) {
        Set<String> gpsIds = new HashSet<>();
        for (Node node : set) {
            if (node.getGroupId() == -1 && node.isChecked()) {
                gpsIds.add(node.getId());
            }
        }
        return gpsIds;
    }

    /**
     * Only checks devices whose ids are in checkedIds and never unchecks any, then recomputes
     * group marks from the result.
     */
    public static void setGPSSubscribe(Set<String> checkedIds, List<Node> set) {
        for (Node node : set) {
            if (node.getGroupId() == -1 && checkedIds.contains(node.getId())) {
                node.setChecked(true);
            }
        }
        updateGroupCheckMarks(set);
    }
}
