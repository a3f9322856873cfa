/*
 * Robolectric tests for WXEntryActivity's handling of WeChat auth answers, built through the SDK's
 * own MMessageActV2 sender. A successful answer carrying the login or cancel-account state must be
 * broadcast locally with its code and state. An unknown state or a denied auth must show a toast
 * and broadcast nothing. The answer must also be handled when it reaches an already running
 * activity through a new intent.
 */
package com.brarara.qianji.fltand.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import x3.WeChatManager;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();
    private final String login = WeChatManager.INSTANCE.getLoginAuthState();

    {
        // The instance initializer registers a local receiver for ACTION_WECHAT_Auth that records
        // every broadcast in received.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(WXEntryActivity.ACTION_WECHAT_Auth));
    }

    // WeChat's answer, made as WeChat makes it.
    private Intent fromWeChat(int errCode, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // Deriving the code from the state lets checks tie them together: state "other" gives code
        // "code-other".
        resp.code = "code-" + state;
        resp.state = state;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The SDK sends an intent aimed at the app's package, which Robolectric records as a
        // started activity.
        MMessageActV2.send(app, args);
        // Takes that recorded intent and adds the wx_token_key extra to it.
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    private WXEntryActivity start(int errCode, String state) {
        return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(errCode, state)).setup().get();
    }

    private void assertBroadcast(String state) {
        // Local broadcasts are delivered on the main looper, so it is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("code-" + state, received.get(0).getStringExtra("data"));
        // Removing the entry leaves the list empty for the next loop pass.
        assertEquals(state, received.remove(0).getStringExtra("state"));
    }

    @Test
    public void codeIsBroadcastForLoginAndCancelAccount() {
        for (String state : new String[] {login, WeChatManager.INSTANCE.getCancelAccountAuthState()}) {
            assertTrue(start(0, state).isFinishing());
            assertBroadcast(state);
        }
    }

    @Test
    public void otherStateIsRejected() {
        assertTrue(start(0, "other").isFinishing());
        // The toast names the rejected state.
        assertEquals("微信授权错误，state=other", ShadowToast.getTextOfLatestToast());
        assertTrue(received.isEmpty());
    }

    @Test
    public void deniedAuthIsNotBroadcast() {
        // A nonzero error code with a valid state must still not be broadcast.
        assertTrue(start(SendAuth.Resp.ErrCode.ERR_AUTH_DENIED, login).isFinishing());
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(received.isEmpty());
    }

    @Test
    public void answerToRunningActivityIsHandled() {
        // The activity starts with no answer and receives it through newIntent, as when it is
        // already running.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup()
            .newIntent(fromWeChat(0, login)).get();
        assertBroadcast(login);
        assertTrue(activity.isFinishing());
    }
}
