/*
 * Abstract base for data-center screens that stores a parent Fragment reference and wraps the base
 * class's main dialog as showLoad and dismissLoad.
 */
package com.symetia.ceibaii.datacenter.view;

import androidx.fragment.app.Fragment;

import com.symetia.ceibaii.base.BaseFragment;

public abstract class DataCenterFragment extends BaseFragment {
    public Fragment mFragment;

    public void setParentFragment(Fragment parentFragment) {
        mFragment = parentFragment;
    }

    protected void showLoad() {
        showMainDialog();
    }

    protected void dismissLoad() {
        hideMainDialog();
    }
}
