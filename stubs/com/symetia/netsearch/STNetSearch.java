// Stand-in for the maker's device/media SDK (no video decoding).
// Searches the logged-in device's recordings at the stand-in platform server (/sdk/device/calendar, /sdk/device/files).
package com.symetia.netsearch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symetia.common.STEnumType;
import com.symetia.common.STResponseData;
import com.symetia.common.STSearchDiskType;
import com.symetia.netdevice.STNetDevice;
import com.symetia.rmmiddleware.SdkLink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class STNetSearch {
    /** Months of recordings a device disk holds: this month and the eleven before. */
    private static final int MONTHS = 12;
    private static final String TS = "yyyyMMddHHmmss", HMS = "yyyy-MM-dd HH:mm:ss";
    private final STNetDevice device;

    public STNetSearch(STNetDevice device) {
        this.device = device;
    }

    /** {"RESPONSE":{"CALENDER":["yyyyMMdd"+8 hex property]}}: property bit 0 normal recording, bit 1 alarm recording. */
    public STResponseData searchAllCalendar(long chnMask, STEnumType.STStreamType type) {
        SdkLink link = SdkLink.of(device);
        if (link == null) return new STResponseData(-1, "");
        JsonArray days = new JsonArray();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1 - MONTHS);
        try {
            for (int i = 0; i < MONTHS; i++, c.add(Calendar.MONTH, 1)) {
                JsonObject r = link.call("/sdk/device/calendar", null, "year", String.valueOf(c.get(Calendar.YEAR)),
                        "month", String.valueOf(c.get(Calendar.MONTH) + 1));
                int code = r.get("errorcode").getAsInt();
                if (code != 0) return new STResponseData(code, "");
                for (JsonElement e : r.getAsJsonArray("days")) {
                    JsonObject d = e.getAsJsonObject();
                    int p = (d.get("normal").getAsBoolean() ? 1 : 0) | (d.get("alarm").getAsBoolean() ? 2 : 0);
                    String date = d.get("date").getAsString();
                    if (p != 0 && date.length() == 8) days.add(date + String.format(Locale.US, "%08X", p));
                }
            }
        } catch (IOException | RuntimeException e) {
            return new STResponseData(-1, "");
        }
        JsonObject r = new JsonObject();
        r.add("CALENDER", days);
        return new STResponseData(0, wrap(r));
    }

    /** {"RESPONSE":{"COUNT":n,"CHANNEL":[0-based],"STARTTIME":[yyyyMMddHHmmss],"ENDTIME":[..],"TYPE":[0 normal|1 alarm]}} */
    public STResponseData searchFilelistByDayEx(long chnMask, STEnumType.STStreamType type, String begin, String end,
                                                STSearchDiskType disk) {
        SdkLink link = SdkLink.of(device);
        if (link == null) return new STResponseData(-1, "");
        long b = SdkLink.parse(begin, TS), e = SdkLink.parse(end, TS), mask = link.channels(chnMask);
        if (b < 0 || e < 0) return new STResponseData(-2, "");
        List<JsonObject> files = new ArrayList<>();
        if (mask != 0) {
            try {
                JsonObject r = link.call("/sdk/device/files", null, "start", SdkLink.format(b, HMS),
                        "end", SdkLink.format(e, HMS), "chn", String.valueOf(mask));
                int code = r.get("errorcode").getAsInt();
                if (code != 0) return new STResponseData(code, "");
                for (JsonElement f : r.getAsJsonArray("files")) {
                    int chn = f.getAsJsonObject().get("chn").getAsInt();
                    if (chn >= 0 && chn < 64 && (mask >> chn & 1) != 0) files.add(f.getAsJsonObject());
                }
            } catch (IOException | RuntimeException ex) {
                return new STResponseData(-1, "");
            }
        }
        JsonArray ch = new JsonArray(), st = new JsonArray(), en = new JsonArray(), ty = new JsonArray();
        for (JsonObject f : files) {
            ch.add(f.get("chn").getAsInt());
            st.add(SdkLink.format(SdkLink.parse(f.get("start").getAsString(), HMS), TS));
            en.add(SdkLink.format(SdkLink.parse(f.get("end").getAsString(), HMS), TS));
            ty.add(f.has("type") ? f.get("type").getAsInt() : 0);
        }
        JsonObject r = new JsonObject();
        r.addProperty("COUNT", files.size());
        r.add("CHANNEL", ch);
        r.add("STARTTIME", st);
        r.add("ENDTIME", en);
        r.add("TYPE", ty);
        return new STResponseData(0, wrap(r));
    }

    private static String wrap(JsonObject r) {
        JsonObject o = new JsonObject();
        o.add("RESPONSE", r);
        return o.toString();
    }
}
