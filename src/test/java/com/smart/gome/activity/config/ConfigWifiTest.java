/*
 * Drives the add-device flow from a model tile to the Wi-Fi screen and on to configuration,
 * checking what the screen reads in and what it writes back. The password is saved in AppDBHelper
 * under "SSID_" plus the network name before the screen opens. The guide text arrives
 * asynchronously. The configure button stays disabled until AddDeviceRun.wifi reports a network.
 */
package com.smart.gome.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.base.EAApplication;
import com.smart.gome.db.AppDBHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Wi-Fi screen shows the model's guide from the server and the saved password, and saves what is sent. */
@RunWith(RobolectricTestRunner.class)
public class ConfigWifiTest {

    @BeforeClass
    public static void standIn() throws Exception {
        AppRun.server();
        // The account is registered once for the class, and the test signs in with the same number
        // and password.
        AddDeviceRun.register("13800002201", "pw2201");
    }

    @Test
    public void guideSavedPasswordAndConfigure() throws Exception {
        AddDeviceRun.signIn("13800002201", "pw2201");
        ThirdDeviceActivity third = AddDeviceRun.tapModel("t01", "空调", 0);
        // Seeded before the screen starts, so it can be read back when the network "home-net" is
        // joined below.
        AppDBHelper.getInstance().setConfigValue("SSID_home-net", "saved-pw");

        ConfigWifiActivity wifi = (ConfigWifiActivity) AppRun.startNext(third);
        TextView guide = (TextView) wifi.findViewById(R.id.txt_guide2);
        assertTrue(AppRun.await(() -> guide.getText().toString().startsWith("1. 接通空调电源\n2.")));
        assertFalse(wifi.findViewById(R.id.btn_config).isEnabled()); // not on Wi-Fi yet

        // Joining "home-net" enables the button and fills the network name, which picks the saved
        // password by its "SSID_home-net" key.
        AddDeviceRun.wifi("home-net");
        assertTrue(AppRun.await(() -> wifi.findViewById(R.id.btn_config).isEnabled()));
        assertEquals("home-net", ((TextView) wifi.findViewById(R.id.edit_wifi)).getText().toString());
        EditText pwd = (EditText) wifi.findViewById(R.id.edit_pwd);
        assertEquals("saved-pw", pwd.getText().toString());

        // The trailing space is trimmed before saving: "new pass " is stored under the same key
        // and handed to the application's Wi-Fi info as "new pass".
        pwd.setText("new pass ");
        wifi.findViewById(R.id.btn_config).performClick();
        assertEquals("new pass", AppDBHelper.getInstance().getConfigValue("SSID_home-net"));
        assertEquals("new pass", EAApplication.getApplication().getWifiInfo().getPassword());
        Intent next = shadowOf(wifi).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("REQUEST", 0));
    }
}
