/*
 * Keeps the current alarm records in a lazily created singleton and converts between alarm types.
 * AlarmNewEntity becomes OSIAlarmInfo, and OSIAlarmInfo becomes AlarmEntity rows named from the
 * vehicle license map in MapTabUtils. It also builds one row per alarm type the alarm module
 * offers, and sorts rows newest first by alarm time. The list starts as a CopyOnWriteArrayList,
 * but setOsiAlarmInfoList replaces it with whatever list the caller passes.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;

import com.symetia.ceibaii.datacenter.entity.AlarmNewEntity;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlarmInfosUtils {
    private final static String TAG = AlarmInfosUtils.class.getSimpleName();
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * An alarm whose dealType equals this value is marked as handled.
     */
    private final static int ALARM_PROCESSED = 2;

    private static AlarmInfosUtils instance = null;
    private List<OSIAlarmInfo> mOsiAlarmInfoList;

    private AlarmInfosUtils() {
        if (mOsiAlarmInfoList == null) { mOsiAlarmInfoList = new CopyOnWriteArrayList<>(); }
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AlarmInfosUtils getInstance() {

        if (instance == null) {
            instance = new AlarmInfosUtils();
        }

        return instance;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes show up here, and the
     * list need not be copy-on-write.
     */
    public void setOsiAlarmInfoList(List<OSIAlarmInfo> osiAlarmInfoList) {
        this.mOsiAlarmInfoList = osiAlarmInfoList;
    }

    public List<OSIAlarmInfo> getOsiAlarmInfoList() {
        return mOsiAlarmInfoList;
    }

    public List<AlarmEntity> rmAlarmInfo2AlarmList(Context context) {
        Map<String, String> carMap = MapTabUtils.Companion.get().getCarLicenseMap();
        List<AlarmEntity> mdAlarmEntityList = new ArrayList<>();

        // Records whose type has no name string, or whose device id is empty, are skipped.
        for(OSIAlarmInfo alarmInfo : mOsiAlarmInfoList) {
            AlarmEntity mdAlarmEntity = new AlarmEntity();
            String alarmTypeString = AlarmTypeUtils.getAlarmNameByType(context,alarmInfo.alarmType);

            if (StringUtil.INSTANCE.isEmpty(alarmTypeString) || StringUtil.INSTANCE.isEmpty(alarmInfo.getDeviceId())) {
                continue;
            }

            // The row name is the license from carMap, or null when the device id is not in the
            // map. The same value is written back onto the record, so this method changes the
            // shared records it converts.
            mdAlarmEntity.setAlarmName(carMap.get(alarmInfo.getDeviceId()));
            mdAlarmEntity.setHandle(alarmInfo.dealType == ALARM_PROCESSED);
            mdAlarmEntity.setAlarmType(alarmInfo.getAlarmType());

            alarmInfo.setVehicleName(carMap.get(alarmInfo.getDeviceId()));
            mdAlarmEntity.setOSIAlarmInfo(alarmInfo);

            mdAlarmEntityList.add(mdAlarmEntity);
        }

        return mdAlarmEntityList;
    }

    public OSIAlarmInfo alarmNewEntityCover2OSIAlarmInfo(AlarmNewEntity alarmNewEntity, boolean isAbsolutelyTrackGPS) {

        OSIAlarmInfo osiAlarmInfo = new OSIAlarmInfo();
        osiAlarmInfo.alarmId = alarmNewEntity.getAlarmId();
        osiAlarmInfo.deviceId = alarmNewEntity.getTerId();
        osiAlarmInfo.alarmDesc = alarmNewEntity.getAlarmDesc();
        osiAlarmInfo.dealTime = alarmNewEntity.getDealTime();
        osiAlarmInfo.dealType = alarmNewEntity.getDealType();
        osiAlarmInfo.alarmType = alarmNewEntity.getAlarmType();
        osiAlarmInfo.dealUsr = alarmNewEntity.getDealUsr();
        // stringToLong yields milliseconds for the yyyy-MM-dd HH:mm:ss text, and dividing by 1000
        // stores whole seconds, e.g. 90500 ms becomes 90.
        osiAlarmInfo.alarmTime = DateUtils.getInstance().stringToLong(alarmNewEntity.getAlarmTime(), DATE_FORMAT) / 1000;
        osiAlarmInfo.setEvidenceId(alarmNewEntity.getEvidenceId());
        // The evidence time keeps the original alarm time text unconverted.
        osiAlarmInfo.setEvidenceTime(alarmNewEntity.getAlarmTime());

        // Only when requested is a GPS fix built from the alarm's own position; its time is the
        // same seconds value as the alarm.
        if (isAbsolutelyTrackGPS) {
            // add gps
            OSIGPSInfo osigpsInfo = new OSIGPSInfo();
            osigpsInfo.deviceId = alarmNewEntity.getTerId();
            osigpsInfo.latitude = alarmNewEntity.getGpsLat();
            osigpsInfo.longitude = alarmNewEntity.getGpsLng();
            osigpsInfo.speed = alarmNewEntity.getSpeed();
            osigpsInfo.course = alarmNewEntity.getDirection();
            osigpsInfo.time = osiAlarmInfo.alarmTime;
            osiAlarmInfo.gpsEntity = osigpsInfo;
        }

        return osiAlarmInfo;
    }

    // 全部选择[最新、证据]
    public Collection<AlarmEntity> addAllAlarmInfo(Context context, int searchAlarmType) {
        List<AlarmEntity> list = new ArrayList<>();

        // Ids come from the alarm module for the given SearchAlarmType value, ALARM or EVIDENCE;
        // ids with no name string are dropped.
        Collection<Integer> alarmList = VersionManager.INSTANCE.getAlarmModule().getAlarmIdList(searchAlarmType);
        for (int alarmId : alarmList) {
            String alarmTypeString = AlarmTypeUtils.getAlarmNameByType(context,alarmId);
            if (StringUtil.INSTANCE.isEmpty(alarmTypeString)) {
                continue;
            }
            // These rows carry no OSIAlarmInfo, so they cannot be passed to sortAlarmList.
            AlarmEntity mdAlarmEntity = new AlarmEntity();
            mdAlarmEntity.setAlarmType(alarmId);
            mdAlarmEntity.setAlarmName(alarmTypeString);

            list.add(mdAlarmEntity);
        }

        LogUtils.INSTANCE.d(TAG, list.toString());
        return list;
    }

    /**
     * 根据报警时间进行由近到远的排序
     */
    public void sortAlarmList(List<AlarmEntity> list) {
        // Sorts in place with the larger alarmTime first; every entry must carry an OSIAlarmInfo.
        Collections.sort(list, (o1, o2) -> getCompareValue(o1.getOSIAlarmInfo().alarmTime, o2.getOSIAlarmInfo().alarmTime));
    }

    private static int getCompareValue(long l1, long l2) {
        // Arguments are swapped to reverse natural order: for times 10 and 20, compare(20, 10) is
        // positive, so 10 sorts after 20.
        return Long.compare(l2, l1);
    }

    /**
     * Source-retention annotation grouping the int values addAllAlarmInfo accepts; it is not kept
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchAlarmType {
        int ALARM = 0;
        int EVIDENCE = 1;
    }
}
