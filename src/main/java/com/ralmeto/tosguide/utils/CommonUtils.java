/*
 * Resolves drawable ids by name and builds the folder paths and file URIs of downloaded images in
 * external storage. init fills static fields that every static method reads, so it must run before
 * the others give useful results: before init the path getters return null and name2ResId returns
 * 0. name2Path pairs the two folder forms, checking a file under a folder path and answering with
 * the matching URI.
 */
package com.ralmeto.tosguide.utils;

import android.content.res.Resources;

import java.io.File;

/**
 * Drawable lookups by name and the SD-card folders of downloaded images
 * (<external storage>/<rootFolder>/<iconFolder or imgFolder>/). State is static, set by init.
 */
public class CommonUtils {

    private static Resources resources;
    private static String packageName;
    private static String pathSDFolderIcon;
    private static String pathSDFolderImg;
    private static String uriIconImg;

    public void init(Resources res, String packageName, String rootFolder, String iconFolder, String imgFolder) {
        CommonUtils.resources = res;
        CommonUtils.packageName = packageName;
        // getExStoragePath has no trailing separator, so one is added here; e.g. root "/sdcard"
        // and rootFolder "tos" give "/sdcard/tos/".
        String root = DeviceUtils.getExStoragePath() + File.separator + rootFolder + File.separator;
        pathSDFolderIcon = root + iconFolder + File.separator;
        pathSDFolderImg = root + imgFolder + File.separator;
        // The URI prefix points at the same folder as pathSDFolderIcon, so a file found there can
        // be returned as uriIconImg plus its file name.
        uriIconImg = "file://" + pathSDFolderIcon;
    }

    /**
     * The drawable's id, or 0 when there is no drawable of that name.
     */
    public static int name2ResId(String drawableName) {
        if (resources == null || drawableName == null) {
            return 0;
        }
        return resources.getIdentifier(drawableName, "drawable", packageName);
    }

    public static String getPathSDFolderIcon() {
        return pathSDFolderIcon;
    }

    public static String getPathSDFolderImg() {
        return pathSDFolderImg;
    }

    public static String getUriIconImg() {
        return uriIconImg;
    }

    /**
     * The URI of the downloaded image <folder><name>.jpg, or null when it is not in the folder.
     */
    public static String name2Path(String folder, String name, String uri) {
        // Any ".jpg" is removed and one appended, so "a" and "a.jpg" both become "a.jpg"; folder
        // and uri must end with a separator, as the getters' values do.
        String fileName = name.replace(".jpg", "") + ".jpg";
        return isFileInSDCard(folder + fileName) ? uri + fileName : null;
    }

    public static boolean isFileInSDCard(String fullPath) {
        return new File(fullPath).exists();
    }
}
