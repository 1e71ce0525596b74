/*
 * Adapts a tree of Nodes to a flat ListView. mAllNodes holds every node, mSearchAllNodes holds the
 * nodes matching the current search key, and mNodes holds the visible rows that
 * TreeHelper.filterVisibleNode derives from whichever list mShowState selects. Update methods
 * change node state through TreeHelper and then call refreshList. refreshList rebuilds mNodes,
 * recounts groups and notifies the ListView, at most once per 100ms, with later calls pushed onto
 * the main looper. Subclasses only build row views in getConvertView.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.Node;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.StringUtil;
import com.symetia.ceibaii.utils.TreeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 数据的适配器类
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
    private static final String TAG = TreeListViewAdapter.class.getSimpleName();
    /**
     * 默认状态，未搜索状态
     */
    public static final int NORMAL_STATUS = 2;
    /**
     * 搜索状态
     */
    public static final int SEARCH_STATUS = 1;
    /**
     * 当前状态，默认为未搜索状态
     */
    private int mShowState = NORMAL_STATUS;

    /**
     * 从可见的节点中过滤出所需要的Node
     */
    private List<Node> mNodes;
    /**
     * 所有Node节点
     */
    private List<Node> mAllNodes;
    /**
     * 搜索后的节点
     */
    protected List<Node> mSearchNodes;
    /**
     * Starts empty, so switching to SEARCH_STATUS before any search shows no rows.
     */
    private List<Node> mSearchAllNodes = new ArrayList<>();
    LayoutInflater mInflater;
    protected Context mContext;
    /**
     * 搜索框中的 key
     */
    private String mSearchStr;

    /**
     * Used only by refreshList. Refreshes closer than 100ms are delayed until the interval passes.
     */
    private long mRefreshListTime = 0;    // 刷新树列表时间，控制刷新频率
    private final Handler mRefreshHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks in refreshList can cancel the deferred
     * refresh already pending.
     */
    private final Runnable mDeferredRefresh = this::refreshList;

    private OnTreeNodeClickListener onTreeNodeClickListener;
    private OnTreeMarkClickListener onTreeMarkClickListener;

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void setOnTreeMarkClickListener(OnTreeMarkClickListener onTreeMarkClickListener) {
        this.onTreeMarkClickListener = onTreeMarkClickListener;
    }

    /**
     * 构造函数
     */
    <T> TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) {
        mContext = context;
        // Builds the full sorted node list and the initial visible rows from the raw data, using
        // the given default expand level.
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        mInflater = LayoutInflater.from(context);
        //设置节点点击时，可以展开或关闭；并且将节点点击事件继续往外分发
        tree.setOnItemClickListener((parent, view, position, id) -> {
            expandOrCollapse(position);

            if (onTreeNodeClickListener != null) {
                onTreeNodeClickListener.onNodeClick(mNodes.get(position), position);
            }
        });
    }

    @Override
    public int getCount() {
        // Counts visible rows only, not every node.
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    public void OnTreeMarkClick(View v) {
        // onTreeMarkClickListener must be set before any check box is clicked, or this call throws
        // NullPointerException.
        onTreeMarkClickListener.onMarkClick(v);
    }

    public void setShowState(int state) {
        LogUtils.INSTANCE.d(TAG, "setShowState()");

        // Changing the state does not rebuild the rows; the new source list is used at the next
        // refreshList.
        mShowState = state;
    }

    /**
     * 响应ListView的点击事件
     */
    private void expandOrCollapse(int position) {
        Node n = mNodes.get(position);
        // Leaf nodes are ignored. Only a node with children flips its expand flag and triggers a
        // refresh.
        if (n == null) return;
        //正常节点
        if (!n.isLeaf()) {
            n.setExpand(!n.isExpand());
            refreshList();
        }
    }

    public void onSearchByKey(String key) {
        mSearchStr = key;
        // An empty key is still stored as mSearchStr for later re-filtering, but the search
        // results and the rows are left unchanged.
        if (StringUtil.INSTANCE.isEmpty(key)) {
            return;
        }
        LogUtils.INSTANCE.d(TAG, "onSearchByKey()");
        //根据 key 进行搜索
        mSearchAllNodes = TreeHelper.filterNodeByKey(mAllNodes, key);
        TreeHelper.setEnterSearchMark(mSearchAllNodes);
        refreshList();
    }

    private void refreshList() {
        //刷新列表可控制刷新频率
        long tick = System.currentTimeMillis();
        // For example, a refresh at 1000ms sets the mark, and one at 1050ms is rescheduled
        // to run at 1100ms.
        if (tick - mRefreshListTime < 100) {//刷新间隔至少100ms
            // Cancelling first merges a burst of calls into one pending refresh on the main
            // thread.
            mRefreshHandler.removeCallbacks(mDeferredRefresh);
            mRefreshHandler.postDelayed(mDeferredRefresh, 100 - (tick - mRefreshListTime));
            return;
        }
        // The mark moves only when a refresh actually runs, so throttled calls do not push the
        // window forward.
        mRefreshListTime = tick;

        // In search mode, group counts are computed over the search results; otherwise they are
        // computed over all nodes.
        if (mShowState == SEARCH_STATUS) {
            mNodes = TreeHelper.filterVisibleNode(mSearchAllNodes);
            //统计搜索节点的组数量
            TreeHelper.setSearchGroupCount(mSearchAllNodes);
        } else {
            mNodes = TreeHelper.filterVisibleNode(mAllNodes);
            //统计节点的组数量
            TreeHelper.setGroupCount(mAllNodes);
        }
        notifyDataSetChanged();
    }

    /**
     * 展开列表
     */
    public void expandTree(Map<Integer, Object> expandMap) {
        LogUtils.INSTANCE.d(TAG, "expandTree()");
        TreeHelper.expandTree(expandMap, mAllNodes);
        refreshList();
    }

    /**
     * 获取展开列表
     */
    public Map<Integer, Object> getExpandMap() {
        return TreeHelper.getExpandMap(mAllNodes);
    }

    // 初始化树
    public void setTreeDatas(List<T> datas, int defaultExpandLevel, Set<String> subscribeMap) {
        // datas must be a non-null CopyOnWriteArrayList of Node. A null list fails here, and any
        // other list type fails the cast below with ClassCastException.
        LogUtils.INSTANCE.d(TAG, "setTreeDatas()，datas.size()=" + datas.size());

        // 初始化所有节点
        mAllNodes = (CopyOnWriteArrayList<Node>) datas;
        TreeHelper.setGPSSubscribe(subscribeMap, mAllNodes);

        //过滤出需要显示的 Node
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);

        // Unlike the other update methods, this sets mNodes from mAllNodes and notifies right
        // away. It does not check the show state, does not recount groups and skips the 100ms
        // throttle.
        notifyDataSetChanged();

        // Listeners receive the adapter's own list reference, not a copy.
        EventBus.getDefault().post(new MsgEvent.UpdateTreeDatasEvent(mAllNodes));
    }

    // 根据需要更新树
    public void refreshTreeDatas(List<T> datas, Map<String, Integer> olStatusMap,
                                 Map<String, Long> alarmMap,
                                 Map<Integer, Object> expandMap, Set<String> subscribeMap) {
        // 初始化所有节点
        mAllNodes = (CopyOnWriteArrayList<Node>) datas;

        // 实时更新树状态数据
        TreeHelper.setNodeOLStatus(olStatusMap, mAllNodes);

        //刷新节点的报警状态
        TreeHelper.refreshNodeAlarmStatus(alarmMap, mAllNodes);

        // 设置展开、订阅节点状态
        TreeHelper.expandTree(expandMap, mAllNodes);
        TreeHelper.setGPSSubscribe(subscribeMap, mAllNodes);

        //更新树列表（先排序树列表）
        mAllNodes = TreeHelper.sortTree(mAllNodes);

        // Online status, alarm and expand changes reorder mAllNodes, so the search results are
        // filtered again from the sorted list using the stored key.
        if (mShowState == SEARCH_STATUS) {
            mSearchAllNodes = TreeHelper.filterNodeByKey(mAllNodes, mSearchStr);
            TreeHelper.setEnterSearchMark(mSearchAllNodes);
        }

        // The result goes through the throttle, so the ListView may update up to 100ms later.
        refreshList();

        EventBus.getDefault().post(new MsgEvent.UpdateTreeDatasEvent(mAllNodes));
    }


    /**
     * The synchronized wrapper is backed by nodes, so later changes through either reference are
     * seen by both.
     */
    public void setTreeNodes(List<Node> nodes) {
        LogUtils.INSTANCE.d(TAG, "setTreeNodes()");
        LogUtils.INSTANCE.d(TAG, "nodes.size()=" + nodes.size());

        //保存为线程安全的节点列表
        mAllNodes = Collections.synchronizedList(nodes);

        refreshList();
    }

    /**
     * 更新树在线离线状态
     */
    public void updateTreeOLStatus(Map<String, Integer> olStatusMap) {
        //更新树状态数据
        TreeHelper.setNodeOLStatus(olStatusMap, mAllNodes);

        //排序树列表
        mAllNodes = TreeHelper.sortTree(mAllNodes);

        // Re-filtering after the sort keeps the search results in the new order.
        if (mShowState == SEARCH_STATUS) {
            mSearchAllNodes = TreeHelper.filterNodeByKey(mAllNodes, mSearchStr);
            TreeHelper.setEnterSearchMark(mSearchAllNodes);
        }

        //刷新列表
        refreshList();
    }

    /**
     * 更新树节点的报警状态
     */
    public void updateTreeAlarmStatus(Set<String> setId) {
        LogUtils.INSTANCE.d(TAG, "updateTreeAlarmStatus()");

        //刷新节点的报警状态
        TreeHelper.setNodeAlarmStatus(setId, mAllNodes);

        //刷新列表
        refreshList();
    }

    /**
     * 保存树 checkBox 选中状态
     */
    public void updateTreeCheckedStatus(boolean isChecked, Node node) {
        LogUtils.INSTANCE.d(TAG, "updateTreeCheckedStatus()");

        // In search mode the check state is written through the search result list rather than the
        // full list.
        if (mShowState == TreeListViewAdapter.SEARCH_STATUS) { // 搜索时
            //更新搜索节点的选中状态
            TreeHelper.setSearchNodeCheckedStatus(isChecked, node, mSearchAllNodes);
        } else {
            //更新节点的选中状态
            TreeHelper.setNodeCheckedStatus(isChecked, node, mAllNodes);
        }

        //刷新列表
        refreshList();
    }

    /**
     * GPS 推送订阅
     */
    public Set<String> getGPSSubscribe() {
        // Derived from mAllNodes, so it reflects every node, not just the visible or searched
        // ones.
        return TreeHelper.getGPSSubscribe(mAllNodes);
    }


    public interface OnTreeNodeClickListener {
        void onNodeClick(Node node, int position);
    }

    public interface OnTreeMarkClickListener {
        void onMarkClick(View view);
    }
}
