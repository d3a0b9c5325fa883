/*
 * Finds files under a directory with help from an index that maps each subdirectory's absolute
 * path to the extensions of the files directly inside it, cached as JSON per root and version.
 * findFiles reads that index so that only directories holding an accepted extension are listed,
 * scans each of them one level deep through scanFiles, and sorts the hits newest first. getFiles,
 * getFilesAsync and scanDirFiles skip the index and scan one directory directly, with
 * ExtensionFilter deciding acceptance throughout.
 */
package com.valletor.convert.lib.io;

import com.alibaba.fastjson.JSON;
import com.valletor.convert.lib.cache.Cache;
import com.valletor.convert.viewmodel.utils.LogUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import java9.util.concurrent.CompletableFuture;

public class FileManager {
    private static FileManager instance;
    private String version = "";

    public static FileManager getInstance() {
        if (instance == null) instance = new FileManager();
        return instance;
    }

    /**
     * Walks the tree depth-first and skips names starting with a dot or underscore; each directory
     * records only the distinct extensions of its own files, while subdirectories get their own
     * keys.
     */
    private static void indexCreate(DirType type, File file) {
        if (!file.isDirectory()) return;
        String[] files = file.list();
        ArrayList<String> exts = new ArrayList<>();
        if (files == null || files.length <= 0) return;
        for (String name : files) {
            File f = new File(file.getAbsolutePath() + "/" + name);
            if (name.startsWith(".") || name.startsWith("_")) continue;
            if (f.isDirectory()) {
                indexCreate(type, f);
            } else if (f.isFile()) {
                if (f.getName().indexOf(".") != -1) {
                    // The extension is the text after the last dot, so movie.final.mp4 gives mp4
                    // and a name ending in a dot gives an empty extension.
                    String ext = f.getName().substring(f.getName().lastIndexOf(".") + 1);
                    if (!exts.contains(ext)) exts.add(ext);
                }
            }
        }
        if (exts.size() > 0) type.getDirs().put(file.getAbsolutePath(), exts);
    }

    /**
     * The version is appended to the cache key in indexGet, so a new value makes the next lookup
     * build a fresh index.
     */
    public FileManager setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * Completes on a new thread with every file directly inside the directory, since an
     * ExtensionFilter with no types accepts any name.
     */
    public CompletableFuture<List<File>> scanDirFiles(File file) {
        CompletableFuture<List<File>> completableFuture = new CompletableFuture<>();
        Thread thread = new Thread(() -> completableFuture.complete(getFiles(file, new ExtensionFilter(new String[]{}))));
        thread.start();
        return completableFuture;
    }

    public List<File> findFiles(File dir, ExtensionFilter extensionFilter) {
        return findFiles(dir, extensionFilter, null);
    }

    /**
     * 遍历文件夹查找文件，增加位置
     *
     * @param dir
     * @param extensionFilter
     */
    public List<File> findFiles(File dir, ExtensionFilter extensionFilter, File current) {
        ArrayList<File> files = new ArrayList<>();
        HashMap<String, Boolean> scanned = new HashMap<>();
        //第一步尝试使用索引搜索
        DirType type = indexGet(dir);
        for (String filename : type.getDirs().keySet()) {
            boolean scan = false;
            for (String ext : type.getDirs().get(filename)) {
                // The filter judges a made-up name test.ext inside the directory, so only the
                // suffix counts; with types {mp4}, a directory indexed with [jpg, mp4] is scanned
                // and one with [jpg] is not.
                if (extensionFilter.accept(new File(filename, "test." + ext))) {
                    scan = true;
                    break;
                }
            }
            if (scan) {
                scanned.put(new File(filename).getAbsolutePath(), true);
                scanFiles(new File(filename), extensionFilter, files, 1);
            }
        }
        // The current directory is scanned even if the index skipped it, but not a second time,
        // which would duplicate its files.
        if (current != null && !scanned.containsKey(current.getAbsolutePath()))
            scanFiles(current, extensionFilter, files, 1);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file, File t1) {
                // Sorts newest first; equal timestamps compare as equal.
                return Long.compare(t1.lastModified(), file.lastModified());
            }
        });
        return files;
    }

    public List<File> getFiles(File dir, ExtensionFilter extensionFilter) {
        List<File> list = new ArrayList<>();
        scanFiles(dir, extensionFilter, list, 1);
        return list;
    }

    public CompletableFuture<List<File>> getFilesAsync(File dir, ExtensionFilter extensionFilter) {
        return CompletableFuture.supplyAsync(() -> getFiles(dir, extensionFilter));
    }

    /**
     * deep counts the levels still allowed: called with 1 on a directory, its children get 0, so
     * files directly inside are checked while child directories list nothing. Names starting with
     * a dot are skipped.
     */
    private void scanFiles(File file, ExtensionFilter filter, List<File> files, int deep) {
        if (file.isDirectory()) {
            if (file.list() != null && file.list().length > 0) {
                for (String filename : file.list()) {
                    if (deep > 0) {
                        if (!filename.startsWith(".")) {
                            scanFiles(new File(file.getAbsolutePath() + "/" + filename), filter, files, deep - 1);
                        }
                    }
                }
            }
        } else {
            if (filter.accept(file)) {
                // A matching file of zero length is deleted rather than returned.
                if (file.length() == 0) file.delete();
                else files.add(file);
            }
        }
    }

    /**
     * Reads the index for this directory and version from the cache, or builds it with indexCreate
     * and stores it with an expiry argument of 60 * 60 * 24 = 86400.
     */
    private DirType indexGet(File dir) {
        DirType type = new DirType();
        Cache cache = Cache.instance("fileManager");
        String key = dir.getAbsolutePath() + version;
        if (!cache.has(key)) {
            LogUtils.e("[index]", "创建索引");//findIndex
            indexCreate(type, dir);
            cache.set(key, JSON.toJSONString(type), 60 * 60 * 24);
        } else {
            LogUtils.e("[index]", "使用缓存" + cache.get(key));
            type = JSON.parseObject(cache.get(key), DirType.class);
        }
        return type;
    }

    /**
     * Directories always pass; otherwise a null type list rejects every file, an empty one accepts
     * every file, and a list matches a case-sensitive dot-plus-type suffix.
     */
    public static class ExtensionFilter implements FileFilter {

        public String[] mTypes;

        public ExtensionFilter(String[] types) {
            mTypes = types;
        }

        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) return true;
            if (mTypes == null) {
                return false;
            }
            if (mTypes.length == 0) {
                return true;
            }
            for (int i = 0; i < mTypes.length; i++) {
                if (pathname.getName().endsWith("." + mTypes[i])) return true;
            }
            return false;
        }
    }

    public static class DirType {
        HashMap<String, List<String>> dirs = new HashMap<>();
        long time = 0;

        public HashMap<String, List<String>> getDirs() {
            return dirs;
        }

        public void setDirs(HashMap<String, List<String>> dirs) {
            this.dirs = dirs;
        }

    }
}
