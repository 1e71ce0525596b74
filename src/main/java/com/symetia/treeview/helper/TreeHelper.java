/*
 * Turns a flat list of Node records into a linked tree and keeps that tree in step with what the
 * screen shows. convertTreeBean2Node links each node to its parent and children by matching
 * groupId and parentId, and the sort and flatten methods then walk that tree in pre-order to build
 * display lists. Nodes with groupId -1 are treated as leaves and all other nodes as groups. Most
 * later calls read getChildren and getParent, so the linking must run first. Check marks, online
 * and alarm state, icons, logos and group labels are all written back onto the same shared Node
 * objects.
 */
package com.symetia.treeview.helper;

import android.text.TextUtils;

import com.symetia.baselibary.AlarmState;
import com.symetia.baselibary.utils.LogManager;
import com.symetia.treeview.R;
import com.symetia.treeview.entity.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every method is static and works on Node objects it is given, mostly changing them in place; the
 * class itself keeps no state beyond its constants.
 */
public class TreeHelper {

    private static final String TAG = TreeHelper.class.getSimpleName();

    /**
     * Longest group title kept before it is cut and given a "..." suffix, so a shown title is at
     * most 53 characters.
     */
    private static final int MAX_NAME_LEN = 50;
    /**
     * Alarm lifetime in milliseconds, since it is compared with differences of
     * System.currentTimeMillis(); an alarm started at t=0 counts as old at t=31000.
     */
    private static final int MAX_ALARM_TIME = 30000;

    /**
     * The elements of data must already be Node objects, because the list is cast to List<Node>
     * without a check. Links the tree, takes the roots and flattens each one in pre-order into a
     * CopyOnWriteArrayList, expanding every node whose depth is at most collapsedLevel.
     */
    public static <T> List<Node> getSortedNodes(List<T> data, int collapsedLevel) {
        List<Node> result = new CopyOnWriteArrayList<>();

        // getRootNodes runs after linking, so it relies on the parent links that
        // convertTreeBean2Node has just set.
        List<Node> nodes = getRootNodes(convertTreeBean2Node((List<Node>) data));
        long time = System.currentTimeMillis();
        for (Node node : nodes) {
            addNode(result, node, collapsedLevel, 1);
        }
        LogManager.d(TAG, "addNode time = " + (System.currentTimeMillis() - time));
        return result;
    }

    /**
     * Reorders every child list, then flattens the tree in pre-order; data must be a mutable list
     * because bubbleSort clears it and fills it again.
     */
    public static List<Node> sortTree(List<Node> data) {
        LogManager.d(TAG, "sortTree()");
        bubbleSort(data);
        List<Node> roots = getRootNodes(data);
        List<Node> tmpData = new CopyOnWriteArrayList<>();
        for (Node node : roots) {
            tmpData.add(node);
            // Passing collapsedLevel 0 with a starting level of 1 means reAddNode never changes
            // any expand flag, so existing expand states stay as they are.
            reAddNode(tmpData, node, 0, 1);
        }
        LogManager.d(TAG, "sortTree(void)");

        return tmpData;
    }

    /**
     * Appends the children of node depth-first, each child followed by its own subtree; node
     * itself must already have been added by the caller. Unlike addNode, groups and leaves are
     * appended in child-list order, which the earlier sort has set.
     */
    private static synchronized void reAddNode(List<Node> result, Node node, int collapsedLevel, int level) {
        if (collapsedLevel >= level) {
            node.setExpand(true);
        }
        if (node.isLeaf()) return;
        List<Node> children = node.getChildren();
        for (Node n : children) {
            result.add(n);
            reAddNode(result, n, collapsedLevel, level + 1);
        }
    }

