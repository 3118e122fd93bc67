/*
 * Drives the Mine tab of a signed-in MainActivity under Robolectric and checks both what the
 * screen shows and what the shared server object recorded. Each test signs in a new mobile through
 * MineRun, clicks views or popup buttons, and then uses AppRun.await to poll until the
 * asynchronous request reaches the server or the view updates. Popups are looked up as the latest
 * one the shadow application saw, so each lookup follows the most recent click. Gallery, crop and
 * market requests are answered by handing results back through the activity's shadow, and the
 * update offer is reset in a finally block.
 */
package com.smart.gome.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cyroza.library.pulltorefresh.PullToRefreshScrollView;
import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.MainActivity;
import com.smart.gome.base.EAApplication;
import com.smart.gome.stub.AppServerStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** The Mine tab's profile, nickname and address, avatar, cache and update check. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * Shared by every test in the class; each test works on its own new mobile, so it looks up
     * only its own user record.
     */
    private static AppServerStandIn server;

    @BeforeClass
    public static void standIn() throws Exception {
        // Fetched once for the class; the tests reuse this reference instead of asking AppRun
        // again.
        server = AppRun.server();
    }

    /**
     * Returns the popup most recently shown anywhere in the application, so calling it after a
     * click sees the new popup. It can be null before any popup has shown, which the update test
     * checks for.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void mineTabShowsTheSignedInAccount() throws Exception {
        String mobile = MineRun.newMobile();
        MainActivity main = MineRun.signedInMineTab(mobile);
        View mine = MineRun.mineView(main);
        List<String> texts = AppRun.texts(mine);
        // The account shows as its mobile masked in the middle: for "13800001234" that is "138"
        // (the first three characters), then "****", then "1234" (from index 7). The list of texts
        // is the failure message.
        assertTrue(texts.toString(), texts.contains(mobile.substring(0, 3) + "****" + mobile.substring(7)));
        // the first sign-in of the day earned 5 points on the stand-in; the refresh shows them
        assertEquals("5", MineRun.text(mine, R.id.my_infomation_integral));
        // The recommend code on screen must match the one the server holds for this user.
        assertEquals(server.user(mobile).recommendCode, MineRun.text(mine, R.id.recommend_content));
        // The signed-out block stays hidden once the account is shown.
        assertFalse(mine.findViewById(R.id.relative_no_login).isShown());
    }

    @Test
    public void newNicknameAndAddressReachTheStandInAndShowAfterARefresh() throws Exception {
        String mobile = MineRun.newMobile();
        MainActivity main = MineRun.signedInMineTab(mobile);
        View mine = MineRun.mineView(main);

        // The nickname popup and the address popup both use the edit_user_name field id.
        mine.findViewById(R.id.user_name).performClick();
        ((EditText) popup().getContentView().findViewById(R.id.edit_user_name)).setText("Alice");
        MineRun.click(popup().getContentView(), "Save");
        // Both waits poll because the save is asynchronous. The server record is checked first,
        // then the on-screen text.
        assertTrue(AppRun.await(() -> "Alice".equals(server.user(mobile).username)));
        assertTrue(AppRun.await(() -> "Alice".equals(MineRun.text(mine, R.id.user_name)))); // the user sees it first

        mine.findViewById(R.id.address).performClick();
        ((EditText) popup().getContentView().findViewById(R.id.edit_user_name)).setText("12 Garden Road");
        MineRun.click(popup().getContentView(), "Save");
        assertTrue(AppRun.await(() -> "12 Garden Road".equals(server.user(mobile).address)));

        // Clearing the score makes the end of the refresh observable: the await below passes only
        // once the pull-to-refresh reload has put a score back on the current user.
        EAApplication.getApplication().getCurUser().setUserScore(null);
        MineRun.pullDown(mine.findViewById(R.id.pulltorefresh));
        assertTrue(AppRun.await(() -> EAApplication.getApplication().getCurUser().getUserScore() != null));
        // The refresh indicator must be closed again after the data has arrived.
        assertFalse(((PullToRefreshScrollView) mine.findViewById(R.id.pulltorefresh)).isRefreshing());
        // These values now come from the refreshed data rather than from the edits made above.
        assertEquals("Alice", MineRun.text(mine, R.id.user_name));
        assertEquals("12 Garden Road", MineRun.text(mine, R.id.address_content));
    }

    @Test
    public void blankAddressShowsThePromptAndSendsNothing() throws Exception {
        String mobile = MineRun.newMobile();
        MainActivity main = MineRun.signedInMineTab(mobile);
        View mine = MineRun.mineView(main);
        mine.findViewById(R.id.address).performClick();
        ((EditText) popup().getContentView().findViewById(R.id.edit_user_name)).setText("   ");
        MineRun.click(popup().getContentView(), "Save");
        assertEquals(main.getString(R.string.address_empty), ShadowToast.getTextOfLatestToast());
        // The popup stays open so the user can correct the address, and the server record keeps
        // the empty address a new account starts with.
        assertTrue(popup().isShowing());
        assertEquals("", server.user(mobile).address);
    }

    @Test
    public void newAddressLeavesAnUnsetNicknameUnset() throws Exception {
        String mobile = MineRun.newMobile();
        MainActivity main = MineRun.signedInMineTab(mobile);
        View mine = MineRun.mineView(main);
        mine.findViewById(R.id.address).performClick();
        ((EditText) popup().getContentView().findViewById(R.id.edit_user_name)).setText("12 Garden Road");
        MineRun.click(popup().getContentView(), "Save");
        assertTrue(AppRun.await(() -> "12 Garden Road".equals(server.user(mobile).address)));
        assertEquals("", server.user(mobile).username); // the masked mobile on screen is no nickname
        // The nickname slot still shows the masked mobile, built as in the first test.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), MineRun.text(mine, R.id.user_name));
    }

    /** Camera, gallery and crop are device apps: their answers are given here; the upload is the app's. */
    @Test
    public void avatarFromTheAlbumIsUploadedAndShown() throws Exception {
        String mobile = MineRun.newMobile();
        MainActivity main = MineRun.signedInMineTab(mobile);
        View mine = MineRun.mineView(main);
        mine.findViewById(R.id.personal_head).performClick();
        MineRun.click(popup().getContentView(), "Choose from the album");
        // Picking from the album starts a GET_CONTENT request for a result, which the test answers
        // itself.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A 400x300 JPEG in the app's external files directory plays the picked picture and is
        // returned as a file Uri.
        File picture = new File(main.getExternalFilesDir(null), "holiday.jpg");
        writeJpeg(picture, 400, 300);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The app names the crop's output file in EXTRA_OUTPUT. The test writes an 80x80 JPEG
        // there, as a crop app would, before reporting RESULT_OK.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(cropped.getPath()), 80, 80);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // First waits for the server to record a photo name, then for the current user to hold
        // that same name.
        assertTrue(AppRun.await(() -> !server.user(mobile).photoName.isEmpty()));
        String name = server.user(mobile).photoName;
        assertTrue(AppRun.await(() -> name.equals(EAApplication.getApplication().getCurUser().getUserPhotoName())));
        // Reads the uploaded photo back from the server's /photo/ path to prove bytes were stored.
        try (InputStream in = new URL(server.url() + "/photo/" + name).openStream()) {
            assertTrue(in.readAllBytes().length > 0); // the compressed picture the app sent
        }
        // the head loads the uploaded picture from the stand-in and fades it in over the placeholder
        ImageView head = (ImageView) mine.findViewById(R.id.personal_head);
        // Polled because the head image loads asynchronously after the upload.
        assertTrue(AppRun.await(() -> head.getDrawable() instanceof TransitionDrawable));
    }

    @Test
    public void albumPhotoTakenSidewaysGoesToTheCropUpright() throws Exception {
        MainActivity main = MineRun.signedInMineTab(MineRun.newMobile());
        View mine = MineRun.mineView(main);
        mine.findViewById(R.id.personal_head).performClick();
        MineRun.click(popup().getContentView(), "Choose from the album");
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File picture = new File(main.getExternalFilesDir(null), "sideways.jpg");
        writeJpeg(picture, 400, 300);
        // Marks the 400-wide, 300-high picture as rotated 90 degrees. Turned upright it becomes
        // 300x400, so the file handed to the crop must be taller than it is wide.
        ExifInterface exif = new ExifInterface(picture.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and decodes no
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(crop.getData().getPath(), size);
        assertTrue(size.outWidth + "x" + size.outHeight, size.outHeight > size.outWidth); // turned as it was shot
    }

    @Test
    public void clearCacheShowsTheSmallerSize() throws Exception {
        String mobile = MineRun.newMobile();
        // A 300 KiB file is put in the cache directory before sign-in, so the size shown when the
        // tab opens includes it.
        try (FileOutputStream out = new FileOutputStream(new File(AppRun.app().getCacheDir(), "old-pages.bin"))) {
            out.write(new byte[300 * 1024]);
        }
        MainActivity main = MineRun.signedInMineTab(mobile);
        View mine = MineRun.mineView(main);
        String before = MineRun.text(mine, R.id.clean_content);
        // The label reads like "312.5KB"; the test strips "KB" and requires at least 300.
        assertTrue(before, before.endsWith("KB") && Double.parseDouble(before.replace("KB", "")) >= 300);
        MineRun.click(mine, "Clear cache");
        // After clearing, the label drops to "0B" and the success toast appears.
        assertEquals("0B", MineRun.text(mine, R.id.clean_content));
        assertEquals(main.getString(R.string.mine_clean_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkForUpdateSaysUpToDateOrOffersTheNewerVersion() throws Exception {
        MainActivity main = MineRun.signedInMineTab(MineRun.newMobile());
        View mine = MineRun.mineView(main);
        View checkVersion = mine.findViewById(R.id.check_version);
        checkVersion.performClick();
        // With no newer version on the server, the check ends in the up-to-date toast.
        assertTrue(AppRun.await(() -> main.getString(R.string.mine_check_version_succ).equals(ShadowToast.getTextOfLatestToast())));

        // The server now offers version "9.0" with a 2048-byte package and release notes, so the
        // next check must find a newer version.
        server.setLatestApp("9.0", new byte[2048], "Faster scenes", false);
        try {
            checkVersion.performClick();
            // Waits until a popup is showing that contains the update message, since the check
            // reply comes back asynchronously.
            assertTrue(AppRun.await(() -> popup() != null && popup().isShowing()
                    && MineRun.find(popup().getContentView(), main.getString(R.string.init_update_msg)) != null));
            MineRun.click(popup().getContentView(), main.getString(R.string.init_update));
            // Accepting the update opens the market details page for the app's own package name.
            Intent market = shadowOf(main).getNextStartedActivity();
            assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), market.getData());
        } finally {
            // Clears the offer even when an assertion fails, so no other test sees a newer
            // version.
            server.setLatestApp(null, null, null, false);
        }
    }

    /**
     * Writes a solid-colour JPEG of the given size at quality 90, creating parent directories
     * first. The tests depend only on its width and height.
     */
    private static void writeJpeg(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
