/*
 * Opens ThirdDeviceActivity for a type code and name and follows its ways forward. A model name
 * can be typed and confirmed with the keyboard's done action, or a model row can be tapped, and
 * the model's bindType picks the next screen. For QR models the screen starts MoSaoActivity for a
 * result, and the test returns the scanned code with receiveResult. Bind type 21 needs a server
 * round trip, so its next screen is awaited.
 */
package com.smart.gome.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.branoro.msmartsdk.openapi.MSmartThirdManager;
import com.smart.gome.AppRun;
import com.smart.gome.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Brands and models of a type, the typed model name, and the dispatch on the model's bindType. */
@RunWith(RobolectricTestRunner.class)
public class ThirdDeviceModelTest {

    @BeforeClass
    public static void standIn() throws Exception {
        AppRun.server();
        AddDeviceRun.register("13800002101", "pw2101");
    }

    private static ThirdDeviceActivity open(String code, String name) {
        Intent i = new Intent();
        i.putExtra("secondCode", code);
        i.putExtra("secondName", name);
        // The type code and name go in as the "secondCode" and "secondName" extras; the name also
        // prefixes the list header, as in "插座Choose a model".
        return AppRun.start(ThirdDeviceActivity.class, i);
    }

    private static void tap(ThirdDeviceActivity a, int group, int child) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listview);
        // A child of a collapsed group has no flat list position, so the group is expanded before
        // its child's flat position is computed.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    @Test
    public void typedModelAndQrModels() throws Exception {
        AddDeviceRun.signIn("13800002101", "pw2101");
        ThirdDeviceActivity third = open("t06", "插座");
        assertTrue(AppRun.texts(third).containsAll(java.util.Arrays.asList("插座Choose a model", "插控儿", "小萌")));

        EditText input = (EditText) third.findViewById(R.id.input);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter a model", ShadowToast.getTextOfLatestToast());
        input.setText("插头");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A name that matches no model shows this toast and starts nothing, as the next assertion
        // checks.
        assertEquals("No model matches that name", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(third).getNextStartedActivity());
        // "Wi-Fi插座" matches a model, so the screen goes on to ConfigWifiActivity with REQUEST 1.
        input.setText("Wi-Fi插座");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent next = shadowOf(third).getNextStartedActivity();
        assertEquals(ConfigWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("REQUEST", 0));

        // bindType 17: the QR code's second field is the device id
        tap(third, 0, 0);
        next = shadowOf(third).getNextStartedActivity();
        assertEquals(MoSaoActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(third).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("result", "ckr,ab"));
        // "ckr,ab", with two comma fields, is refused with this toast; the four-field code below
        // is accepted, and its second field "PLUG0017" becomes PARAM.
        assertEquals("无效设备", ShadowToast.getTextOfLatestToast());
        shadowOf(third).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("result", "ckr,PLUG0017,v1,x"));
        next = shadowOf(third).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(17, next.getIntExtra("REQUEST", 0));
        assertEquals("PLUG0017", next.getStringExtra("PARAM"));

        // bindType 21: an access token from the server, then the SDK's configure type of the code
        ThirdDeviceActivity aircon = open("t01", "空调");
        // The values the SDK returns for the code "MSQR21" are set before the row is tapped.
        MSmartThirdManager.setQRCode("MSQR21", 6102, "midea_ac_0021");
        tap(aircon, 1, 0);
        next = shadowOf(aircon).getNextStartedActivity();
        assertEquals(21, next.getIntExtra("REQUEST", 0));
        shadowOf(aircon).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("result", "MSQR21"));
        // The token comes from the server asynchronously, so the next activity is awaited rather
        // than read at once.
        assertTrue(AppRun.await(() -> shadowOf(aircon).peekNextStartedActivity() != null));
        next = shadowOf(aircon).getNextStartedActivity();
        assertEquals(ConfigWifiActivity.class.getName(), next.getComponent().getClassName());
        // PARAM joins the code and the token with "|", escaped because split takes a regex:
        // "MSQR21|token" splits into the code and a non-empty token.
        String[] param = next.getStringExtra("PARAM").split("\\|");
        assertEquals("MSQR21", param[0]);
        assertTrue(param[1].length() > 0);
    }
}
