/*
 * Opens the Life tab of MainActivity, checks the URL its CustomWebView loads signed in and signed
 * out, and then talks to the page's bridge. It does this by handing JSON messages to the web
 * chrome client's onJsPrompt, as a page's prompt() call would. Each answer is JSON text holding a
 * code: 200 when the method ran and 500 for an unknown method. The last test calls the
 * WebViewClient directly to see where tel: and https links are sent.
 */
package com.smart.gome.h5voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.home.LuckyDrawActivity;
import com.smart.gome.view.CustomWebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Life tab loads the bundled page with the session in the URL; the page reaches the app through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class LifeTabTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.server();
    }

    @Test
    public void lifeTabLoadsItsPageWithTheSessionAndTheBridgeOpensTheLuckyDraw() throws Exception {
        AppRun.newAccount("13800005601", "secret123");
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        AppRun.signIn(main, "13800005601", "secret123");
        // The server's session for this mobile is appended after "#android/" in the page URL.
        String session = AppRun.server().sessionOf("13800005601");

        // The first child of top_indicator holds the tab views, indexed by MainActivity.TAB_LIFE.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.top_indicator)).getChildAt(0);
        tabs.getChildAt(MainActivity.TAB_LIFE).performClick();

        // CustomWebView wraps a system WebView; the shadow of that WebView records the last URL it
        // was asked to load.
        WebView web = ((CustomWebView) main.findViewById(R.id.browseWebView)).getSystemWebView();
        assertEquals("file:///android_asset/h5/beautiful_life.html?env=prod#android/" + session,
                shadowOf(web).getLastLoadedUrl());
        assertTrue(AppRun.texts(main).contains("Life"));

        // what the page's link "Lucky draw" sends through prompt()
        String answer = prompt(web, "{\"method\":\"gotoPage\",\"types\":[\"string\",\"string\"],\"args\":[\"luck_draw.html\",\"Lucky draw\"]}");
        assertTrue(answer, answer.contains("\"code\":200"));
        // gotoPage with luck_draw.html starts LuckyDrawActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LuckyDrawActivity.class.getName(), next.getComponent().getClassName());

        // showAlert with a text and two nulls surfaces the text as a toast.
        prompt(web, "{\"method\":\"showAlert\",\"types\":[\"string\",\"null\",\"null\"],\"args\":[\"Saved\",null,null]}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(prompt(web, "{\"method\":\"noSuchMethod\",\"types\":[],\"args\":[]}").contains("\"code\":500"));
    }

    @Test
    public void signedOutTheLifePageHasNoSessionAndTheLuckyDrawAsksToSignIn() throws Exception {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.top_indicator)).getChildAt(0);
        tabs.getChildAt(MainActivity.TAB_LIFE).performClick();
        WebView web = ((CustomWebView) main.findViewById(R.id.browseWebView)).getSystemWebView();
        // Signed out, the URL ends at "#android" with no slash and no session.
        assertEquals("file:///android_asset/h5/beautiful_life.html?env=prod#android", shadowOf(web).getLastLoadedUrl());

        prompt(web, "{\"method\":\"gotoPage\",\"types\":[\"string\",\"string\"],\"args\":[\"luck_draw.html\",\"Lucky draw\"]}");
        assertEquals(main.getString(R.string.not_login), ShadowToast.getTextOfLatestToast());
        // The not-signed-in toast shows, and no activity is started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void linksOfTheLifePageOpenTheDialerOrTheInAppBrowser() throws Exception {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.top_indicator)).getChildAt(0);
        tabs.getChildAt(MainActivity.TAB_LIFE).performClick();
        WebView web = ((CustomWebView) main.findViewById(R.id.browseWebView)).getSystemWebView();
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // A true result means the web view does not load the link itself; the app starts a VIEW
        // intent for the tel: URI instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4008001234"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        // An https link opens WebBrowseActivity, with the address in its "url" extra.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app.example:9080/mall"));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(com.smart.gome.base.WebBrowseActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example:9080/mall", page.getStringExtra("url"));
    }

    /** Hands a prompt() of the page to the web view's chrome client, as the WebView does, and returns the answer. */
    static String prompt(WebView web, String message) throws Exception {
        // A one-element array lets the anonymous result below hand the confirmed value back out.
        final String[] answer = new String[1];
        // Overriding confirm captures the answer in place of any WebView plumbing. prompt returns
        // null if the client never confirms.
        JsPromptResult result = new JsPromptResult(null) {
            @Override
            public void confirm(String value) {
                answer[0] = value;
            }
        };
        // Passes the web view's current URL as the page and an empty default value, then reads
        // back whatever confirm received.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", result);
        return answer[0];
    }
}
