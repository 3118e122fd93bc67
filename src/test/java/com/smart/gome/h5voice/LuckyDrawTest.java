/*
 * Opens LuckyDrawActivity, signs in through it, and starts it again so that the page loads with
 * the session in its URL. It then taps the share button twice, first with WeChat reported missing
 * and then installed. The installed flag is static on WXAPIFactory and is reset in a finally
 * block. The request read back from WXAPIFactory.sent() is checked for its scene, title and link.
 */
package com.smart.gome.h5voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.home.LuckyDrawActivity;
import com.smart.gome.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The lucky draw page loads with the session; sharing without WeChat shows the app's toast; with
 * WeChat, the share goes to its moments with the draw's title and a link that ends in the user's mobile.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyDrawTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.server();
    }

    @Test
    public void luckyDrawLoadsAndSharesOnlyThroughWeChat() throws Exception {
        AppRun.newAccount("13800005901", "secret123");
        LuckyDrawActivity draw = AppRun.start(LuckyDrawActivity.class,
                new Intent().putExtra(LuckyDrawActivity.PARAM_TITLE, "Lucky draw"));
        AppRun.signIn(draw, "13800005901", "secret123");
        // This second start follows sign-in, so its page URL carries the session, unlike the first
        // start.
        draw = AppRun.start(LuckyDrawActivity.class, new Intent().putExtra(LuckyDrawActivity.PARAM_TITLE, "Lucky draw"));

        WebView web = (WebView) draw.findViewById(R.id.webView);
        assertEquals("file:///android_asset/h5/luck_draw.html?env=prod#android/" + AppRun.server().sessionOf("13800005901"),
                shadowOf(web).getLastLoadedUrl());
        assertTrue(AppRun.texts(draw).contains("Lucky draw"));

        draw.findViewById(R.id.txt_common_top_rightTv).performClick();
        // Without WeChat, the share activity shows the app's toast and finishes at once.
        Activity share = AppRun.startNext(draw);
        assertEquals(WXEntryActivity.class, share.getClass());
        assertEquals(share.getString(R.string.weixin_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        // The installed flag is static, so it is turned off again in finally to keep it out of
        // other tests.
        WXAPIFactory.setWXAppInstalled(true);
        try {
            draw.findViewById(R.id.txt_common_top_rightTv).performClick();
            share = AppRun.startNext(draw);
            assertFalse(share.isFinishing()); // it waits for the user to come back from WeChat
        } finally {
            WXAPIFactory.setWXAppInstalled(false);
        }
        // get(0) is read as the share made while WeChat was reported installed.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent().get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(share.getString(R.string.share_choujiang_des), req.message.title);
        // The shared link ends with "=" followed by the signed-in mobile.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("=13800005901"));
    }
}
