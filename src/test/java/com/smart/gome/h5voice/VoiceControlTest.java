/*
 * Each voice test signs a new account in with three devices, sets the text the SpeechRecognizer
 * will return, and taps start. It then polls the screen for the answer and checks the server's
 * device data or its log count. The accent test reads the activity's private popup field by
 * reflection and opens a second activity to see that the choice was kept.
 */
package com.smart.gome.h5voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.iflytek.cloud.SpeechRecognizer;
import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.home.VoiceControlActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Words heard by the recognizer go to /device/voice/operate; the answer shows on the screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.server();
    }

    private VoiceControlActivity signedIn(String mobile) throws Exception {
        // Each device is three strings. The second includes the mobile so the id differs per
        // account, and the third is the name spoken and shown. Two of the devices are air
        // conditioners, which the two-device test relies on.
        AppRun.newAccount(mobile, "secret123", new String[]{"ckr001", "plug-" + mobile, "desk lamp"},
                new String[]{"hekt01", "ac1-" + mobile, "bedroom AC"}, new String[]{"mdkt01", "ac2-" + mobile, "study AC"});
        VoiceControlActivity voice = AppRun.start(VoiceControlActivity.class, new Intent());
        AppRun.signIn(voice, mobile, "secret123");
        return voice;
    }

    private static void say(VoiceControlActivity voice, String words) {
        // The result text must be set before the click, because tapping start is what makes the
        // recognizer return it.
        SpeechRecognizer.setResultText(words);
        voice.findViewById(R.id.start).performClick();
    }

    @Test
    public void turnOnByNameSendsTheCommandAndShowsTheAnswer() throws Exception {
        VoiceControlActivity voice = signedIn("13800005501");
        say(voice, "turn on the desk lamp");
        assertTrue(AppRun.await(() -> AppRun.texts(voice).contains("已打开desk lamp")));
        // Checks that the command changed the plug's data on the server, not only the text on
        // screen.
        assertEquals("1", AppRun.server().device("ckr001", "plug-13800005501").data.get("0"));
    }

    @Test
    public void wordsMatchingTwoDevicesOfferBothThenSendTheChosen() throws Exception {
        VoiceControlActivity voice = signedIn("13800005502");
        say(voice, "打开空调");
        // The words match both air conditioners, so the choice layout opens and lists both names.
        assertTrue(AppRun.await(() -> voice.findViewById(R.id.more_layout).getVisibility() == View.VISIBLE));
        assertTrue(AppRun.texts(voice).containsAll(java.util.Arrays.asList("bedroom AC", "study AC")));
        voice.findViewById(R.id.btn_ok).performClick(); // both start selected
        // The answer names both chosen devices joined in one line.
        assertTrue(AppRun.await(() -> AppRun.texts(voice).contains("已打开bedroom AC、study AC")));
    }

    @Test
    public void emptyRecognitionSaysHeardNothingAndSendsNothing() throws Exception {
        VoiceControlActivity voice = signedIn("13800005503");
        // The log count taken before speaking must be unchanged afterwards, which shows no request
        // reached the server.
        int logs = AppRun.server().logs().size();
        say(voice, "");
        assertTrue(AppRun.await(() -> AppRun.texts(voice).contains(voice.getString(R.string.voice_hear_nothing))));
        assertEquals(logs, AppRun.server().logs().size());
    }

    @Test
    public void chosenAccentIsKeptForTheNextTime() throws Exception {
        // No sign-in is needed here; the accent choice works without an account.
        VoiceControlActivity voice = AppRun.start(VoiceControlActivity.class, new Intent());
        voice.findViewById(R.id.img_common_top_speech).performClick();
        android.widget.PopupWindow accents = accentPopup(voice);
        assertTrue(accents.isShowing());
        accents.getContentView().findViewById(R.id.txt_cantonese).performClick();
        accents.getContentView().findViewById(R.id.btn_ok).performClick();
        assertTrue(!accents.isShowing());

        // A new activity instance shows the accent chosen before, selected in place of Mandarin.
        VoiceControlActivity again = AppRun.start(VoiceControlActivity.class, new Intent());
        again.findViewById(R.id.img_common_top_speech).performClick();
        assertTrue(accentPopup(again).getContentView().findViewById(R.id.txt_cantonese).isSelected());
        assertTrue(!accentPopup(again).getContentView().findViewById(R.id.txt_mandarin).isSelected());
    }

    private static android.widget.PopupWindow accentPopup(VoiceControlActivity voice) throws Exception {
        // choiceSpeechPopup is private, so it is read by reflection; renaming that field breaks
        // this helper.
        java.lang.reflect.Field f = VoiceControlActivity.class.getDeclaredField("choiceSpeechPopup");
        f.setAccessible(true);
        return (android.widget.PopupWindow) f.get(voice);
    }
}
