package com.symetia.ceibaii.back.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.network.ServerUtils;

/**
 * Holds one LiveData per query. Each request method hands its result to the matching LiveData, and
 * observers read it from there.
 */
public class BackViewModel extends ViewModel {
    private static final String TAG = BackViewModel.class.getSimpleName();

    /**
     * Shared singleton instance rather than one per ViewModel.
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

    /**
     * postValue lets the callback run on any thread while observers get the value on the main
     * thread. If several results are posted before delivery, observers see only the last one.
     */
    public void searchMonthCalendarFromServer(String activeToken, String year, String month) {
        mServerUtils.getMonthFromServer(activeToken, year, month, mSearchMonthCalendarFromServerLiveData::postValue);
    }

    public void searchGpsDay(String channel, int year, int month) {
        mServerUtils.searchGpsDay(channel, year, month, mSearchGpsDayLiveData::postValue);
    }

    public void searchGpsDetail(String token, String year, String channel) {
        mServerUtils.searchGpsDetail(token, year, channel, mSearchGpsDetailLiveData::postValue);
    }

    public void searchFileListFromServer(String token, String timeStart, String timeEnd, String pageNum) {
        mServerUtils.getFileListFromServer(token, timeStart, timeEnd, pageNum, mSearchRecordVideoFileFromServerLiveData::postValue);

    }

    /**
     * Same pattern as the server queries; results land in the Cb3 calendar LiveData.
     */
    public void searchMonthCalendarFromCb3(int channel, String type, String token, String timeStart) {
        mServerUtils.searchAllCalendarFromCb3(channel, type, token, timeStart, mSearchMonthCalendarFromCb3LiveData::postValue);
    }

    public void getRecordVideoFileFromCb3(int channel, String firstTime, String secondTime, String type) {
        mServerUtils.getVideoFileFromCb3(channel, firstTime, secondTime, type, mSearchRecordVideoFileFromCb3LiveData::postValue);
    }
}
