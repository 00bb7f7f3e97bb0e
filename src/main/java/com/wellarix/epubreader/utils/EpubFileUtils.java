package com.wellarix.epubreader.utils;

import java.io.File;

public class EpubFileUtils {

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Deletes the files in dir whose names end with "." + extension (extension without the dot).
     */
    public static void deleteFileWithExtension(File dir, String extension) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith("." + extension)) {
                file.delete();
            }
        }
    }

    /**
     * Deletes everything in dir, folders with their contents, except the files whose names end
     * with "." + extension (extension without the dot).
     */
    public static void deleteAllExceptExtension(File dir, String extension) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith("." + extension)) {
                continue;
            }
            deleteRecursive(file);
        }
    }
}
