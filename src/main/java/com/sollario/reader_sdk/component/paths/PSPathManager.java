/*
 * Builds directory paths under files/reader_sdk and cache/reader_sdk in the app's private storage,
 * and creates the directories on each request. dirFor nests the non-empty names as folders, runs
 * mkdirs and returns the absolute path with a trailing separator.
 */
package com.sollario.reader_sdk.component.paths;

import android.content.Context;

import java.io.File;

/**
 * Persistent files under files/reader_sdk, throw-away files under cache/reader_sdk. Null or empty
 * names are left out of a path.
 */
public class PSPathManager implements IPathManager {
    private final File mPersistentRoot;
    private final File mTempRoot;

    public PSPathManager(Context context) {
        mPersistentRoot = new File(context.getFilesDir(), "reader_sdk");
        mTempRoot = new File(context.getCacheDir(), "reader_sdk");
    }

    private static String dirFor(File root, String... names) {
        File dir = root;
        if (names != null) {
            for (String name : names) {
                // Null and empty names are skipped, and separators inside a name become '_'. For
                // example, ("pub", null, "a/b") gives files/reader_sdk/pub/a_b/, so each name adds
                // exactly one folder level.
                if (name != null && !name.isEmpty()) dir = new File(dir, name.replace(File.separatorChar, '_'));
            }
        }
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    @Override
    public String getPersistentDirFor(String... names) {
        return dirFor(mPersistentRoot, names);
    }

    @Override
    public String getTempDirFor(String... names) {
        return dirFor(mTempRoot, names);
    }

    @Override
    public String getTempCacheDir() {
        // With no names this returns the temp root itself, cache/reader_sdk/.
        return dirFor(mTempRoot);
    }
}
