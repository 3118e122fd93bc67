/*
 * Opens MoSaoActivity twice. The first time a code is fed through QrCameraScanner, and the screen
 * finishes with RESULT_OK and the code in "result". The second time a code is typed into
 * edit_result and confirmed with btn_ok.
 */
package com.smart.gome.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.db.AppDBHelper;
import com.smart.gome.stub.QrCameraScanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The QR screen returns what the camera decodes, or a typed code, as "result". */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @BeforeClass
    public static void standIn() throws Exception {
        AppRun.server();
    }

    @Test
    public void decodedOrTypedCodeIsTheResult() throws Exception {
        AppDBHelper.getInstance().setConfigValue("APP_PID", android.os.Process.myPid());
        MoSaoActivity scan = AppRun.start(MoSaoActivity.class, new Intent());
        assertTrue(AppRun.texts(scan).contains("Scan QR code"));
        QrCameraScanner.setResult("ckr,PLUG0025,v1,x");
        // The screen finishes by itself after the decode, so the wait ends once isFinishing is
        // true.
        AppRun.await(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("ckr,PLUG0025,v1,x", shadowOf(scan).getResultIntent().getStringExtra("result"));

        MoSaoActivity typed = AppRun.start(MoSaoActivity.class, new Intent());
        typed.findViewById(R.id.btn_ok).performClick(); // nothing typed: stays
        // With the field empty, the click leaves the screen open and sets no result.
        assertFalse(typed.isFinishing());
        ((EditText) typed.findViewById(R.id.edit_result)).setText(" MSQR25 ");
        typed.findViewById(R.id.btn_ok).performClick();
        assertTrue(typed.isFinishing());
        // " MSQR25 " is trimmed to "MSQR25" before it is returned.
        assertEquals("MSQR25", shadowOf(typed).getResultIntent().getStringExtra("result"));
    }
}
