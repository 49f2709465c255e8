/*
 * Exposes file operations under the name "files" by forwarding each call to the Files helper. get
 * returns listings, the SD card path, or facts about the path given in args, all as strings. set
 * writes or removes, passing the value through unchanged.
 */
package com.prilavia.iptv.api;

import com.prilavia.iptv.AbstractManager;
import com.prilavia.iptv.utils.Files;

import java.util.Arrays;

public class FilesManager extends AbstractManager {

    public static final String NAME = "files";
    public static final String METHOD_FILES_LIST = "filesList";
    public static final String METHOD_ROOT_LIST = "rootList";
    public static final String METHOD_SIZE = "size";
    public static final String METHOD_REMOVE = "remove";
    public static final String METHOD_FILE = "file";
    public static final String METHOD_EXIST = "exist";
    public static final String METHOD_SDCARD = "sdcard";
    /**
     * The names that has accepts and that methods() returns.
     */
    public static final String[] METHODS = {METHOD_FILES_LIST, METHOD_ROOT_LIST, METHOD_SIZE,
            METHOD_REMOVE, METHOD_FILE, METHOD_EXIST, METHOD_SDCARD};

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public boolean has(String method, String args) {
        return method == null || Arrays.asList(METHODS).contains(method);

    }

    @Override
    public String get(String method, String args) {
        // rootList and sdcard ignore args. filesList with null or empty args falls back to the
        // root list.
        if (method == null)
            return "";
        else if (method.equals(METHOD_ROOT_LIST))
            return Files.getRootList();
        else if (method.equals(METHOD_FILES_LIST))
            return (args == null || args.isEmpty()) ? Files.getRootList() : Files.getFilesList(args);
        else if (method.equals(METHOD_SDCARD))
            return Files.getSDCardPath();
        else if (args != null) {
            // exist, file and size need non-null args; otherwise they reach the final "".
            if (method.equals(METHOD_EXIST))
                return String.valueOf(Files.isExists(args));
            else if (method.equals(METHOD_FILE))
                return Files.readFile(args);
            else if (method.equals(METHOD_SIZE))
                return String.valueOf(Files.getSize(args));
        }
        // Null and unknown names also return "".
        return "";
    }

    @Override
    public void set(String method, String value) {
        // Both method and value must be non-null; anything else does nothing.
        if (method != null && value != null) {
            // The whole value is handed to writeFile as its only argument; Files decides how it is
            // split into a path and content.
            if (method.equals(METHOD_FILE))
                Files.writeFile(value);
            else if (method.equals(METHOD_REMOVE))
                Files.removeFile(value);
        }
    }

    @Override
    public String[] methods() {
        return METHODS;
    }
}
