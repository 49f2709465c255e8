/*
 * Detects key sequences typed one key at a time. Each registered Item keeps a position in its
 * combination, and dispatchKey advances or resets the positions for each key. A completed sequence
 * runs its Runnable and restarts at zero.
 */
package com.prilavia.iptv.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyCombination {
    private List<Item> list = new ArrayList<>();

    private class Item {
        int[] combination;
        /**
         * Number of keys of combination already matched; the next expected key is
         * combination[iterator].
         */
        int iterator;
        Runnable runnable;

        private Item(int[] combination, int iterator, Runnable runnable) {
            this.combination = combination;
            this.iterator = iterator;
            this.runnable = runnable;
        }
    }

    /**
     * Registering an array equal in content to an existing one replaces only its Runnable and
     * keeps its current progress.
     */
    public void add(final int[] key, Runnable runnable) {
        Item item = find(key);
        if (item == null) {
            item = new Item(key, 0, runnable);
            list.add(item);
        } else {
            item.runnable = runnable;
        }
    }

    public boolean dispatchKey(int keyCode) {
        boolean bResult = false;

        for (Item item : list) {

            if (keyCode == item.combination[item.iterator]) {
                item.iterator++;

                if (item.iterator == item.combination.length) {
                    bResult = true;
                    item.iterator = 0;
                    item.runnable.run();
                    // Once one combination completes, items later in the list do not see this key,
                    // so their positions stay as they were.
                    break;
                }
            } else {
                // A wrong key restarts matching, counting it as the first key when it equals
                // combination[0]; for combination {1,2} the keys 1, 1, 2 still complete it.
                item.iterator = keyCode == item.combination[0] ? 1 : 0;
            }
        }
        return bResult;
    }

    private Item find(int[] key) {
        Item item = null;
        for (Item i : list) {
            if (Arrays.equals(i.combination, key)) {
                item = i;
                break;
            }
        }
        return item;
    }
}
