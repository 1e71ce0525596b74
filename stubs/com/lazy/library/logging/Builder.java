// Stand-in for com.lazy.library.logging (the Logcat library, served on no registry reachable here): a small logger over android.util.Log, from its callers.
package com.lazy.library.logging;

/**
 * Settings for Logcat.initialize. A log level is a bit set of the levels to let through:
 * 1 verbose, 2 debug, 4 info, 8 warn, 16 error (so 16 lets errors only, 24 warnings and errors).
 */
public class Builder implements Cloneable {
    String logSavePath;
    int logCatLogLevel = 31;
    int fileLogLevel = 31;
    int deleteAfterDays;
    boolean autoSaveLogToFile;
    boolean showStackTraceInfo, showFileTimeInfo, showFilePidInfo, showFileLogLevel, showFileLogTag, showFileStackTraceInfo;

    Builder() {
    }

    public Builder logSavePath(String path) { logSavePath = path; return this; }
    public Builder logCatLogLevel(int levels) { logCatLogLevel = levels; return this; }
    public Builder logCatLogLevel(char levels) { return logCatLogLevel((int) levels); }
    public Builder fileLogLevel(int levels) { fileLogLevel = levels; return this; }
    public Builder fileLogLevel(char levels) { return fileLogLevel((int) levels); }
    /** Log files older than this many days are deleted at initialize (0 keeps them all). */
    public Builder deleteUnusedLogEntriesAfterDays(int days) { deleteAfterDays = days; return this; }
    public Builder autoSaveLogToFile(boolean on) { autoSaveLogToFile = on; return this; }
    /** Adds the calling file and line to what goes to logcat. */
    public Builder showStackTraceInfo(boolean on) { showStackTraceInfo = on; return this; }
    public Builder showFileTimeInfo(boolean on) { showFileTimeInfo = on; return this; }
    public Builder showFilePidInfo(boolean on) { showFilePidInfo = on; return this; }
    public Builder showFileLogLevel(boolean on) { showFileLogLevel = on; return this; }
    public Builder showFileLogTag(boolean on) { showFileLogTag = on; return this; }
    /** Adds the calling file and line to what goes to the file. */
    public Builder showFileStackTraceInfo(boolean on) { showFileStackTraceInfo = on; return this; }

    /** A copy of the settings, for Logcat.initialize. */
    public Builder build() {
        try {
            return (Builder) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
