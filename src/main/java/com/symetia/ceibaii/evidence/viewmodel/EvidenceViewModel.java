/*
 * Exposes evidence queries to the UI as LiveData. Each public method hands its arguments to the
 * shared ServerUtils instance, together with a callback that posts the reply HttpMsg into one
 * field. postValue may be called from any thread and delivers on the main thread. If several
 * replies arrive before delivery, observers see only the latest one.
 */
package com.symetia.ceibaii.evidence.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.network.ServerUtils;

import java.util.List;

public class EvidenceViewModel extends ViewModel {

    private static final String TAG = EvidenceViewModel.class.getSimpleName();

    private final ServerUtils mServerUtils = ServerUtils.getInstance();

    public final MutableLiveData<HttpMsg> mSearchEvidenceListLiveData = new MutableLiveData<>();

    /**
     * Unlike the other fields this one is not final, so it can be reassigned; observers attached
     * to the old instance would then miss later details.
     */
    public MutableLiveData<HttpMsg> mEvidenceDetailInfoLiveData = new MutableLiveData<>();

    public final MutableLiveData<HttpMsg> mUploadRedEvidenceLiveData = new MutableLiveData<>();

    public final MutableLiveData<HttpMsg> mSearchEvidenceLiveData = new MutableLiveData<>();

    public final MutableLiveData<HttpMsg> mSearchEvidencePicInfoData = new MutableLiveData<>();

    public final MutableLiveData<HttpMsg> mSearchEvidenceDetailData = new MutableLiveData<>();

    public final MutableLiveData<HttpMsg> mSearchEvidenceVideoListData = new MutableLiveData<>();


    public EvidenceViewModel() {
    }

    /**
     * Replies land in mSearchEvidenceListLiveData, while the other two list overloads use
     * mSearchEvidenceLiveData; bRedEvidence and extraOpt go to the server unchanged.
     */
    public void searchEvidenceList(List<String> deviceList, String startTime, boolean bRedEvidence, int selectPage, String extraOpt) {

        mServerUtils.searchEvidenceList(deviceList,  startTime,  bRedEvidence,  selectPage,  extraOpt,
                mSearchEvidenceListLiveData::postValue);
    }

    public void getEvidenceDetailInfo(int evidenceId) {

        mServerUtils.getEvidenceDetailInfo(evidenceId,
                mEvidenceDetailInfoLiveData::postValue);
    }
    public void uploadRedEvidence(int evidenceId) {

        mServerUtils.uploadRedEvidence(evidenceId,
                mUploadRedEvidenceLiveData::postValue);
    }

    /**
     * Shares mSearchEvidenceLiveData with the overload below, so an observer of that field gets
     * results of both and cannot tell which call produced a value.
     */
    public void searchEvidenceList(List<String> devList, int event, String startTime,int selectPage, String extraOpt) {

        mServerUtils.searchEvidenceList(devList,event,startTime,selectPage, extraOpt,
                mSearchEvidenceLiveData::postValue);
    }


    public  void searchEvidenceList(List<String> devList, List<Integer> event, String startTime, String stopTime,
                                           int selectPage) {
        mServerUtils.searchEvidenceList(devList,event,startTime,stopTime,selectPage,
                mSearchEvidenceLiveData::postValue);
    }

    public void searchEvidencePicList(String keyInfo) {

        mServerUtils.searchEvidencePicList(keyInfo,
                mSearchEvidencePicInfoData::postValue);
    }

    /**
     * The key array is forwarded as given; replies land in mSearchEvidenceDetailData.
     */
    public void searchEvidenceDetail(String[] keyInfo) {
        mServerUtils.searchEvidenceDetail(keyInfo,
                mSearchEvidenceDetailData::postValue);
    }

    public void searchEvidenceVideoList(String keyInfo) {

        mServerUtils.searchEvidenceVideoList(keyInfo,
                mSearchEvidenceVideoListData::postValue);
    }


}
