package x3;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import v3.AppHolder;

public final class WeChatManager {
    public static final WeChatManager INSTANCE = new WeChatManager();
    // Placeholder for the app id registered with WeChat.
    public static final String APP_ID = "wx0000000000000000";

    private IWXAPI api;

    public synchronized IWXAPI getWXInstance() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(AppHolder.getApplication(), APP_ID);
        }
        return api;
    }

    // The states that the login and the account-cancelling auth requests carry.
    public String getLoginAuthState() {
        return "qj_wx_login";
    }

    public String getCancelAccountAuthState() {
        return "qj_wx_cancel_account";
    }
}
