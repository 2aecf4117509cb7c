/*
 * Keeps a queue of objects on disk, each Java-serialized into its own file named by a numeric id,
 * with ids() sorting those numbers so queue order is id order. peek reads the first entry at or
 * after the cursor and parks the cursor on its id. finish then deletes that entry or leaves it and
 * steps past it. rewind sets the cursor back so skipped entries are read again. Every public
 * method synchronizes on the instance, and trim removes the lowest ids once the file count exceeds
 * maxCount.
 */
package com.wa.sdk.wa.common;

import com.wa.sdk.common.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Arrays;

/**
 * A queue of serialized objects, one file each, in a folder. peek gives the entry at the cursor;
 * finish(true) deletes it, finish(false) keeps it and moves the cursor on; rewind goes back to the
 * oldest. Past the maximum count the oldest entries are dropped.
 */
public final class DiskCache {

    private static final String TAG = "DiskCache";
    private final File dir;
    /**
     * Unlimited until setMaxCount is called, so trim deletes nothing by default.
     */
    private int maxCount = Integer.MAX_VALUE;
    /**
     * Holds an entry id, not a list index; 0 sits before every entry because add starts ids at 1.
     */
    private long cursor = 0;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    public static DiskCache open(File dir) {
        // Gives null when no usable directory exists, so callers must check the result before use.
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            return null;
        }
        return new DiskCache(dir);
    }

    public synchronized void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        trim();
    }

    public synchronized void add(Object object) {
        long[] ids = ids();
        // With files 3 and 5 and cursor 0 the next id is 6. If the folder is empty but the cursor
        // is at 7, the new id is 7, so the entry lands at or after the cursor and peek finds it
        // without a rewind.
        long next = Math.max(ids.length == 0 ? 1 : ids[ids.length - 1] + 1, cursor);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, next + ".cache")))) {
            // An object that is not Serializable fails this cast; the catch logs the error and
            // returns before trim.
            out.writeObject((Serializable) object);
        } catch (IOException | ClassCastException e) {
            LogUtil.e(TAG, "Cache entry not written: " + e);
            return;
        }
        trim();
    }

    /** The entry at the cursor, or null when none is left. */
    public synchronized Object peek() {
        for (long id : ids()) {
            // Ids below the cursor were already handed out in this pass and are passed over until
            // rewind.
            if (id < cursor) continue;
            cursor = id;
            try (ObjectInputStream in = new LoaderObjectInputStream(new FileInputStream(file(id)))) {
                return in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                LogUtil.e(TAG, "Unreadable cache entry dropped: " + e);
                // A file that fails to deserialize is deleted, and the loop tries the next id.
                file(id).delete();
            }
        }
        return null;
    }

    /**
     * Acts on the id left by the last peek, so it must follow a peek. The increment makes the next
     * peek start after that id.
     */
    public synchronized void finish(boolean success) {
        if (success) {
            file(cursor).delete();
        }
        cursor++;
    }

    public synchronized void rewind() {
        cursor = 0;
    }

    private File file(long id) {
        return new File(dir, id + ".cache");
    }

    private long[] ids() {
        String[] names = dir.list();
        if (names == null) return new long[0];
        long[] ids = new long[names.length];
        int n = 0;
        for (String name : names) {
            if (!name.endsWith(".cache")) continue;
            try {
                // The subtraction drops the six characters of ".cache"; a name with a non-numeric
                // stem is skipped.
                ids[n++] = Long.parseLong(name.substring(0, name.length() - 6));
            } catch (NumberFormatException ignored) {
            }
        }
        ids = Arrays.copyOf(ids, n);
        Arrays.sort(ids);
        return ids;
    }

    private void trim() {
        long[] ids = ids();
        // With 5 ids and maxCount 3 the loop runs twice and deletes the two lowest ids; with fewer
        // files than maxCount the bound is negative and nothing is deleted.
        for (int i = 0; i < ids.length - maxCount; i++) {
            file(ids[i]).delete();
        }
    }

    /** Resolves classes with this SDK's class loader. */
    private static final class LoaderObjectInputStream extends ObjectInputStream {
        LoaderObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Looks classes up through the class loader that loaded DiskCache, without
            // initializing them.
            return Class.forName(desc.getName(), false, DiskCache.class.getClassLoader());
        }
    }
}
