/*
 * Builds a fixed extension-to-MIME map once, when the class loads, and answers both lookups from
 * it. Both lookups lowercase their argument with the root locale, so "MP4" and "mp4" match the
 * same entry; every key in the table is lowercase. A null extension gives false or null instead of
 * an exception, and an unknown extension gives the same results.
 */
package com.valletor.convert.lib.helper;

import java.util.HashMap;
import java.util.Locale;

/**
 * 扩展名到MIME类型的对照表，FileHelper.mimeType 读取失败时使用
 */
public class FileMimeTypeHelper {

    private static final HashMap<String, String> types = new HashMap<>();

    static {
        // Each row is {extension, MIME type}, and several extensions can share one type, e.g. mpg
        // and mpeg both map to video/mpeg; a repeated extension would make the later row overwrite
        // the earlier one in the map.
        String[][] table = {
                {"mp4", "video/mp4"}, {"m4v", "video/mp4"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"},
                {"webm", "video/webm"}, {"avi", "video/x-msvideo"}, {"mov", "video/quicktime"}, {"flv", "video/x-flv"},
                {"wmv", "video/x-ms-wmv"}, {"mpg", "video/mpeg"}, {"mpeg", "video/mpeg"}, {"ts", "video/mp2t"},
                {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"aac", "audio/aac"}, {"m4a", "audio/mp4"},
                {"ogg", "audio/ogg"}, {"flac", "audio/flac"}, {"amr", "audio/amr"}, {"wma", "audio/x-ms-wma"},
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/bmp"}, {"webp", "image/webp"}, {"ico", "image/x-icon"},
                {"pdf", "application/pdf"}, {"doc", "application/msword"},
                {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xls", "application/vnd.ms-excel"},
                {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"ppt", "application/vnd.ms-powerpoint"},
                {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"zip", "application/zip"}, {"apk", "application/vnd.android.package-archive"},
                {"txt", "text/plain"}, {"html", "text/html"}, {"htm", "text/html"}, {"xml", "text/xml"},
        };
        for (String[] row : table) {
            types.put(row[0], row[1]);
        }
    }

    public static boolean hasExtension(String extension) {
        // The root locale keeps lowercasing independent of the device language; under a Turkish
        // default locale, "ICO" would not lowercase to "ico" and would miss its key.
        return extension != null && types.containsKey(extension.toLowerCase(Locale.ROOT));
    }

    /**
     * Extensions are looked up without the dot: "mp4" finds video/mp4, but ".mp4" finds nothing
     * and returns null.
     */
    public static String getMimeType(String extension) {
        return extension == null ? null : types.get(extension.toLowerCase(Locale.ROOT));
    }
}
