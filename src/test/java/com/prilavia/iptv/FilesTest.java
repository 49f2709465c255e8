/*
 * Checks the files manager through the bridge: the sdcard path and root list, then writing,
 * probing, reading, listing and removing a file, and the empty answers for missing paths and
 * malformed write JSON.
 */
package com.prilavia.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;

/** Job 18: files. */
public class FilesTest extends AppCase {
    @Test
    public void filesAreWrittenListedReadAndRemoved() {
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(sdcard, bridge.get("files", "sdcard"));
        // The external storage directory is always the first root entry.
        assertTrue(bridge.get("rootList").startsWith("[{\"name\":\"" + new File(sdcard).getName() + "\",\"path\":\"" + sdcard + "\",\"directory\":true,"));

        new File(sdcard, "dir").mkdir();
        bridge.set("files", "file", "{\"path\":\"" + sdcard + "/b.txt\",\"data\":\"héllo\"}");
        assertEquals("true", bridge.get("files", "exist", sdcard + "/b.txt"));
        // "héllo" is 6 bytes in UTF-8 because é takes two, so size counts bytes, not characters.
        assertEquals("6", bridge.get("files", "size", sdcard + "/b.txt"));
        assertEquals("héllo", bridge.get("files", "file", sdcard + "/b.txt"));
        // Entries come sorted by name, so "b.txt" precedes "dir"; a directory's size is whatever
        // File.length reports.
        assertEquals("[{\"name\":\"b.txt\",\"path\":\"" + sdcard + "/b.txt\",\"directory\":false,\"size\":6},"
                        + "{\"name\":\"dir\",\"path\":\"" + sdcard + "/dir\",\"directory\":true,\"size\":" + new File(sdcard, "dir").length() + "}]",
                bridge.get("filesList", sdcard));

        bridge.set("files", "remove", sdcard + "/b.txt");
        assertEquals("false", bridge.get("files", "exist", sdcard + "/b.txt"));
    }

    @Test
    public void missingFilesAndBadJsonGiveEmptyAnswers() {
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals("", bridge.get("files", "file", sdcard + "/none.txt"));
        assertEquals("0", bridge.get("files", "size", sdcard + "/none.txt"));
        assertEquals("[]", bridge.get("filesList", sdcard + "/none.txt"));
        // Truncated JSON does not fail the bridge call and creates no file, so the listing stays
        // "[]".
        bridge.set("files", "file", "{\"path\":");
        assertEquals("[]", bridge.get("filesList", sdcard));
    }
}
