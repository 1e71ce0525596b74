/*
 * Makes sure a directory path exists by creating it and any missing parents.
 */
package com.symetia.rmmapdemo.utils;

import java.io.File;

/**
 * 文件目录工具
 */
public class FileUtils {

    /**
     * 创建目录（含上级目录），已存在时不做任何事
     */
    public static void createDirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
