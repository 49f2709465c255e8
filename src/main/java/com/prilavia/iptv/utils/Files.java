package com.prilavia.iptv.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * File access for the page: listings as JSON arrays of {"name", "path", "directory", "size"}.
 */
public class Files {
    private static final String STORAGE = "/storage";

    /**
     * The fields are read only by JSON serialization. The tests expect the keys in this order.
     */
    private static class Entry {
        @SuppressWarnings("unused")
        public final String name;
        @SuppressWarnings("unused")
        public final String path;
        @SuppressWarnings("unused")
        public final boolean directory;
        @SuppressWarnings("unused")
        public final long size;

        private Entry(File file) {
            name = file.getName();
            path = file.getAbsolutePath();
            directory = file.isDirectory();
            // For a directory this is whatever File.length reports. The tests read that value
            // rather than assume it.
            size = file.length();
        }
    }

    private static class WriteRequest {
        String path;
        String data;
    }

    /**
     * The external storage directory, then each other readable directory under /storage.
     */
    public static String getRootList() {
        List<Entry> roots = new ArrayList<>();
        // External storage always comes first, whatever /storage holds.
        roots.add(new Entry(Environment.getExternalStorageDirectory()));

        // listFiles gives null when /storage is missing or can't be listed, which leaves only the
        // first entry.
        File[] volumes = new File(STORAGE).listFiles();
        if (volumes != null) {
            // String.compareTo is case-sensitive, so "B" sorts before "a".
            Arrays.sort(volumes, BY_NAME);
            for (File volume : volumes) {
                if (volume.isDirectory() && volume.canRead()
                        && !volume.getName().equals("emulated") && !volume.getName().equals("self")) {
                    roots.add(new Entry(volume));
                }
            }
        }
        return Utils.toJSON(roots);
    }

    /**
     * The entries of the directory at path sorted by name; "[]" when path is not a directory.
     */
    public static String getFilesList(String path) {
        List<Entry> list = new ArrayList<>();
        // listFiles gives null for a missing path, a plain file or an I/O error. Each of these
        // gives "[]".
        File[] files = new File(path).listFiles();
        if (files != null) {
            Arrays.sort(files, BY_NAME);
            for (File file : files) {
                list.add(new Entry(file));
            }
        }
        return Utils.toJSON(list);
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isExists(String path) {
        return new File(path).exists();
    }

    /**
     * Bytes; 0 when the file is missing.
     */
    public static long getSize(String path) {
        return new File(path).length();
    }

    /**
     * The file's text as UTF-8; "" when it can't be read.
     */
    public static String readFile(String path) {
        try {
            // Malformed UTF-8 bytes are decoded as replacement characters rather than failing.
            return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Takes {"path": ..., "data": ...} and writes data as the file's text.
     */
    public static void writeFile(String json) {
        WriteRequest request = Utils.fromJSON(json, WriteRequest.class);
        try {
            // Creates the file or truncates an existing one. A missing parent directory throws,
            // which is logged, and nothing is written. Null data gives an empty file.
            java.nio.file.Files.write(new File(request.path).toPath(),
                    (request.data != null ? request.data : "").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file or the empty directory.
     */
    public static boolean removeFile(String path) {
        // Gives false for a missing file or a non-empty directory.
        return new File(path).delete();
    }

    private static final Comparator<File> BY_NAME = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            return a.getName().compareTo(b.getName());
        }
    };
}
