/*
 * File system helpers: existence checks, recursive deletion, listing the images in a folder, and
 * per-tag daily log files. deleteFile and delLogInfo both rely on the recursive deleteFolderFile.
 * writeLogInfo2File checks the tag's switch in WriteLogManager and builds its path from
 * Constant.PATH and DateUtils. Each day therefore gets a new folder, with one appended file per
 * tag inside it.
 */
package com.xiaomi.mihomemanager.utils;

import android.util.Log;

import com.xiaomi.mihomemanager.log.WriteLogManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUtils {
    private static final String TAG = "FileUtils";
    /** Log files are kept as mishow/<yyyy-MM-dd>/<tag>.db on the external storage. */
    private static final String LOG_DIR = "mishow";
    /**
     * Matched against the lower-cased file name, so every suffix here must be lower case.
     */
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp"};

    public static boolean isFileExist(String filePath) {
        File file = new File(filePath);
        // False when a directory exists at that path.
        return file.exists() && file.isFile();
    }

    public static boolean isFolderExist(String folderPath) {
        File folder = new File(folderPath);
        return folder.exists() && folder.isDirectory();
    }

    /**
     * Deletes everything inside dirPath except the entries named in keepNames (null keeps
     * nothing); the folder itself stays.
     */
    public static void deleteFile(String dirPath, String[] keepNames) {
        // listFiles gives null when dirPath is missing, is not a directory or cannot be read, and
        // the method then does nothing.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        // Names match exactly and case-sensitively, and only among the direct children. A kept
        // name deeper in the tree is still deleted.
        List<String> keep = keepNames == null ? Collections.<String>emptyList() : Arrays.asList(keepNames);
        for (File file : files) {
            if (keep.contains(file.getName())) {
                continue;
            }
            deleteFolderFile(file.getAbsolutePath(), true);
        }
    }

    /**
     * Deletes the file or the whole content of the folder at path, and the folder itself when
     * deleteThisPath is true.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        // Null for a plain file, which is where the recursion stops.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        // A plain file is always deleted, but the folder itself only when deleteThisPath is true.
        // For example, ("a", false) on a/b/c.txt deletes c.txt and b and keeps an empty a.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    /**
     * Full paths of the images directly inside dirPath, sorted by name; empty when there are none.
     */
    public static List<String> getImagePathFromSD(String dirPath) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return paths;
        }
        // File ordering compares paths case-sensitively here, so "B.png" sorts before "a.png".
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            for (String suffix : IMAGE_SUFFIXES) {
                // isFile leaves out folders whose names end like images.
                if (file.isFile() && name.endsWith(suffix)) {
                    paths.add(file.getAbsolutePath());
                    // Stops at the first matching suffix, so each file is added once.
                    break;
                }
            }
        }
        return paths;
    }

    /**
     * Appends a timestamped line to today's log file of the tag, only while that tag's switch in
     * WriteLogManager is on.
     */
    public static void writeLogInfo2File(String tag, String text) {
        if (!WriteLogManager.isOpen(tag)) {
            return;
        }
        // Constant.PATH is joined without a separator, so it must end with one. The result is
        // <PATH>mishow/<yyyy-MM-dd>.
        File dir = new File(Constant.PATH + LOG_DIR + File.separator + DateUtils.millis2yyyyMMddString());
        // Existence is checked first because mkdirs returns false when the folder already exists.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return;
        }
        FileWriter writer = null;
        try {
            // Append mode keeps the earlier lines of the day. The file is opened and closed on
            // every call.
            writer = new FileWriter(new File(dir, tag + ".db"), true);
            writer.write(DateUtils.millis2String() + " " + text + "\n");
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Deletes all log files.
     */
    public static void delLogInfo() {
        // Removes the mishow folder itself, with every day and tag. The next write creates it
        // again.
        deleteFolderFile(Constant.PATH + LOG_DIR, true);
    }
}
