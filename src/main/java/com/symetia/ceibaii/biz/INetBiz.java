/*
 * Contract for the server session. loginServer returns a session handle, and the GPS,
 * device-online, alarm and listener calls work within that session. logoutServer, unInit and
 * recycle end it.
 */
package com.symetia.ceibaii.biz;

import com.welvorix.apis.IRegisterIOTCListener;
import com.symetia.ceibaii.entity.UserEntity;

public interface INetBiz extends IBaseBiz {

    void setTlsEncrypt(int loginType);

    long loginServer(String serverIP, int serverPort, int aoDebug, UserEntity loginUserData
            , String[] strbuflogin);

    int logoutServer();

    int unInit();

    int getLastGPS(Object[] arrayGPS);

    int dynamicGpsSub(Object[] devIDs);

    int startRecvDevOnline();

    int stopRecvDevOnline();

    int startRecvAlarm();

    int stopRecvAlarm();

    int startPushAlarm(String mac);

    int stopPushAlarm(String mac);

    int dealAlarm(String dealType, Object[] alarmIds, int[] alarmTypes, Object[] deviceIds);

    int queryRecentAlarm(int dealType);

    void registerIOListener(IRegisterIOTCListener listener);

    void unRegisterIOListener(IRegisterIOTCListener listener);

    void recycle();

    void connectMSGServer(String ip, int port);
}
