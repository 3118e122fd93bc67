/*
 * Exercises scenes under Robolectric: the Scene tab's template list, the detail screen where
 * devices are added and the scene is saved and run, the settings screen for timed and
 * device-triggered starts, and the help video player. Tests create accounts with bound air
 * conditioners through StandInAccount, then reach screens through the shared helpers openScene,
 * addAllDevices and openSettings, and find popups through popupWith. Each test checks the UI and
 * also the scenes and devices the server recorded. The helpers expect this order: a signed-in
 * account, open a scene, add its devices, wait for the run control to enable, then open settings.
 */
package com.smart.gome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.gome.activity.MainActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.smart.gome.activity.model.ModelDetailActivity;
import com.smart.gome.activity.model.ModelSettingActivity;
import com.smart.gome.activity.user.LoginActivity;
import com.smart.gome.common.PlayVideoActivity;
import com.smart.gome.common.scene.SceneHelper;
import com.smart.gome.common.ui.view.wheel.WheelView;
import com.smart.gome.stub.AppServerStandIn;
import com.smart.gome.stub.AppServerStandIn.Scene;
import com.smart.gome.webapi.SceneTemplateListApi;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Scenes (list, detail, settings, help video) against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    /**
     * Runs once before any test; the tests that need the returned server object get it again with
     * the same AppRun.server() call.
     */
    @BeforeClass
    public static void standIn() throws Exception {
        AppRun.server();
    }

    /** The scene helper outlives a test's application, as it outlives screens that are not destroyed. */
    @After
    public void forgetScreens() {
        SceneHelper.getInstance().clearSceneHelperListener();
    }

    /** The Scene tab lists the templates; a signed-out tap asks for a sign-in, then opens the scene. */
    @Test
    public void sceneTabListsTemplatesAndOpensOneAfterSignIn() throws Exception {
        // No account is signed in yet, so tapping a template has to go through login first.
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        main.onIndicatorSelected(MainActivity.TAB_MODEL);
        ListView list = (ListView) main.findViewById(R.id.model_listview);
        // The adapter count and the header texts are awaited together, because the list may fill
        // after the screen is shown; 5 is the number of templates expected.
        assertTrue(AppRun.await(() -> list.getAdapter().getCount() == 5 && AppRun.texts(main).contains("回家")));
        assertEquals("回家", ((TextView) main.findViewById(R.id.home_scene_text_1)).getText().toString());
        assertEquals("睡眠", ((TextView) main.findViewById(R.id.home_scene_text_3)).getText().toString());

        // performItemClick with a null view still calls the list's OnItemClickListener for
        // position 0; signed out, that starts LoginActivity for a result with request code 98.
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(98, login.requestCode);

        // Signing in and then delivering RESULT_OK to main stands for returning from the login
        // screen, after which the same tap starts ModelDetailActivity directly.
        StandInAccount.register().signInApp();
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ModelDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped template is passed as the serializable extra sceneData; position 0 carries id
        // 0001.
        assertEquals("0001", ((SceneTemplateListApi.Response.SceneTemplateInfo) detail.getSerializableExtra("sceneData")).id);
    }

    /**
     * A template scene gets both of the user's air conditioners and is saved; the bedroom's is
     * disabled through the room control; the run switches on the other; help opens the scene's video.
     */
    @Test
    public void templateSceneGetsTwoDevicesIsSavedAndRun() throws Exception {
        AppServerStandIn server = AppRun.server();
        StandInAccount user = homeWithTwoAirConditioners();
        ModelDetailActivity detail = openScene(0);
        View run = detail.findViewById(R.id.model_detail_on_image);
        // A just-opened template is not yet stored on the server, which is why its run control
        // starts disabled.
        assertFalse("an unsaved scene cannot run", run.isEnabled());

        // Adding the devices saves the scene, which enables run; the stored scene keeps the
        // template id under the key templatId and one body entry per added device, here 2.
        addAllDevices(detail);
        assertTrue(AppRun.await(() -> run.isEnabled()));
        Scene saved = server.scenesOf(user.mobile).get(0);
        assertEquals("0001", saved.info.path("templatId").asText());
        assertEquals(2, saved.body.size());
        // Each added device is listed as its place and title joined by a full-width space.
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).contains("客厅　客厅空调"));
        // With every matching device in the scene, the group's add arrow is hidden.
        assertEquals("nothing left to add", View.INVISIBLE, groupView(detail).findViewById(R.id.model_detail_group_right_image).getVisibility());

        ViewGroup rooms = (ViewGroup) detail.findViewById(R.id.place_control_list);
        // One room control entry per place: the two devices sit in two places, giving 2.
        assertTrue(AppRun.await(() -> rooms.getChildCount() == 2));
        // Checking the second room and the disable switch, then ok, writes "1" to body entry 1's
        // disable field while entry 0 keeps "0".
        detail.findViewById(R.id.place_control_title).performClick();
        ((CompoundButton) rooms.getChildAt(1)).setChecked(true);      // 卧室
        ((CompoundButton) detail.findViewById(R.id.place_control_disable)).setChecked(true);
        detail.findViewById(R.id.place_control_ok).performClick();
        assertTrue(AppRun.await(() -> "1".equals(server.scenesOf(user.mobile).get(0).body.get(1).path("disable").asText())));
        assertEquals("0", server.scenesOf(user.mobile).get(0).body.get(0).path("disable").asText());

        // One run: the first device's datapoint "0" becomes "1", while the disabled device's data
        // holds no "0" key at all, so get returns null rather than "0".
        run.performClick();
        assertTrue(AppRun.await(() -> saved.runs == 1));
        assertEquals("1", server.device("hekt01", "ac1-" + user.mobile).data.get("0"));
        assertEquals("the disabled one stays off", null, server.device("mdkt01", "ac2-" + user.mobile).data.get("0"));
        assertTrue(AppRun.await(() -> "Scene started".equals(ShadowToast.getTextOfLatestToast())));

        // The help button starts PlayVideoActivity with a url that ends with the template id,
        // 0001.
        detail.findViewById(R.id.model_detail_header_help).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://media.example:8993/photo/0001.mp4", video.getStringExtra("url"));
    }

    /**
     * The saved scene is set to start at 07:30 on weekdays (the stored cron says so), then to start
     * when an air conditioner is switched on (not saved before a trigger device is chosen), then reset.
     */
    @Test
    public void savedSceneIsTimedThenTriggeredThenReset() throws Exception {
        AppServerStandIn server = AppRun.server();
        StandInAccount user = homeWithTwoAirConditioners();
        ModelDetailActivity detail = openScene(0);
        addAllDevices(detail);
        // Settings are opened only after run enables, that is once the scene exists on the server.
        assertTrue(AppRun.await(() -> detail.findViewById(R.id.model_detail_on_image).isEnabled()));

        ModelSettingActivity settings = openSettings(detail);
        // With the time switch on, tapping the start time opens the alarm popup, which popupWith
        // finds by its hour wheel.
        settings.findViewById(R.id.switch_time).performClick();
        settings.findViewById(R.id.start_timing).performClick();
        View alarm = popupWith(R.id.wheel_hour);
        ((WheelView) alarm.findViewById(R.id.wheel_hour)).setCurrentItem(7);
        ((WheelView) alarm.findViewById(R.id.wheel_minute)).setCurrentItem(30);
        alarm.findViewById(R.id.txt_sunday).performClick();   // all days were chosen: leaves Monday to Friday
        alarm.findViewById(R.id.txt_saturday).performClick();
        alarm.findViewById(R.id.btn_ok).performClick();
        settings.findViewById(R.id.btn_save).performClick();
        // Saving finishes the settings screen once the server has taken the change.
        assertTrue(AppRun.await(settings::isFinishing));
        JsonNode scene = server.scenesOf(user.mobile).get(0).info;
        assertEquals("2", scene.path("type").asText());
        // A cron with fields seconds 0, minutes 30, hour 07, any day of month, every month,
        // weekdays 2 to 6; in that format 1 is Sunday, so 2 to 6 are Monday to Friday. The timed
        // setting is stored as type "2".
        assertEquals("0 30 07 ? * 2,3,4,5,6", scene.path("timing").path("cron").asText());
        // The date part is two two-digit numbers that change with the day the test runs, hence a
        // regex; the time is fixed at 07:30.
        assertTrue(AppRun.await(() -> ((TextView) detail.findViewById(R.id.model_detail_on_text)).getText().toString()
                .matches("定时启动时间：\\d\\d-\\d\\d 07:30")));

        settings = openSettings(detail);
        // Switching to a trigger start and saving with no device chosen is refused with a toast,
        // and the server keeps type "2".
        settings.findViewById(R.id.switch_if).performClick();
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals("Please choose a trigger device", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server.scenesOf(user.mobile).get(0).info.path("type").asText());

        // Asking for a trigger state before any device is chosen shows a toast instead of opening
        // a popup.
        settings.findViewById(R.id.trigger_device_state).performClick();
        assertEquals("请先选择触发设备", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.trigger_device).performClick();
        View devices = popupWith(R.id.my_listview);
        ListView list = (ListView) devices.findViewById(R.id.my_listview);
        // Two devices are bound but one is offered; the trigger saved below is the hekt01 one.
        assertEquals("only the air conditioner that reports states", 1, list.getAdapter().getCount());
        // A row is selected through its linear_model_device child, so the row view is built from
        // the adapter and that child clicked; the popup's ok applies the choice.
        list.getAdapter().getView(0, null, list).findViewById(R.id.linear_model_device).performClick();
        devices.findViewById(R.id.btn_ok).performClick();
        settings.findViewById(R.id.trigger_device_state).performClick();
        popupWith(R.id.wheel_dvid).findViewById(R.id.btn_ok).performClick();  // first state offered: switch == on
        // The active period 08:00-18:00 is shown although the test never set it.
        assertTrue(AppRun.texts(settings).toString(), AppRun.texts(settings).containsAll(Arrays.asList("客厅空调", "开关==开", "08:00-18:00")));
        settings.findViewById(R.id.btn_save).performClick();
        assertTrue(AppRun.await(settings::isFinishing));
        scene = server.scenesOf(user.mobile).get(0).info;
        assertEquals("3", scene.path("type").asText());
        JsonNode trigger = scene.path("trigger").path("device").get(0);
        // The trigger is compared as one joined string: gid, did and dvid with slashes, then
        // formula and value, so datapoint 0 of ac1 with == and 1 reads hekt01/ac1-<mobile>/0==1.
        assertEquals("hekt01/ac1-" + user.mobile + "/0==1", trigger.path("gid").asText() + "/" + trigger.path("did").asText() + "/"
                + trigger.path("dvid").asText() + trigger.path("formula").asText() + trigger.path("value").asText());

        // A new variable is needed because settings was reassigned and so cannot be captured by
        // the lambda below.
        ModelSettingActivity last = openSettings(detail);
        last.findViewById(R.id.txt_common_top_info).performClick();
        // Confirming the reset clears the trigger switch and removes every scene the server held
        // for the user.
        popupWith(R.id.txt_content).findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.await(() -> !((CompoundButton) last.findViewById(R.id.switch_if)).isChecked()));
        assertTrue(server.scenesOf(user.mobile).isEmpty());
    }

    /** A trigger device chosen after another one does not take over the first one's state. */
    @Test
    public void otherTriggerDeviceNeedsItsOwnState() throws Exception {
        StandInAccount user = StandInAccount.register();
        // Both devices are the hekt01 model here, so both are offered as trigger devices, which
        // chooseTriggerDevice asserts as 2.
        user.bind("hekt01", "ac1-" + user.mobile, "客厅空调", "客厅").bind("hekt01", "ac2-" + user.mobile, "卧室空调", "卧室")
                .signInApp();
        ModelDetailActivity detail = openScene(0);
        addAllDevices(detail);
        assertTrue(AppRun.await(() -> detail.findViewById(R.id.model_detail_on_image).isEnabled()));

        ModelSettingActivity settings = openSettings(detail);
        settings.findViewById(R.id.switch_if).performClick();
        chooseTriggerDevice(settings, 0);
        settings.findViewById(R.id.trigger_device_state).performClick();
        popupWith(R.id.wheel_dvid).findViewById(R.id.btn_ok).performClick();
        // The state set for the first device does not carry over, so saving is refused with a
        // toast and the screen stays open.
        chooseTriggerDevice(settings, 1);
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals("Please choose a trigger state", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }

    /**
     * Opens the trigger device popup and picks the row at position; it asserts two rows, so it
     * fits only accounts offering two trigger devices.
     */
    private static void chooseTriggerDevice(ModelSettingActivity settings, int position) throws Exception {
        settings.findViewById(R.id.trigger_device).performClick();
        View devices = popupWith(R.id.my_listview);
        ListView list = (ListView) devices.findViewById(R.id.my_listview);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(position, null, list).findViewById(R.id.linear_model_device).performClick();
        devices.findViewById(R.id.btn_ok).performClick();
    }

    /** On mobile data the help video waits for the user's consent, then plays the scene's video. */
    @Test
    public void helpVideoOnMobileDataPlaysAfterConsent() throws Exception {
        String url = "http://media.example:8993/photo/0001.mp4";
        // Registers the url with Robolectric's media player shadow as 60000 ms long with 0 ms
        // preparation delay; the shadow rejects data sources it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ConnectivityManager network = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is connected mobile data, which makes the screen ask for consent
        // before playing.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        PlayVideoActivity video = AppRun.start(PlayVideoActivity.class, new Intent().putExtra("url", url));
        SurfaceView surface = (SurfaceView) video.findViewById(R.id.play_video_surface);
        // The fake surface is never created on its own, so every registered callback is told
        // surfaceCreated by hand before the player is read.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Read by reflection from the private field named mediaPlayer, so renaming that field
        // breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(video, "mediaPlayer");
        assertTrue(AppRun.texts(video).contains("您正在使用非wifi网络，播放将产生流量费用"));
        assertFalse(player.isPlaying());

        // Tapping the play text is the consent; the player then plays the url registered above and
        // the screen stays open.
        video.findViewById(R.id.play_video_play_text).performClick();
        assertTrue(AppRun.await(player::isPlaying));
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertFalse(video.isFinishing());
    }

    /**
     * Cast to ModelSettingActivity, so if another screen starts next this throws
     * ClassCastException.
     */
    static ModelSettingActivity openSettings(ModelDetailActivity detail) throws Exception {
        detail.findViewById(R.id.txt_common_top_info).performClick();
        return (ModelSettingActivity) AppRun.startNext(detail);
    }

    /** A new user with two bound air conditioners, signed in. */
    static StandInAccount homeWithTwoAirConditioners() throws Exception {
        // Two models in two places; in the trigger test only the hekt01 device is offered as a
        // trigger device.
        StandInAccount user = StandInAccount.register();
        return user.bind("hekt01", "ac1-" + user.mobile, "客厅空调", "客厅").bind("mdkt01", "ac2-" + user.mobile, "卧室空调", "卧室")
                .signInApp();
    }

    /** Opens the scene at position in the Scene tab, as a tap does. */
    static ModelDetailActivity openScene(int position) throws Exception {
        // Starts a new main screen each time and waits for all 5 templates, so position must be
        // below 5; without a signed-in account the tap goes to login, as the first test shows.
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        main.onIndicatorSelected(MainActivity.TAB_MODEL);
        ListView list = (ListView) main.findViewById(R.id.model_listview);
        assertTrue(AppRun.await(() -> list.getAdapter().getCount() == 5));
        list.performItemClick(null, position, position);
        return (ModelDetailActivity) AppRun.startNext(main);
    }

    /** Adds all the user's devices of the scene's first device type, through the add popup. */
    static void addAllDevices(ModelDetailActivity detail) throws Exception {
        // Waits for group 0's add arrow to become visible before clicking it; then exactly two
        // devices must be offered, each selected through its row's linear_model_device child, and
        // ok adds them together.
        assertTrue(AppRun.await(() -> groupView(detail).findViewById(R.id.model_detail_group_right_image)
                .getVisibility() == View.VISIBLE));
        groupView(detail).findViewById(R.id.model_detail_group_right_image).performClick();
        View popup = popupWith(R.id.my_listview);
        ListView devices = (ListView) popup.findViewById(R.id.my_listview);
        assertEquals(2, devices.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            devices.getAdapter().getView(i, null, devices).findViewById(R.id.linear_model_device).performClick();
        }
        popup.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Asks the adapter for group 0's view with no view to reuse, so a newly bound view comes back
     * rather than the one on screen; its visibility and click listeners follow the adapter's
     * current data.
     */
    static View groupView(ModelDetailActivity detail) {
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.model_detail_list_view);
        return list.getExpandableListAdapter().getGroupView(0, true, null, list);
    }

    /** The content of the popup shown last, once it is one holding the view id. */
    static View popupWith(int id) throws InterruptedException {
        // Polls until the newest popup is showing and contains id, since right after a click an
        // earlier popup may still be the latest one.
        assertTrue(AppRun.await(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null;
        }));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
