/*
 * Manages live preview with one STNetStream per channel, kept in a concurrent map. openStream
 * creates a stream the first time a channel is opened and reuses it afterwards. The other methods
 * look up the channel and return early, or return -1 or null, when no stream exists. Pause and
 * resume run on new threads, and their disposables are collected so that recycle can clear them
 * along with the map.
 */
package com.symetia.ceibaii.biz;

import com.google.gson.Gson;
import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.common.STEnumType;
import com.symetia.common.STResponseData;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netstream.STNetStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewBizImpl implements IPreviewBiz {
    private final String TAG = PreviewBizImpl.class.getSimpleName();
    private static PreviewBizImpl instance;
    private final Gson mGson = new Gson();
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final Map<Integer, STNetStream> mStNetStreamMap = new ConcurrentHashMap<>();

    private PreviewBizImpl() {
    }

    public static synchronized PreviewBizImpl getInstance() {
        if (instance == null) {
            instance = new PreviewBizImpl();
        }
        return instance;
    }

    /**
     * A negative channel returns null even if the map has an entry for it.
     */
    private STNetStream getSTNetStream(int channel) {
        STNetStream stNetStream = mStNetStreamMap.get(channel);
        if (channel < 0 || mStNetStreamMap.get(channel) == null) {
            return null;
        }
        return stNetStream;
    }

    /**
     * The stream is created and stored before the surface is checked, so a null surface, or one
     * whose native pointer is 0, still registers the channel while the call returns -1.
     */
    @Override
    public int openStream(int channel, STEnumType.STStreamType type,
                          NativeSurfaceView surfaceView) {
        STNetStream stNetStream = getSTNetStream(channel);
        if (stNetStream == null) {
            stNetStream = new STNetStream(mNetDevice);
            mStNetStreamMap.put(channel, stNetStream);
        }
        if (surfaceView != null && 0 != surfaceView.getNativePoint()) {
            return stNetStream.openStream(channel, type, surfaceView);
        }
        return -1;
    }

    @Override
    public void pauseVideo(int channel) {
        STNetStream stNetStream = getSTNetStream(channel);
        if (stNetStream == null) return;
        Disposable disposable = Observable.fromCallable(() -> stNetStream.pauseStream(true))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> LogUtils.INSTANCE.d(TAG, "pauseVideo"), throwable -> LogUtils.INSTANCE.e("pauseVideo", "pauseVideo, err == " + throwable.getLocalizedMessage()));
        addSubscription(disposable);
    }

    /**
     * Resumes by calling pauseStream(false) on a new thread; the success callback is logged with
     * the same message as pauseVideo.
     */
    @Override
    public void restartVideo(int channel, boolean restartStream) {
        STNetStream stNetStream = getSTNetStream(channel);
        if (stNetStream == null) return;
        Disposable disposable = Observable.fromCallable(() -> stNetStream.pauseStream(false))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> LogUtils.INSTANCE.d(TAG, "pauseVideo"), throwable -> LogUtils.INSTANCE.e("restartVideo", "restartVideo, err == " + throwable.getLocalizedMessage()));
        addSubscription(disposable);
    }

    /**
     * Sound is closed before the stream. The map entry remains afterwards, so a later openStream
     * reuses the same object.
     */
    @Override
    public int closeStream(int channel) {
        STNetStream stNetStream = getSTNetStream(channel);
        if (stNetStream == null) return -1;
        stNetStream.closeSound();
        return stNetStream.closeStream();
    }

    /**
     * Closes every stream but keeps the entries in the map; recycle is what removes them.
     */
    @Override
    public void closeAllStream() {
        for (STNetStream stNetStream : mStNetStreamMap.values()) {
            stNetStream.closeStream();
        }
    }

    /**
     * Reads the PARAM object from the response and maps it to PicInfo. A JSON error gives an empty
     * PicInfo, while an unopened channel gives null.
     */
    @Override
    public BackCapture.PicInfo captureImage(int channel, String file) {
        STNetStream stNetStream = getSTNetStream(channel);
        if (stNetStream == null) return null;
        STResponseData commMessage = stNetStream.grabLocalPicture(file);
        try {
            JSONObject PARAM = new JSONObject(commMessage.getResponseStr()).getJSONObject("PARAM");
            return mGson.fromJson(PARAM.toString(), BackCapture.PicInfo.class);
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "captureImage,err == " + e.getMessage());
            LogUtils.INSTANCE.d(TAG, "capture captureImage channel is " + channel);
        }
        return new BackCapture.PicInfo();
    }

    /**
     * Drops the map entries and disposes of any pending pause or resume work without closing the
     * streams.
     */
    @SuppressWarnings("unused")
    @Override
    public void recycle() {
        mStNetStreamMap.clear();
        compositeDisposable.clear();
    }

    /**
     * Changes the stream type first and then moves the output to the new surface. The surface is
     * dereferenced, so it must not be null.
     */
    @Override
    public int changedSurface(int channel, NativeSurfaceView surfaceView, STEnumType.STStreamType streamType) {
        STNetStream stNetStream = getSTNetStream(channel);
        if (stNetStream != null && 0 != surfaceView.getNativePoint()) {
            stNetStream.switchStream(streamType);
            return stNetStream.switchSurface(surfaceView);
        }
        return -1;
    }

    @Override
    public void openVoice(int channel) {
        STNetStream stNetStream = getSTNetStream(channel);
        if (stNetStream == null) return;
        stNetStream.openSound();
    }

    /**
     * Silences every channel in the map, unlike the single-channel overload below.
     */
    @Override
    public void closeVoice() {
        for (STNetStream stNetStream : mStNetStreamMap.values()) {
            stNetStream.closeSound();
        }
    }

    @Override
    public void closeVoice(int channel) {
        STNetStream stNetStream = getSTNetStream(channel);
        if (stNetStream == null) return;
        stNetStream.closeSound();
    }

    private void addSubscription(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }
}
