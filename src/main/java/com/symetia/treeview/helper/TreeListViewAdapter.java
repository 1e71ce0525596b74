/*
 * Adapts a tree of Node objects to an Android ListView, keeping the full tree in mAllNodes, a
 * search-result tree in mSearchAllNodes and the flat list of visible rows in mNodes, which is the
 * only list the ListView reads. Row taps toggle expansion, and most state changes (expansion,
 * online, alarm and tree data) end in refreshList, which throttles calls before
 * filterAndNotifyData rebuilds the visible rows on a new thread. The new rows are swapped in on
 * the main thread. mShowState decides whether refreshes and updates work on the full tree or the
 * search tree, and subclasses build each row through getConvertView.
 */
package com.symetia.treeview.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.symetia.baselibary.utils.LogManager;
import com.symetia.treeview.entity.Node;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.Retention;

public abstract class TreeListViewAdapter<T> extends BaseAdapter {
    private static final String TAG = TreeListViewAdapter.class.getSimpleName();
    /**
     * Chooses which tree filterAndNotifyData and the update methods use; it is read on background
     * threads as well as the main thread.
     */
    private int mShowState = ShowState.NORMAL_STATUS;
    protected LayoutInflater mInflater;
    protected boolean isShowCheckbox = true;
    /**
     * Visible rows shown by the list; reassigned on the main thread when a filter result arrives,
     * or directly in setTreeDatas.
     */
    private List<Node> mNodes;
    private List<Node> mAllNodes;
    /**
     * Tree built by the last completed search from a deep copy of mAllNodes, so its expand and
     * mark flags do not touch the full tree.
     */
    private List<Node> mSearchAllNodes = new ArrayList<>();
    private OnTreeNodeClickListener onTreeNodeClickListener;
    private OnTreeMarkClickListener onTreeMarkClickListener;
    private long refreshExpandOrCollapseTime = 0; //上次展开或折叠的时间
    private long mRefreshListTime = 0;
    private long mSortIntervalTime = 0;
    private boolean searching;
    /**
     * Each Disposable holds the latest task of its kind, so starting a new one first disposes the
     * old and only the newest result is applied.
     */
    private Disposable filterDisposable;
    private Disposable mSearchDisposable;
    private Disposable mIntervalSortDisposable;
    private Disposable mIntervalRefreshDisposable;
    /**
     * Last search key, kept so refreshTreeDatas can run the same search again on new data.
     */
    private String mSearchStr;

    //展开及禁止展开
    public void setSearching(boolean searching) {
        // While true, row clicks and mark clicks are ignored; a finished search in onSearchByKey
        // sets it back to false.
        this.searching = searching;
    }


