/*
 * Abstract popup that looks up an address for coordinates through one of three map services,
 * chosen by login configuration and by which keys are available. Subclasses implement the three
 * lookups.
 */
package com.symetia.ceibaii.view;

import android.widget.PopupWindow;

import com.symetia.ceibaii.network.ServerUtils;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.util.List;

public abstract class BasePopupWindow extends PopupWindow {

    public abstract void getAddressFromBd(List<Double> list, String mapKey);

    public abstract void getAddressFromGoogle(List<Double> list, String mapKey);

    public abstract void getAddressFromOpenStreet(List<Double> list);

    public void getAddressFromMap(List<Double> latLng){
        // If the Baidu map is shown but its key is empty, Google is skipped and control falls
        // through to OpenStreetMap, which needs no key. An empty Google key falls through the same
        // way.
        if(VersionManager.INSTANCE.getLogin().showBaiduMap()){
            String bdMapKey = ServerUtils.getInstance().getBaiduMapKey();
            if(StringUtil.INSTANCE.isNotEmpty(bdMapKey)){
                getAddressFromBd(latLng,bdMapKey);
                return;
            }
        } else {
            String googleMapKey = ServerUtils.getInstance().getGoogleMapKey();
            if (StringUtil.INSTANCE.isNotEmpty(googleMapKey)) {
                getAddressFromGoogle(latLng,googleMapKey);
                return;
            }
        }
        getAddressFromOpenStreet(latLng);
    }
}