    /**
     * Only the order inside each child list changes; data ends up with the same elements in the
     * same order, because tmpData is a copy that is written back.
     */
    private static void bubbleSort(List<Node> data) {
        LogManager.d(TAG, "bubbleSort()");
        List<Node> tmpData = new ArrayList<>(data);
        for (int i = 0; i < tmpData.size(); i++) {
            if (tmpData.get(i).getChildren().isEmpty()) {
                continue;
            }
            List<Node> children = new ArrayList<>(tmpData.get(i).getChildren());
            // Collections.sort is stable, so the last sort decides the order and each earlier sort
            // breaks ties for the sorts after it. OLStateComparator leads, then NameComparator,
            // then TypeComparator.
            Collections.sort(children, new TypeComparator());
            Collections.sort(children, new NameComparator(true));
            Collections.sort(children, new OLStateComparator());
            // The sorted copy replaces the contents of the existing child list instead of the list
            // itself, so any other holder of that list sees the new order.
            tmpData.get(i).getChildren().clear();
            tmpData.get(i).getChildren().addAll(children);
        }
        data.clear();
        data.addAll(tmpData);
    }

    /**
     * 将列表中的树bean数据转化成可排列的node数据
     *
     * @param data
     * @return
     */
    private static List<Node> convertTreeBean2Node(List<Node> data) {
        long time = System.currentTimeMillis();
        // Each pair of positions (i, j) with i < j is checked once, and both directions are
        // tested, so the list order does not matter. For [B(parentId 5), A(groupId 5)], when i is
        // B the second branch adds B to A's children.
        for (int i = 0; i < data.size(); i++) {
            Node node = data.get(i);
            // 建立父子节点关系
            for (int j = i + 1; j < data.size(); j++) {
                Node n = data.get(j);
                if (n.getParentId() == node.getGroupId()) {
                    node.getChildren().add(n);
                    n.setParent(node);
                } else if (n.getGroupId() == node.getParentId()) {
                    n.getChildren().add(node);
                    node.setParent(n);
                }
            }
        }
        // Icons and logos are set only after all links exist, because both depend on the size of
        // the child list.
        for (Node node : data) {
            setNodeIcon(node);
            setNodeLogo(node);
        }
        LogManager.d(TAG, "convertTreeBean2Node time = " + (System.currentTimeMillis() - time));
        return data;
    }

    /**
     * 过滤出所有的根节点
     *
     * @param datas
     * @return
     */
    public static List<Node> getRootNodes(List<Node> datas) {
        LogManager.d(TAG, "getRootNodes()");
        List<Node> root = new ArrayList<>();
        for (Node n : datas) {
            // 非根节点跳过
            if (!n.isRoot())
                continue;
            root.add(n);
        }
        LogManager.d(TAG, "getRootNodes(void)");
        return root;
    }