    <T> TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int filter) {
        /*
         * 对所有的Node进行排序
         */
        mAllNodes = TreeHelper.getSortedNodes(datas, filter);
        /*
         * 过滤出可见的Node
         */
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);

        /*
         * 设置节点点击时，可以展开以及关闭；并且将ItemClick事件继续往外公布
         */
        mInflater = LayoutInflater.from(context);

        // Row clicks toggle expansion and are then passed on to the outside listener.
        mTree.setOnItemClickListener((parent, view, position, id) -> {
            if (searching) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // Debounce: a tap at 0 ms is accepted, and a tap at 60 ms is dropped because 60 < 100;
            // the time is recorded only for accepted taps.
            if (currentTime - refreshExpandOrCollapseTime < 100) {
                return;
            }
            refreshExpandOrCollapseTime = currentTime;

            // mNodes is reassigned only when the task that refreshList starts delivers its result,
            // so the listener normally still gets the node that was tapped.
            expandOrCollapse(position);

            if (onTreeNodeClickListener != null) {
                onTreeNodeClickListener.onNodeClick(mNodes.get(position), position);
            }
        });
    }

    public void setShowCheckbox(boolean showCheckbox) {
        isShowCheckbox = showCheckbox;
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void setOnTreeMarkClickListener(OnTreeMarkClickListener onTreeMarkClickListener) {
        this.onTreeMarkClickListener = onTreeMarkClickListener;
    }


    @Override
    public int getCount() {
        // Sizes the list from the visible rows only, so collapsed children are not counted.
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it is not stable across refreshes that reorder or hide
        // nodes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Node node = mNodes.get(position);

        // Row layout is left to the subclass, which receives the node already looked up for this
        // position.
        convertView = getConvertView(node, position, convertView, parent);
        return convertView;
    }


    /**
     * 标记点击事件，搜索中不响应
     *
     * @param location
     */
    public void OnTreeMarkClick(View location) {
        if (searching) {
            return;
        }
        // Marks are handled only outside a search, and are then passed straight to the listener
        // set through setOnTreeMarkClickListener.
        onTreeMarkClickListener.onMarkClick(location);
    }

    /**
     * 设置树的显示状态（ShowState）
     *
     * @param status
     */
    public void setShowState(int status) {
        mShowState = status;
    }


    /**
     * 相应ListView的点击事件 展开或关闭某节点
     *
     * @param position
     */
    private void expandOrCollapse(int position) {
        LogManager.e(TAG, "expandOrCollapse mAllNodes size == " + mAllNodes.size());
        Node node = mNodes.get(position);
        if (node == null) return;

        // Leaf nodes are left alone; for other nodes the expand flag is flipped and refreshList
        // rebuilds mNodes so the children appear or disappear.
        if (!node.isLeaf()) {
            node.setExpand(!node.isExpand());
            refreshList();
        }
    }


    /**
     * 模糊查询
     *
     * @param keyStr
     */
    public void onSearchByKey(String keyStr) {
        // A new key cancels a search still running, so an older result can never replace a newer
        // one.
        dispose(mSearchDisposable);
        mSearchStr = keyStr;
        LogManager.d(TAG, "onSearchByKey()");
        mSearchDisposable = Observable.fromCallable(() -> {
            // The search runs on a deep copy so that filtering and sorting leave mAllNodes and its
            // expansion state unchanged.
            List<Node> rootNodes = TreeHelper.getRootNodes(TreeHelper.deepCopy(mAllNodes));

            List<Node> searchNodes = new ArrayList<>();
            searchNodes = TreeHelper.filterNodeByKey(rootNodes, searchNodes, keyStr);
            searchNodes = TreeHelper.sortTree(searchNodes);
            TreeHelper.setEnterSearchMark(searchNodes);
            return searchNodes;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    mSearchAllNodes = res;
                    searching = false;
                    LogManager.e(TAG, "onSearchByKey keyStr == " + mSearchStr + ", mSearchAllNodes len == " + mSearchAllNodes.size());
                    // The search tree is only shown if mShowState is SEARCH_STATUS when the filter
                    // task runs; otherwise the full tree is filtered again.
                    filterAndNotifyData();
                });

    }

    /**
     * 刷新列表的间隔时间
     */
    public void refreshList() {
        long currentTime = System.currentTimeMillis();
        dispose(mIntervalRefreshDisposable);
        // Calls within 100 ms of the last immediate refresh are put off; each such call disposes
        // the pending timer, so a burst of calls ends in one refresh 100 ms after the last call.
        // The timer fires off the main thread, which is allowed because filterAndNotifyData
        // delivers its result on the main thread.
        if (currentTime - mRefreshListTime < 100) {
            //距上次刷新不足100ms，延迟刷新
            mIntervalRefreshDisposable = Observable.timer(100, TimeUnit.MILLISECONDS)
                    .subscribe(aLong -> filterAndNotifyData());
            return;
        }
        // Only immediate refreshes move the time mark, so deferred ones do not extend the window.
        mRefreshListTime = currentTime;
        filterAndNotifyData();
    }

    private void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


    //过滤并刷新数据
    private void filterAndNotifyData() {
        // Disposing the previous filter keeps a slower, older result from overwriting mNodes after
        // a newer one.
        dispose(filterDisposable);
        filterDisposable = Observable.fromCallable(() -> {
            List<Node> nodes;
            if (mShowState == ShowState.SEARCH_STATUS) {
                nodes = TreeHelper.filterVisibleNode(mSearchAllNodes);
                // Group counts are recomputed as part of the same background pass, before the rows
                // are handed to the list.
                TreeHelper.setSearchGroupCount(mSearchAllNodes);
            } else {
                nodes = TreeHelper.filterVisibleNode(mAllNodes);
                TreeHelper.setGroupCount(mAllNodes);
            }
            return nodes;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    mNodes = res;
                    notifyDataSetChanged();
                });
    }


    /**
     * 树特定结构设置（组、开、关）
     *
     * @param expandMap
     */
    public void expandTree(Map<Integer, Object> expandMap) {
        LogManager.d(TAG, "expandTree()");
        TreeHelper.expandTree(expandMap, mAllNodes);
        refreshList();
    }

    public Map<Integer, Object> getExpandMap() {
        return TreeHelper.getExpandMap(mAllNodes);
    }

    /**
     * 将原有树清空，重新插入树结构
     *
     * @param datas
     */
    public void setTreeDatas(List<T> datas, int device, Set<String> gpsLiveType) {
        LogManager.d(TAG, "setTreeDatas()，datas.size()=" + datas.size());
        // The cast needs datas to really be a CopyOnWriteArrayList, or it throws
        // ClassCastException; the list object itself becomes the adapter's tree.
        mAllNodes = (CopyOnWriteArrayList) datas;
        TreeHelper.setGPSSubscribe(gpsLiveType, mAllNodes);
        // The visible rows are rebuilt right away on the calling thread, without the throttle in
        // refreshList.
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        notifyDataSetChanged();
    }

    /**
     * 刷新树数据：设置在线状态、报警状态、展开状态、GPS订阅，并排序
     *
     * @param datas
     */
    public void refreshTreeDatas(List<T> datas, Map<String, Integer> olMap, Map<String, Long> alarmTimeMap,
                                 Map<Integer, Object> expandKeyMap, Set<String> gpsSubscribeSet) {
        mAllNodes = (CopyOnWriteArrayList) datas;
        TreeHelper.setNodeOLStatus(olMap, mAllNodes);
        TreeHelper.refreshNodeAlarmStatus(alarmTimeMap, mAllNodes);
        // Expansion, online, alarm and GPS flags are applied before sorting so that the sort sees
        // the new states.
        TreeHelper.expandTree(expandKeyMap, mAllNodes);
        TreeHelper.setGPSSubscribe(gpsSubscribeSet, mAllNodes);
        mAllNodes = TreeHelper.sortTree(mAllNodes);

        // In search mode the search is run again on the new tree, and its result causes the
        // refresh; with an empty key nothing is redrawn here.
        if (mShowState == ShowState.SEARCH_STATUS) {
            if (!TextUtils.isEmpty(mSearchStr)) {
                onSearchByKey(mSearchStr);
            }
        } else {
            refreshList();
        }

    }

    /**
     * 更新节点在线状态，排序间隔不小于1秒
     *
     * @param olMap
     */
    public void updateTreeOLState(Map<String, Integer> olMap) {
        TreeHelper.setNodeOLStatus(olMap, mAllNodes);
        if (mShowState == ShowState.SEARCH_STATUS) {
            TreeHelper.setNodeOLStatus(olMap, mSearchAllNodes);
        }

        long currentTime = System.currentTimeMillis();
        dispose(mIntervalSortDisposable);
        // Sorting runs at most about once a second: with the last sort at 4,500 ms, a call at
        // 6,000 ms sorts now, while a call at 5,000 ms sets a one-second timer instead. Each new
        // call cancels a pending timer.
        if (currentTime - mSortIntervalTime > 1000) {
            //执行连续排序
            intervalTimeSort(currentTime);
            LogManager.d(TAG, "currentTime - mSortIntervalTime > 1000 mAllNodes size == " + mAllNodes.size());
        } else {
            //距上次排序不足1秒，延迟排序
            mIntervalSortDisposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(aLong -> {
                        // The timer passes the time of the call that scheduled it, not the time it
                        // fires.
                        intervalTimeSort(currentTime);
                        LogManager.d(TAG, "timer 100  mAllNodes size == " + mAllNodes.size());
                        refreshList();
                        dispose(mIntervalSortDisposable);
                    });
        }
        // The new online flags are shown at once, even when sorting is put off.
        refreshList();
    }

    private void intervalTimeSort(long currentTime) {
        mSortIntervalTime = currentTime;
        // Resetting the refresh time lets the next refreshList run at once instead of being put
        // off by the 100 ms window.
        mRefreshListTime = 0;
        mAllNodes = TreeHelper.sortTree(mAllNodes);
        if (mShowState == ShowState.SEARCH_STATUS) {
            mSearchAllNodes = TreeHelper.sortTree(mSearchAllNodes);
        }
    }

    /**
     * 更新节点报警状态
     *
     * @param alarmIds
     */
    public void updateTreeAlarmState(Set<String> alarmIds) {
        LogManager.d(TAG, "updateTreeAlarmStatus()");
        boolean refresh = TreeHelper.setNodeAlarmStatus(alarmIds, mAllNodes);
        if (mShowState == ShowState.SEARCH_STATUS) {
            // In search mode the value returned for the search tree decides whether to sort and
            // refresh.
            refresh = TreeHelper.setNodeAlarmStatus(alarmIds, mSearchAllNodes);
        }

        if (refresh) {
            // Only the full tree is sorted here; the search tree keeps its order.
            mAllNodes = TreeHelper.sortTree(mAllNodes);
            refreshList();
        }
    }


    /**
     * 更新节点选中状态
     *
     * @param checked
     */
    public Observable<Integer> updateTreeCheckedState(boolean checked, Node node) {
        LogManager.e(TAG, "updateTreeCheckedState start mAllNodes count == " + mAllNodes.size());

        // Returns a cold Observable: nothing changes until the caller subscribes, and then the
        // work runs on the io scheduler and emits 0 on the main thread. It does not refresh the
        // list itself.
        return Observable.fromCallable(() -> {
            if (mShowState == ShowState.SEARCH_STATUS) {
                TreeHelper.setSearchNodeCheckedStatus(checked, node, mSearchAllNodes);
            } else {
                TreeHelper.setNodeCheckedStatus(checked, node, mAllNodes);
            }

            LogManager.e(TAG, "updateTreeCheckedState end mAllNodes count == " + mAllNodes.size());
            return 0;

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Set<String> getGPSSubscribe() {
        // The GPS set is read from and written to whichever tree mShowState makes current.
        return TreeHelper.getGPSSubscribe(mShowState == ShowState.SEARCH_STATUS ? mSearchAllNodes : mAllNodes);
    }

    public void setGPSSubscribe(Set<String> gpsSubscribe) {
        TreeHelper.setGPSSubscribe(gpsSubscribe, mShowState == ShowState.SEARCH_STATUS ? mSearchAllNodes : mAllNodes);
    }

    /**
     * 获取已刷新的节点
     *
     * @return
     */
    public List<Node> getAllNodes() {
        // Returns the adapter's own list, so changes made through it change the tree the adapter
        // uses.
        return mAllNodes;
    }

    /**
     * 点击响应事件
     */
    public interface OnTreeNodeClickListener {
        void onNodeClick(Node node, int position);
    }

    @FunctionalInterface
    public interface OnTreeMarkClickListener {
        void onMarkClick(View location);
    }

    /**
     * 更新TreeListViewAdapter 树控件的状态
     */
    @Retention(AnnotationRetention.SOURCE)
    public @interface ShowState {
        /**
         * Plain int constants for setShowState; the annotation only marks the group and is not
         * checked at runtime.
         */
        int SEARCH_STATUS = 1; //模糊搜索
        int NORMAL_STATUS = 2; //默认
    }

    /**
     * 树控件的样式
     * @param node
     * @param position
     * @param convertView
     * @param parent
     */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

}
