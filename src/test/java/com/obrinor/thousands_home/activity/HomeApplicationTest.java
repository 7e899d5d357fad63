/*
 * Checks that HomeApplication puts its folders under an external-storage folder named
 * "thousands_home", that asking for a named subfolder also creates it on disk, and that the
 * base-folder getter returns that same path.
 */
package com.obrinor.thousands_home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeApplicationTest {

    @Test
    public void applicationFoldersAreMadeOnExternalStorage() {
        File base = new File(Environment.getExternalStorageDirectory(), "thousands_home");
        File images = HomeApplication.getApplicationFileDir("images");
        assertEquals(new File(base, "images"), images);
        assertTrue(images.isDirectory());
        assertEquals(base, HomeApplication.getApplicationBaseFileDir());
    }
}
