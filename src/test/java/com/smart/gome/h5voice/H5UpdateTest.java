/*
 * Starts MainActivity while the server offers either a newer H5 version or none, and checks where
 * H5UpdateManager points the page root afterwards. After each test, the server is put back to its
 * bundled version and the manager singleton is stopped and cleared, so no state carries between
 * tests.
 */
package com.smart.gome.h5voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.smart.gome.AppRun;
import com.smart.gome.activity.MainActivity;
import com.smart.gome.common.h5.H5UpdateManager;
import com.smart.gome.util.AppUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** At start the app asks /sys/html/increment, downloads the newer H5 zip, unpacks it and uses it as the page root. */
@RunWith(RobolectricTestRunner.class)
public class H5UpdateTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.server();
    }

    @After
    public void serverBackToBundledVersion() throws Exception {
        // -1 puts the server back to offering nothing newer than the bundled pages.
        AppRun.server().setH5Version(-1);
        // the manager is a process singleton; it must not keep this test's application into the next
        H5UpdateManager.getInstance().stopUpdate();
        // Clears the private preferenceUtil field by reflection, so the next test does not reuse
        // the one built for this test's application.
        org.robolectric.util.ReflectionHelpers.setField(H5UpdateManager.getInstance(), "preferenceUtil", null);
    }

    @Test
    public void newerH5IsDownloadedUnpackedAndBecomesThePageRoot() throws Exception {
        // The bundled pages are version 1, so the version 2 offered next counts as newer.
        assertEquals(1, AppUtil.getHtmlVersionFromAssets(AppRun.app()));
        AppRun.server().setH5Version(2);
        AppRun.start(MainActivity.class, new Intent());

        // The update is unpacked into the H5_V1 directory under the app's files directory.
        File patch = new File(AppRun.app().getFilesDir(), "H5_V1");
        assertTrue(AppRun.await(() -> H5UpdateManager.getInstance().getH5UrlRootPath(AppRun.app())
                .equals("file://" + patch.getPath() + File.separator)));
        // The version read from inside the unpacked directory is the one the server offered.
        assertEquals(2, AppUtil.getHtmlVersionFromDir(AppRun.app(), patch.getPath()));
        assertTrue(new File(patch, "beautiful_life.html").isFile());
        assertTrue(new File(patch, "luck_draw.html").isFile());
    }

    @Test
    public void noNewerVersionKeepsTheBundledPages() throws Exception {
        AppRun.start(MainActivity.class, new Intent());
        // Waits until the manager has stopped, so the checks below see its final root.
        assertTrue(AppRun.await(() -> H5UpdateManager.getInstance().getState() == H5UpdateManager.STATE_STOP));
        assertEquals("file:///android_asset/h5/", H5UpdateManager.getInstance().getH5UrlRootPath(AppRun.app()));
        assertTrue(!new File(AppRun.app().getFilesDir(), "H5_V1").exists());
    }
}
