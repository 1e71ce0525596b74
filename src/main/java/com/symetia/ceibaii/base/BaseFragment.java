/*
 * Base for fragments that mirrors BaseActivity: onAttach keeps the host when it is a BaseActivity,
 * onCreate applies the density through it, and onCreateView inflates bindLayout, binds views,
 * loads the current login user, then calls initViews and doBusiness. Subscriptions added through
 * IBaseView are cleared on both onDestroy and onDetach. It also provides activity launching
 * through the host, pull-to-refresh label setup and the same 60-second message-server timer as the
 * activity.
 */
package com.symetia.ceibaii.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.utils.MapDealUtils;
import com.symetia.ceibaii.utils.ScreenUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public abstract class BaseFragment extends Fragment implements IBaseView {

    /**
     * Read again each time the view is created, so it holds whoever is logged in at that point.
     */
    protected LoginUserEntity mLoginUserEntity;
    protected View mBaseView = null;
    /**
     * onCreate uses this directly, so the host activity must extend BaseActivity.
     */
    protected BaseActivity baseActivity;
    protected final MapDealUtils mMapDealUtils = new MapDealUtils();
    protected Bundle baseSavedInstanceState;
    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(baseActivity, baseActivity.getApplication());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing here and again in onDestroy is harmless, since clearing an empty container does
        // nothing.
        disposeAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager adds the returned view to the container.
        mBaseView = inflater.inflate(bindLayout(), null);
        // The Unbinder is kept so onDestroy can release the bindings.
        unbinder = ButterKnife.bind(this, mBaseView);
        this.baseSavedInstanceState = savedInstanceState;
        mLoginUserEntity = LoginBizImpl.getInstance().getLoginUserEntity();
        initViews();
        doBusiness();
        return mBaseView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        disposeAll();
    }

    protected void showToast(String msg) {
        showToast(getContext(), msg);
    }

    protected void startActivity(Class<? extends BaseActivity> cls, boolean finish) {
        startActivity(cls, null, finish);
    }

    protected void startActivity(Class<? extends BaseActivity> cls, Bundle bundle, boolean finish) {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity, so the call does nothing; finish closes the host
        // activity, not only the fragment.
        if (activity == null) return;
        Intent intent = new Intent(activity, cls);
        if (bundle != null) intent.putExtras(bundle);

        startActivity(intent);

        if (finish) activity.finish();
    }

    /**
     * The (true, false) proxy sets the header labels and (false, true) the footer labels, each for
     * the pull, refreshing and release states.
     */
    protected void setPTRText(PullToRefreshBase<ListView> ptrl) {
        ILoadingLayout startLabelsp = ptrl.getLoadingLayoutProxy(true, false);
        startLabelsp.setPullLabel(getString(R.string.MJRefreshHeaderIdleText));
        startLabelsp.setRefreshingLabel(getString(R.string.MJRefreshHeaderRefreshingText));
        startLabelsp.setReleaseLabel(getString(R.string.MJRefreshHeaderPullingText));

        ILoadingLayout endLabelsp = ptrl.getLoadingLayoutProxy(false, true);
        endLabelsp.setPullLabel(getString(R.string.MJRefreshBackFooterIdleText));
        endLabelsp.setRefreshingLabel(getString(R.string.MJRefreshBackFooterRefreshingText));
        endLabelsp.setReleaseLabel(getString(R.string.MJRefreshBackFooterPullingText));
    }

    private Disposable mConnectMsgServerTimeoutDisposable;

    @Override
    public void dealConnectMsgServerSuccess() {
        dispose(mConnectMsgServerTimeoutDisposable);
    }

    @Override
    public void dealConnectMsgServerTimeOut() {
        dispose(mConnectMsgServerTimeoutDisposable);
    }

    /**
     * Same as BaseActivity: each call restarts a 60-second main-thread timer that ends in
     * dealConnectMsgServerTimeOut unless success disposes it first.
     */
    public void dealConnectMsgServer() {
        dispose(mConnectMsgServerTimeoutDisposable);
        mConnectMsgServerTimeoutDisposable = Observable.timer(60000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(aLong -> dealConnectMsgServerTimeOut());
    }
}
