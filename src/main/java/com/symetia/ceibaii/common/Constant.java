/*
 * Holds app-wide string keys, numeric codes and a few mutable static values shared by every class
 * that reads them.
 */
package com.symetia.ceibaii.common;

/**
 * @desc :常量
 */
public class Constant {
    public static final String BROADCAST_WARNING = "warning";
    public static final String CONNECTED_CARINFO = "ConnectedCarInfoEntity";
    public static final String EVIDENCE_DETAIL = "EvidenceDetail";

    public static final String START_SERVER_ACTION = "com.symetia.ceibaii.CEIBAII_SERVICE";
    public static final String SERVICE_RECEIVER = "com.brigade.ceibaii.mdrf.receiver";
    public static final String VIDEO_SIZE = "VIDEO_SIZE";
    /**
     * These are static and not final, so any class may change them and every reader sees the new
     * value; nothing here synchronizes the writes.
     */
    public static boolean isGreaterThan2000 = false;//视频缩放比例《2000》
    public static boolean isSearching;
    public static float scale = 0.2f;//播放器底部播放按钮的进度条
    /**
     * Kilometres times this factor gives miles, e.g. 100 km becomes 62.1 mi.
     */
    public static final double KM2PM_CONVERSION_FACTOR = 0.621;//公制和英制转换时的换算系数
    /**
     * Language codes run without gaps from 0 to 16, so a new language would take 17 and existing
     * values keep their meaning.
     */
    public static final int LANGUAGE_ZH=0;//中文
    public static final int LANGUAGE_EN=1;//英文
    public static final int LANGUAGE_KO=2;//韩文
    public static final int LANGUAGE_IT=3;//意大利文
    public static final int LANGUAGE_DE=4;//德语
    public static final int LANGUAGE_TA=5;//泰文
    public static final int LANGUAGE_TEQ=6;//土耳其
    public static final int LANGUAGE_PT=7;//葡萄牙
    public static final int LANGUAGE_ES=8;//西班牙
    public static final int LANGUAGE_LMNY=9;//罗马尼亚
    public static final int LANGUAGE_XL=10;//希腊
    public static final int LANGUAGE_FR=11;//法语
    public static final int LANGUAGE_RU=12;//俄语
    public static final int LANGUAGE_NL=13;//荷兰
    public static final int LANGUAGE_XBLW=14;//西伯利亚文
    public static final int LANGUAGE_ZHF=15;//繁体中文
    public static final int LANGUAGE_PL=16; //波兰

    /**
     * Scheme selector: 0 for plain, 1 for secure, the same 0/1 convention BalanceServer uses for
     * usesecure.
     */
    public static final int USE_HTTP=0;//http模式
    public static final int USE_HTTPS=1;//https模式

    public static final int OPTIONS_REALTIMESTATUS=1;//实时状态首页展示
    public static final int OPTIONS_REALBACKLIST=2;//实时回看列表展示
    public static final int OPTIONS_DATACENTER=3;//数据中心首页展示
    public static final int OPTIONS_SETTING=4;//设置页面展示

    /**
     * Request codes must differ so that a permission result can be told apart by its code.
     */
    public static final int PERMISSONS_REQUEST_RECORD_AUDIO = 1;//音频权限申请
    public static final int PERMISSONS_REQUEST_STORAGE = 2;//SD卡权限申请

    public static final int PLAYBACK_MOVE_PERIOD=5;//表示停止滑动后，请求数据，即动画时长

}
