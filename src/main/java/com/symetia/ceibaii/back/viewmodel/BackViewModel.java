/*
 * Holds one LiveData per query and forwards each query to the shared ServerUtils instance, handing
 * it the matching LiveData's postValue as the result callback. A screen calls a search method and
 * observes the paired field. Repeated calls land in the same field, so a newer response replaces
 * the older one.
 */
package com.symetia.ceibaii.back.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.network.ServerUtils;

public class BackViewModel extends ViewModel {
    private static final String TAG = BackViewModel.class.getSimpleName();

    /**
     * Shared singleton, so every instance of this ViewModel goes through the same ServerUtils
     * object.
     */
    private final ServerUtils mServerUtils = ServerUtils.getInstance();

    /**
     * 从服务器请求某些日期的数据
     */
    public final MutableLiveData<HttpMsg> mSearchMonthCalendarFromServerLiveData = new MutableLiveData<>();

    /**
     * 根据日期请求GPS接口,返回GPS是否有数据
     */
    public final MutableLiveData<HttpMsg> mSearchGpsDayLiveData = new MutableLiveData<>();

    /**
     * 根据日期请求GPS接口,返回GPS详情
     */
    public final MutableLiveData<HttpMsg> mSearchGpsDetailLiveData = new MutableLiveData<>();

    /**
     * 请求服务器回放文件
     */
    public final MutableLiveData<HttpMsg> mSearchRecordVideoFileFromServerLiveData = new MutableLiveData<>();

    /**
     * 从卡请求日历
     */
    public final MutableLiveData<HttpMsg> mSearchMonthCalendarFromCb3LiveData = new MutableLiveData<>();

    /**
     * 从卡请求回放视频文件列表
     */
    public final MutableLiveData<HttpMsg> mSearchRecordVideoFileFromCb3LiveData = new MutableLiveData<>();

    public void searchMonthCalendarFromServer(String devId, String startTime, String endTime) {
        // postValue lets the callback fire on any thread; observers get the value on the main
        // thread, and if several values arrive before it runs only the last is delivered.
        mServerUtils.getMonthFromServer(devId, startTime, endTime, mSearchMonthCalendarFromServerLiveData::postValue);
    }

    public void searchGpsDay(String devId, int year, int month) {
        mServerUtils.searchGpsDay(devId, year, month, mSearchGpsDayLiveData::postValue);
    }

    public void searchGpsDetail(String devId, String startTime, String endTime) {
        mServerUtils.searchGpsDetail(devId, startTime, endTime, mSearchGpsDetailLiveData::postValue);
    }

    public void searchFileListFromServer(String devId, String startTime, String endTime, String channels) {
        // Unlike the other server queries, this one also takes a channels string, passed through
        // unchanged.
        mServerUtils.getFileListFromServer(devId, startTime, endTime, channels, mSearchRecordVideoFileFromServerLiveData::postValue);

    }

    public void searchMonthCalendarFromCb3(int vehicleId, String beginTime, String endTime, String storageType) {
        mServerUtils.searchAllCalendarFromCb3(vehicleId, beginTime, endTime, storageType, mSearchMonthCalendarFromCb3LiveData::postValue);
    }

    public void getRecordVideoFileFromCb3(int vehicleId, String beginTime, String endTime, String sourceType) {
        mServerUtils.getVideoFileFromCb3(vehicleId, beginTime, endTime, sourceType, mSearchRecordVideoFileFromCb3LiveData::postValue);
    }
}
