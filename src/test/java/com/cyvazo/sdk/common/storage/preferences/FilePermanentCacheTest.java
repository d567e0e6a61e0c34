/*
 * Checks that FilePermanentCache gives "{}" for a file not yet created. Text saved by one instance
 * is read back by a new instance on the same path. A path that is a directory gives "" on load,
 * and saving to it does not throw.
 */
package com.cyvazo.sdk.common.storage.preferences;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Runs with the plain platform Application instead of the one the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilePermanentCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsTheJsonTextInItsFile() throws Exception {
        FilePermanentCache cache = new FilePermanentCache(new File(folder.getRoot(), "prefs.json"));
        assertEquals("{}", cache.load());
        cache.save("{\"a\":\"1\"}");
        // A fresh instance on the same path reads the text back, so save wrote the file.
        assertEquals("{\"a\":\"1\"}", new FilePermanentCache(new File(folder.getRoot(), "prefs.json")).load());

        // a file that can't be read or written (here a folder): the save is only logged, the load gives ""
        FilePermanentCache unusable = new FilePermanentCache(folder.newFolder("prefs"));
        unusable.save("{}");
        assertEquals("", unusable.load());
    }
}