    /**
     * Adds node and then its subtree, placing child groups (groupId other than -1) before leaf
     * children (groupId -1) whatever their list order. Roots start at currentLevel 1, so a
     * defaultExpandLevel of 1 expands only the roots and 0 expands nothing.
     */
    private static void addNode(List<Node> nodes, Node node, int defaultExpandLevel, int currentLevel) {
        nodes.add(node);
        if (defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        if (node.isLeaf()) return;

        for (int i = 0; i < node.getChildren().size(); i++) {
            if (node.getChildren().get(i).getGroupId() != -1) {
                addNode(nodes, node.getChildren().get(i), defaultExpandLevel, currentLevel + 1);
            }
        }
        for (int i = 0; i < node.getChildren().size(); i++) {
            if (node.getChildren().get(i).getGroupId() == -1) {
                addNode(nodes, node.getChildren().get(i), defaultExpandLevel, currentLevel + 1);
            }
        }
    }

    /**
     * Keeps the roots and every node whose isParentExpand is true, in their sorted order, and
     * refreshes each kept node's expand or collapse icon.
     */
    public static List<Node> filterVisibleNode(List<Node> sortedNodes) {
        List<Node> nodes = new ArrayList<>();
        if (sortedNodes == null || sortedNodes.isEmpty()) {
            return nodes;
        }

        for (Node n : sortedNodes) {
            if (n.isRoot() || n.isParentExpand()) {
                setNodeIcon(n);
                nodes.add(n);
            }
        }
        return nodes;
    }

    /**
     * 根据搜索关键字匹配树数据后返回结果
     *
     * @param data
     * @param result
     * @param key
     * @return
     */
    public static List<Node> filterNodeByKey(List<Node> data, List<Node> result, String key) {
        // The tree passed in is pruned in place: leaves that do not match, and groups with no
        // matching descendant, are removed from their parent's child list. A node's title is its
        // car licence, or its id when the licence is empty, so that id must be non-null; the match
        // is a case-insensitive substring test.
        for (Node n : data) {
            String title;
            if (TextUtils.isEmpty(n.getCarLicence())) {
                title = n.getId();
            } else {
                title = n.getCarLicence();
            }
            if (title.toLowerCase().contains(key.toLowerCase())) {
                // A match adds the node and then its ancestors, so result holds a node before its
                // parents; the children of a matching group are not searched or pruned.
                result.add(n);
                checkParentNode(n, result);
            } else {
                if (n.getParent() != null) {
                    if (n.isLeaf()) {
                        n.getParent().getChildren().remove(n);
                    } else {
                        List<Node> tmp = new CopyOnWriteArrayList<>();
                        // 子节点中都不含key时, 从父节点中移除该分组
                        childContainsKey(n.getChildren(), tmp, key.toLowerCase());
                        if (tmp.size() == 0) {
                            n.getParent().getChildren().remove(n);
                        } else {
                            // At least one descendant matches, so the search goes down one level
                            // to add the matches and prune the rest.
                            filterNodeByKey(n.getChildren(), result, key);
                        }
                    }
                } else {
                    if (n.getChildren().isEmpty()) {
                        continue;
                    }
                    // A root is never removed itself; only its subtree is searched.
                    filterNodeByKey(n.getChildren(), result, key);
                }
            }
        }
        return result;
    }

    /**
     * key must already be lowercased. The return leaves only the current child list early, so tmp
     * may gain more than one entry; the caller only tests whether tmp is empty.
     */
    private static void childContainsKey(List<Node> children, List<Node> tmp, String key) {
        for (Node child : children) {
            String title;
            if (TextUtils.isEmpty(child.getCarLicence())) {
                title = child.getId();
            } else {
                title = child.getCarLicence();
            }
            if (title.toLowerCase().contains(key)) {
                tmp.add(child);
                return;
            } else if (!child.isLeaf()) {
                childContainsKey(child.getChildren(), tmp, key);
            }
        }
    }

    /**
     * 将父节点逐级加入结果
     *
     * @param node
     * @param result
     */
    private static void checkParentNode(Node node, List<Node> result) {
        // Climbing stops at the first ancestor already in result, since that ancestor's own
        // ancestors were added when it was added.
        if (node.getParent() != null) {
            if (!result.contains(node.getParent())) {
                result.add(node.getParent());
                // 确保父节点展开
                node.getParent().setExpand(true);
                checkParentNode(node.getParent(), result);
            }
        }
    }

    /**
     * 检查子节点是否重复tid
     *
     * @param node
     * @param tmpNodes
     */
    private static void checkChildrenNode(Node node, List<Node> tmpNodes) {
        // Collects node's descendants depth-first into tmpNodes, expanding each group it collects.
        // A group counts as a duplicate when a collected node has the same groupId. For a leaf, a
        // collected node counts as a duplicate when its id equals String.valueOf of the leaf's
        // groupId and it has the same parentId. On the first duplicate it returns, and the
        // remaining siblings at that level are skipped.
        if (node.getChildren() == null) return;
        for (Node n : node.getChildren()) {
            setNodeIcon(n);
            if (n.getGroupId() != -1) {
                n.setExpand(true);
                boolean isAdd = true;
                for (Node s : tmpNodes) {
                    if (s.getGroupId() == n.getGroupId()) {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd) {
                    tmpNodes.add(n);
                    checkChildrenNode(n, tmpNodes);
                } else {
                    return;
                }
            } else {
                boolean isAdd = true;
                for (Node s : tmpNodes) {
                    if (s.getId() != null && s.getId().equals(String.valueOf(n.getGroupId()))) {
                        if (s.getParentId() == n.getParentId()) {
                            isAdd = false;
                            break;
                        }
                    }
                }
                if (isAdd) {
                    tmpNodes.add(n);
                    checkChildrenNode(n, tmpNodes);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * 获取状态分组Map
     *
     * @param mNodes
     * @return
     */
    public static Map<Integer, Object> getExpandMap(List<Node> mNodes) {
        // Records the expand flag of each group, keyed by groupId, so expandTree can restore it
        // after the node list is rebuilt; leaves are not recorded.
        Map<Integer, Object> expandSet = new HashMap<>();
        for (Node n : mNodes) {
            if (n.getGroupId() != -1) {
                expandSet.put(n.getGroupId(), n.isExpand());
            }
        }
        return expandSet;
    }

    public static void expandTree(Map<Integer, Object> map, List<Node> allNodes) {
        // Check marks are recomputed before the expand flags are restored; nodes whose groupId has
        // no entry in map keep their current flag.
        updateGroupCheckMarks(allNodes);
        for (Node n : allNodes) {
            if (n.getGroupId() != -1 && map.containsKey(n.getGroupId())) {
                // The map values are stored as Object, so this cast expects the Boolean values
                // written by getExpandMap.
                n.setExpand((Boolean) map.get(n.getGroupId()));
            }
        }
    }

    /**
     * 设置是否被选中 递归下级
     */
    public static void updateGroupCheckMarks(List<Node> mNodes) {
        // Leaves are left alone. A group with no children is marked checked, and any other group
        // is checked only when every leaf under it is checked.
        for (Node n : mNodes) {
            if (n.getGroupId() == -1) {
                continue;
            }
            if (n.getChildren() != null && !n.getChildren().isEmpty()) {
                boolean childrenIsAllChecked = isChildAllChecked(n);
                n.setChecked(childrenIsAllChecked);
            } else {
                n.setChecked(true);
            }
        }
    }

    /**
     * Returns false at the first unchecked leaf found depth-first. A subgroup with no children is
     * skipped, so it never makes its parent unchecked. A subgroup whose leaves are all checked is
     * marked checked along the way. Example: a group with leaves a checked and b unchecked gives
     * false.
     */
    private static boolean isChildAllChecked(Node node) {
        for (Node n : node.getChildren()) {
            if (n.getGroupId() != -1) {
                if (n.getChildren() == null || n.getChildren().isEmpty()) {
                    continue;
                } else if (!isChildAllChecked(n)) {
                    return false;
                } else {
                    n.setChecked(true);
                }

            } else if (!n.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 输入框进入页面时设置
     *
     * @param mNodes
     */
    public static void setEnterSearchMark(List<Node> mNodes) {
        // Unlike updateGroupCheckMarks, groups without children are left as they are.
        for (Node n : mNodes) {
            if (n.getGroupId() == -1) {
                continue;
            }
            if (n.getChildren() == null || n.getChildren().isEmpty()) {
                continue;
            }
            boolean allChecked = isSearchChildAllChecked(n, mNodes);
            n.setChecked(allChecked);
        }
    }

    /**
     * Unlike isChildAllChecked, a subgroup with no children counts by its own checked flag, so an
     * unchecked empty subgroup makes its parent unchecked.
     */
    private static boolean isSearchChildAllChecked(Node node, List<Node> mNodes) {
        for (Node n : node.getChildren()) {
            if (n.getGroupId() != -1) {
                if (n.getChildren() == null || n.getChildren().isEmpty()) {
                    if (!n.isChecked()) {
                        return false;
                    }
                } else if (!isSearchChildAllChecked(n, mNodes)) {
                    return false;
                } else {
                    n.setChecked(true);
                }

            } else if (!n.isChecked()) {
                return false;
            }
        }
        return true;
    }

    private static void setNodeIcon(Node n) {
        // Only a node with children gets an expand or collapse icon; any other node gets -1.
        if (n.getChildren().size() > 0 && n.isExpand()) {
            n.setIcon(R.drawable.expand_icon_normal);
        } else if (n.getChildren().size() > 0 && !n.isExpand()) {
            n.setIcon(R.drawable.collapse_icon_normal);
        } else {
            n.setIcon(-1);
        }
    }

    private static void setNodeLogo(Node n) {
        // Groups, and any node with children, get the folder logo. A leaf with olState 1 gets the
        // warning logo while in ALARM and the normal logo otherwise, and any other olState gets
        // the offline logo.
        if (n.getChildren().size() > 0 || n.getGroupId() != -1) {
            n.setLogo(R.drawable.car_folder_icon);
        } else {
            if (n.getOlState() == 1) {
                if (n.getAlarmState() == AlarmState.ALARM) {
                    n.setLogo(R.drawable.car_warning_icon);
                } else {
                    n.setLogo(R.drawable.car_icon);
                }
            } else {
                n.setLogo(R.drawable.car_offline_icon);
            }
        }
    }

    /**
     * map goes from node id to online state. Nodes with an empty id or no entry keep their state,
     * and every updated node gets its logo recomputed.
     */
    public static void setNodeOLStatus(Map<String, Integer> map, List<Node> mNodes) {
        if (map == null || map.isEmpty()) return;
        for (Node n : mNodes) {
            if (TextUtils.isEmpty(n.getId())) continue;
            Integer status = map.get(n.getId());
            if (status == null) continue;
            n.setOlState(status);
            setNodeLogo(n);
        }
    }

    /**
     * Holding the lock on alarmIds while copying it gives a consistent snapshot, as long as
     * writers to that set lock on the same object. Returns true when the set is not empty, or when
     * any leaf's alarm expired or was newly set.
     */
    public static boolean setNodeAlarmStatus(Set<String> alarmIds, List<Node> mNodes) {
        if (alarmIds == null) return false;
        boolean isRefreshTree = false;
        synchronized (alarmIds) {
            List<String> cloneAlarmIds = new CopyOnWriteArrayList<>(alarmIds);
            if (!cloneAlarmIds.isEmpty()) {
                isRefreshTree = true;
            }
            for (Node n : mNodes) {
                if (!n.isLeaf()) continue;
                // Expiry is checked first and ends the pass for that leaf, so a leaf whose alarm
                // expired is set back to normal even when its id is still in the set; it can be
                // raised again on the next call.
                if (isAlarmOfOld(n)) {
                    LogManager.d("setNodeAlarmStatus", "isAlarmOfOld " + n.toString());
                    isRefreshTree = true;
                    continue;
                }
                // When the snapshot is empty, every leaf still goes back to normal. The result
                // stays false unless some alarm expired above.
                if (isAllNormalGps(cloneAlarmIds, n)) {
                    continue;
                }
                if (isAlarmOfNew(cloneAlarmIds, n)) {
                    LogManager.d("setNodeAlarmStatus", "isAlarmOfNew " + n.toString());
                    isRefreshTree = true;
                }
            }
            LogManager.e(TAG, "isRefreshTree == " + isRefreshTree);
            return isRefreshTree;
        }
    }

    /**
     * 旧数据检测
     *
     * @param n
     * @return
     */
    private static boolean isAlarmOfOld(Node n) {
        // An alarm is old only when more than MAX_ALARM_TIME has passed: set at t=0, it is kept at
        // t=30000 and cleared at t=30001.
        if (n.getAlarmState() == AlarmState.ALARM
                && System.currentTimeMillis() - n.getAlarmTimeMillis() > MAX_ALARM_TIME) {
            n.setAlarmState(AlarmState.NORMAL);
            n.setAlarmTimeMillis(0);
            setNodeLogo(n);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 告警列表为空时恢复正常状态
     *
     * @param cloneAlarmIds
     * @param n
     */
    private static boolean isAllNormalGps(List<String> cloneAlarmIds, Node n) {
        if (cloneAlarmIds.isEmpty()) {
            n.setAlarmState(AlarmState.NORMAL);
            n.setAlarmTimeMillis(0);
            setNodeLogo(n);
            return true;
        }
        return false;
    }

    /**
     * 新数据检测
     *
     * @param cloneAlarmIds
     * @param node
     */
    private static boolean isAlarmOfNew(List<String> cloneAlarmIds, Node node) {
        // Empty ids in the set are ignored. A leaf already in ALARM whose id is present gets its
        // timestamp reset to now, which starts its 30000 ms lifetime again.
        for (String id : cloneAlarmIds) {
            if (!TextUtils.isEmpty(id) && id.equals(node.getId())) {
                node.setAlarmState(AlarmState.ALARM);
                node.setAlarmTimeMillis(System.currentTimeMillis());
                setNodeLogo(node);
                return true;
            }
        }
        return false;
    }

    /**
     * alarmMap gives the start time in milliseconds of each node's alarm. At exactly 30000 ms the
     * node is already set to normal here, while isAlarmOfOld would still keep it. A node that is
     * still alarming keeps its original start time rather than now.
     */
    public static void refreshNodeAlarmStatus(Map<String, Long> alarmMap, List<Node> mNodes) {
        for (Node n : mNodes) {
            if (TextUtils.isEmpty(n.getId())) continue;
            Long time = alarmMap.get(n.getId());
            if (time == null) continue;

            if ((System.currentTimeMillis() - time) >= MAX_ALARM_TIME) {
                n.setAlarmState(AlarmState.NORMAL);
                n.setAlarmTimeMillis(0);
            } else {
                n.setAlarmState(AlarmState.ALARM);
                n.setAlarmTimeMillis(time);
            }
            setNodeLogo(n);
        }
    }

    /**
     * 更新分组在线车辆数/总车辆数
     *
     * @param mRootNodes
     */
    public static void setGroupCount(List<Node> mRootNodes) {
        LogManager.d(TAG, "setGroupCount()");
        // Groups with no children are skipped, so their names stay as they are.
        for (Node n : mRootNodes) {
            if (n.getGroupId() == -1) continue;
            if (n.getChildren() == null || n.getChildren().size() <= 0) continue;
            // Each group gets its own new Inner instance, so the counters gathered across the
            // recursion start at zero for each group and do not carry over.
            class Inner {
                private int mTotalCount;
                private int mOnLineCount;

                /**
                 * Counts leaves at any depth below node; subgroups add only their leaves. The
                 * array returned is {online, total}, where online means olState 1.
                 */
                private int[] getGroupCount(Node node) {
                    for (Node child : node.getChildren()) {
                        if (child.getGroupId() != -1) {
                            getGroupCount(child);
                        } else {
                            mTotalCount++;
                            if (child.getOlState() == 1) {
                                ++mOnLineCount;
                            }
                        }
                    }
                    return new int[]{mOnLineCount, mTotalCount};
                }
            }

            Inner inner = new Inner();

            int[] count = inner.getGroupCount(n);

            String title;
            if (TextUtils.isEmpty(n.getCarLicence())) {
                title = String.valueOf(n.getGroupId());
            } else {
                title = n.getCarLicence();
            }

            // A longer title is cut to its first 50 characters plus "...", giving a length of 53.
            if (title.length() > MAX_NAME_LEN) {
                title = title.substring(0, MAX_NAME_LEN) + "...";
            }
            // The title length is stored before the counts are appended, so it marks where the
            // count suffix starts in the name. Example: a title of G1 with 3 leaves, 2 of them
            // online, gives "G1    (2/3)" with the index set to 2.
            n.setCarLicenceLastIndex(title.length());
            n.setName(title + "    (" + count[0] + "/" + count[1] + ")");
        }
        LogManager.d(TAG, "setGroupCount(void)");
    }

    /**
     * 更新分级树在线车辆数/总车辆数(子节点已加载出来的情况)
     *
     * @param mRootNodes 具体的树节点
     */
    public static void setSearchGroupCount(List<Node> mRootNodes) {
        // Unlike setGroupCount, groups with an empty child list are labelled too (as 0/0), and the
        // title comes only from the car licence, which must therefore be non-null.
        LogManager.d(TAG, "setSearchGroupCount()");
        for (Node n : mRootNodes) {
            if (n.getGroupId() == -1) continue;
            if (n.getChildren() == null) continue;
            class Inner {
                private int mTotalCount;
                private int mOnLineCount;

                private int[] getGroupCount(Node node, List<Node> allNodes) {
                    for (Node child : node.getChildren()) {
                        if (child.getGroupId() != -1) {
                            getGroupCount(child, allNodes);
                        } else {
                            mTotalCount++;
                            if (child.getOlState() == 1) {
                                ++mOnLineCount;
                            }
                        }
                    }
                    return new int[]{mOnLineCount, mTotalCount};
                }
            }
            Inner inner = new Inner();
            int[] count = inner.getGroupCount(n, mRootNodes);
            String title = n.getCarLicence();
            if (title.length() > MAX_NAME_LEN) {
                title = title.substring(0, MAX_NAME_LEN) + "...";
            }
            n.setCarLicenceLastIndex(title.length());
            n.setName(title + "    (" + count[0] + "/" + count[1] + ")");
        }
        LogManager.d(TAG, "setSearchGroupCount(void)");
    }

    /**
     * 当前节点的子节点是否存在于分级树中(加载出来的子节点)
     * @param node 当前树节点
     * @param child  选中的订阅树节点
     * @return
     */
    private static boolean isIncludingNode(Node node, List<Node> child) {
        // Groups match on groupId and leaves on id, so a leaf node passed here must have a
        // non-null id.
        for (Node aChild : child) {
            if (node.getGroupId() != -1) {
                if (node.getGroupId() == aChild.getGroupId()) {
                    LogManager.d("isIncludingNode", " node == " + node.toString() + ", child == " + aChild.toString());
                    return true;
                }
            } else {
                if (node.getId().equals(aChild.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 点击CheckBox时处理
     *
     * @param isChecked
     * @param node
     * @param mData
     */
    public static void setNodeCheckedStatus(boolean isChecked, Node node, List<Node> mData) {
        // The change is applied to the first node in mData with the same groupId or id, not to the
        // node passed in. For a group, its whole subtree is set first, then the group itself, then
        // its ancestors.
        if (node.getGroupId() != -1) {
            for (Node n : mData) {
                if (n.getGroupId() == node.getGroupId()) {
                    setChildrenNodeCheckedStatus(isChecked, n);
                    n.setChecked(isChecked);
                    setParentNodeCheckedStatus(isChecked, n);
                    break;
                }
            }
        } else {
            for (Node n : mData) {
                // A leaf with an empty id matches nothing, so the call changes nothing.
                if (TextUtils.isEmpty(node.getId()) || TextUtils.isEmpty(n.getId())) {
                    continue;
                }
                if (node.getId().equals(n.getId())) {
                    n.setChecked(isChecked);
                    setParentNodeCheckedStatus(isChecked, n);
                    break;
                }
            }
        }
    }

    /**
     * Walks up to the root. When checking, a parent becomes checked only if all its children are
     * checked; when unchecking, every ancestor becomes unchecked. Because isChecked is passed up
     * unchanged, a parent left unchecked also keeps each higher ancestor unchecked.
     */
    private static void setParentNodeCheckedStatus(boolean isChecked, Node node) {
        // 设置父分组的选中状态
        if (node.getParent() != null && node.getParent().getChildren() != null && node.getParent()
                .getChildren().size() > 0) {
            if (isChecked) {
                boolean isAllChecked = true;
                for (Node child : node.getParent().getChildren()) {
                    if (!child.isChecked()) {
                        isAllChecked = false;
                        break;
                    }
                }
                node.getParent().setChecked(isAllChecked);
            } else {
                node.getParent().setChecked(false);
            }
            setParentNodeCheckedStatus(isChecked, node.getParent());
        }
    }

    /**
     * Sets every node in the subtree, descendants before the node itself.
     */
    private static void setChildrenNodeCheckedStatus(boolean isChecked, Node n) {
        if (n.getChildren() == null) return;
        for (Node child : n.getChildren()) {
            setChildrenNodeCheckedStatus(isChecked, child);
            child.setChecked(isChecked);
        }
    }

    /**
     * 搜索中点击framlayout时处理
     */
    public static void setSearchNodeCheckedStatus(boolean isChecked, Node node, List<Node> mData) {
        LogManager.d(TAG, "node.getgId()=" + node.getGroupId());
        if (node.getGroupId() != -1) {
            for (Node n : mData) {
                if (n.getGroupId() == node.getGroupId()) {
                    setChildrenSearchNodeCheckedStatus(isChecked, n, mData);
                    n.setChecked(isChecked);
                    setParentSearchNodeCheckedStatus(isChecked, n, mData);
                    break;
                }
            }
        } else {
            // Unlike setNodeCheckedStatus, empty ids are not skipped, so for a leaf node.getId()
            // must be non-null.
            for (Node n : mData) {
                if (node.getId().equals(n.getId())) {
                    n.setChecked(isChecked);
                    setParentSearchNodeCheckedStatus(isChecked, n, mData);
                    break;
                }
            }
        }
    }

    private static void setParentSearchNodeCheckedStatus(boolean isChecked, Node node,
                                                         List<Node> mData) {
        if (node.getParent() != null && node.getParent().getChildren() != null && !node.getParent()
                .getChildren().isEmpty()) {
            if (isChecked) {
                boolean isAllChecked = true;
                for (Node child : node.getParent().getChildren()) {
                    if (!child.isChecked()) {
                        isAllChecked = false;
                        break;
                    }
                }
                node.getParent().setChecked(isAllChecked);
            } else {
                node.getParent().setChecked(false);
            }
            setParentSearchNodeCheckedStatus(isChecked, node.getParent(), mData);
        }
    }

    private static void setChildrenSearchNodeCheckedStatus(boolean isChecked, Node n,
                                                           List<Node> mData) {
        if (n.getChildren() == null) {
            return;
        }
        for (Node child : n.getChildren()) {
            setChildrenSearchNodeCheckedStatus(isChecked, child, mData);
            child.setChecked(isChecked);
        }
    }

    /**
     * Only checked leaves are collected; the set removes duplicate ids.
     */
    public static Set<String> getGPSSubscribe(List<Node> mAllNodes) {
        Set<String> ids = new HashSet<>();
        for (Node n : mAllNodes) {
            if (n.getGroupId() == -1 && n.isChecked()) {
                ids.add(n.getId());
            }
        }
        return ids;
    }

    public static void setGPSSubscribe(Set<String> ids, List<Node> mAllNodes) {
        for (Node n : mAllNodes) {
            // Groups are always cleared here and then rebuilt from their leaves by
            // updateGroupCheckMarks, so that call must come last.
            if (n.getGroupId() == -1 && ids.contains(n.getId())) {
                n.setChecked(true);
            } else {
                n.setChecked(false);
            }
        }
        updateGroupCheckMarks(mAllNodes);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> src) {
        List<T> dest = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            dest = (List<T>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LogManager.e(TAG, "deepCopy err:" + e);
            dest = new ArrayList<>();
        }
        return dest;
    }

    /**
     * Orders only pairs of leaves. Any pair with a group compares as 0, so the stable sort keeps
     * the order the earlier sorts gave those nodes.
     */
    static class OLStateComparator implements Comparator<Node> {

        @Override
        public int compare(Node n1, Node n2) {
            if (n1.isLeaf() && n2.isLeaf()) {
                if (n1.getOlState() == 1 && n2.getOlState() == 1) {
                    // When both leaves are online, one in ALARM comes before one in NORMAL: n1
                    // NORMAL and n2 ALARM returns 1, so n2 sorts first.
                    if (n1.getAlarmState() == AlarmState.NORMAL && n2.getAlarmState() == AlarmState.ALARM) {
                        return 1;
                    } else if (n1.getAlarmState() == AlarmState.ALARM && n2.getAlarmState() == AlarmState.NORMAL) {
                        return -1;
                    }
                }
                // All other leaf pairs are ordered by olState from high to low, so olState 1 comes
                // before 0; equal states compare as 0.
                return -Integer.compare(n1.getOlState(), n2.getOlState());
            }
            return 0;
        }
    }
}
