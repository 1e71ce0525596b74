// Stand-in for com.lazy.library.logging (the Logcat library, served on no registry reachable here): a small logger over android.util.Log, from its callers.
package com.lazy.library.logging;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static logging: before initialize every line goes to logcat; after it, the Builder's level bits filter logcat
 * and, with autoSaveLogToFile, lines also go to logSavePath/yyyy-MM-dd.log.
 */
public class Logcat {
    private static final String LEVELS = "VDIWE";
    private static volatile Builder config = new Builder();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static void initialize(Context context, Builder c) {
        config = c;
        File dir = c.logSavePath == null ? null : new File(c.logSavePath);
        if (dir == null || c.deleteAfterDays <= 0 || !dir.isDirectory()) return;
        long oldest = System.currentTimeMillis() - c.deleteAfterDays * 86400000L;
        File[] files = dir.listFiles((d, name) -> name.endsWith(".log"));
        if (files != null) for (File f : files) if (f.lastModified() < oldest) f.delete();
    }

    public static void v(String tag, String msg) {
        log(0, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(1, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(2, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(4, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        Builder c = config;
        String text = String.valueOf(msg);
        String where = "";
        if (c.showStackTraceInfo || c.showFileStackTraceInfo) {
            StackTraceElement[] st = new Throwable().getStackTrace();
            StackTraceElement caller = st.length > 2 ? st[2] : null;
            where = caller == null ? "" : "(" + caller.getFileName() + ":" + caller.getLineNumber() + ") ";
        }
        if ((c.logCatLogLevel & (1 << level)) != 0) {
            Log.println(Log.VERBOSE + level, tag, (c.showStackTraceInfo ? where : "") + text);
        }
        if (!c.autoSaveLogToFile || c.logSavePath == null || (c.fileLogLevel & (1 << level)) == 0) return;
        StringBuilder line = new StringBuilder();
        Date now = new Date();
        if (c.showFileTimeInfo) line.append(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)).append(' ');
        if (c.showFilePidInfo) line.append(Process.myPid()).append(' ');
        if (c.showFileLogLevel) line.append(LEVELS.charAt(level)).append(' ');
        if (c.showFileLogTag) line.append(tag).append(": ");
        if (c.showFileStackTraceInfo) line.append(where);
        line.append(text).append('\n');
        File file = new File(c.logSavePath, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        synchronized (Logcat.class) {
            try (Writer w = new FileWriter(file, true)) {
                w.write(line.toString());
            } catch (IOException ignored) {
                // a log line that cannot be written is dropped
            }
        }
    }
}
