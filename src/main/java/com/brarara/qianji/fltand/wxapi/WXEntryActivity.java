/*
 * Receives the WeChat SDK's callbacks for an authorization request and passes a successful login
 * code on to the app through a local broadcast. onCreate and onNewIntent hand their intent to the
 * shared WeChat API instance, which then calls back into onResp. Every path through onResp ends by
 * finishing the activity.
 */
package com.brarara.qianji.fltand.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import v3.AppHolder;
import w3.Logger;
import x3.WeChatManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * The broadcast carries the code under "data" and the state under "state". Receivers must
     * register with the LocalBroadcastManager of the application context.
     */
    public static final String ACTION_WECHAT_Auth = "wechat_auth_success";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            WeChatManager.INSTANCE.getWXInstance().handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent. Unlike in onCreate, a failure
        // from handleIntent here is not caught.
        setIntent(intent);
        WeChatManager.INSTANCE.getWXInstance().handleIntent(intent, this);
    }

    /**
     * Requests sent from WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any nonzero error code shows a toast and finishes here, so nothing is broadcast.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, "微信授权失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            String state = resp.state;

            WeChatManager manager = WeChatManager.INSTANCE;
            // The state must match either the login state or the cancel-account state held by the
            // manager. A null state passes only if the stored state is also null.
            if (!TextUtils.equals(state, manager.getLoginAuthState()) && !TextUtils.equals(state, manager.getCancelAccountAuthState())) {
                Toast.makeText(this, "微信授权错误，state=" + state, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(ACTION_WECHAT_Auth);
                intent.putExtra("data", resp.code);
                intent.putExtra("state", state);
                LocalBroadcastManager.getInstance(AppHolder.getApplication()).sendBroadcast(intent);
                if (Logger.INSTANCE.isDebug()) {
                    Logger.INSTANCE.d("WXEntry", "login code is " + resp.code + " state=" + state);
                }
            }
        }

        // Also reached by successful non-auth responses and by mismatched states, so one callback
        // always closes the activity.
        finish();
    }
}
