/*
 * Checks WXEntryActivity against intents made the way WeChat makes them. An SDK request or
 * response is written into a Bundle and sent through the SDK's own MMessageActV2 channel, and the
 * test catches the activity start that Robolectric records instead of performing. Requests are
 * expected to start EntranceActivity with the incoming extras, and responses to become exactly one
 * broadcast, named after the package and limited to it. The request and response helpers are
 * package-private so WeChatExample can reuse them. The static UzWx.miniToApp callback is cleared
 * after each test.
 */
package com.jalnorio.nafmii.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * The same Application instance whose started activities and broadcasts the shadow records.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearCallback() {
        // miniToApp is static, so a callback set in one test would otherwise still catch results
        // in the next.
        UzWx.miniToApp = null;
    }

    /** Plays WeChat's part: the SDK's own channel turns the bundle into WeChat's intent. */
    private static Intent fromWeChat(Bundle bundle) {
        Application app = RuntimeEnvironment.getApplication();
        // The token marks the bundle as a message that WeChat sent.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // Robolectric records the startActivity that send makes without launching anything, so the
        // next line can take that intent back.
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    static Intent request(BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return fromWeChat(bundle);
    }

    static Intent response(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return fromWeChat(bundle);
    }

    /** Delivers the intent and returns the one broadcast that the activity sent. */
    private Intent broadcastFor(Intent incoming) {
        // setup runs the lifecycle up to resume, and the activity handles the intent during it.
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, incoming).setup().get();
        assertTrue(activity.isFinishing());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        Intent broadcast = broadcasts.get(0);
        // Clearing the list means the next call counts only its own broadcast, so the size check
        // of 1 holds across repeated calls in one test.
        shadowOf(app).clearBroadcastIntents();
        assertEquals(app.getPackageName() + ".weixinshare", broadcast.getAction());
        assertEquals(app.getPackageName(), broadcast.getPackage());
        return broadcast;
    }

    @Test
    public void getMessageRequestStartsEntranceWithAllExtras() {
        GetMessageFromWX.Req req = new GetMessageFromWX.Req();
        req.transaction = "t1";
        Intent incoming = request(req);

        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, incoming).setup().get();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        for (String key : incoming.getExtras().keySet()) {
            assertTrue(key, started.hasExtra(key));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showMessageRequestPassesExtInfoToCallbackAndEntrance() throws Exception {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXAppExtendObject("path=/home", (String) null));
        Intent incoming = request(req);
        List<JSONObject> results = new ArrayList<>();
        // The callback collects each result, so the test can check that it ran exactly once.
        UzWx.miniToApp = (result, delete) -> results.add(result);

        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, incoming).setup().get();

        assertEquals(1, results.size());
        assertEquals("path=/home", results.get(0).getString("app_params"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        // The flags must be exactly these two and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
        assertEquals("path=/home", new JSONObject(started.getStringExtra("wx_arguments")).getString("app_params"));
        assertTrue(activity.isFinishing());

        // Without the callback the request still reaches EntranceActivity.
        UzWx.miniToApp = null;
        Robolectric.buildActivity(WXEntryActivity.class, request(req)).setup();
        // Android's org.json writes "/" as "\/", which is why the expected text holds a backslash.
        assertEquals("{\"app_params\":\"path=\\/home\"}",
                shadowOf(app).getNextStartedActivity().getStringExtra("wx_arguments"));
    }

    @Test
    public void eachResponseBecomesOneBroadcast() {
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        share.errStr = "cancelled";
        Intent broadcast = broadcastFor(response(share));
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, broadcast.getIntExtra("errCode", 0));
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, broadcast.getIntExtra("type", 0));
        assertEquals("cancelled", broadcast.getStringExtra("msg"));
        // Exactly three extras: errCode, type and msg.
        assertEquals(3, broadcast.getExtras().size());

        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "auth-code";
        assertEquals("auth-code", broadcastFor(response(auth)).getStringExtra("code"));

        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "from-mini";
        assertEquals("from-mini", broadcastFor(response(mini)).getStringExtra("extMsg"));

        // WeChat sends a subscribe-message response inside a show-message request, as a URI.
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXAppExtendObject("", (String) null));
        // The query fields become extras under new names: template_id becomes templateId and
        // openid becomes openId, and scene is parsed to the int 7.
        req.message.messageExt = "weixin://?wx_internal_resptype=subscribemessage&ret=0"
                + "&template_id=tmpl&action=confirm&openid=open&reserved=res&scene=7";
        broadcast = broadcastFor(request(req));
        assertEquals(ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE, broadcast.getIntExtra("type", 0));
        assertEquals("tmpl", broadcast.getStringExtra("templateId"));
        assertEquals("confirm", broadcast.getStringExtra("action"));
        assertEquals("open", broadcast.getStringExtra("openId"));
        assertEquals("res", broadcast.getStringExtra("reserved"));
        assertEquals(7, broadcast.getIntExtra("scene", 0));
    }

    /**
     * This uses one activity instance for two deliveries; newIntent sends the second through
     * onNewIntent, and it must be handled even though the first was swallowed.
     */
    @Test
    public void secondDeliveryIsHandledWithTheNewestIntent() {
        // A request of another kind is swallowed: nothing starts and the activity finishes.
        ActivityController<WXEntryActivity> controller =
                Robolectric.buildActivity(WXEntryActivity.class, request(new LaunchFromWX.Req())).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());

        GetMessageFromWX.Req req = new GetMessageFromWX.Req();
        req.transaction = "second";
        Intent second = request(req);
        controller.newIntent(second);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        // The defaults differ, 0 against -1, so a missing extra on the started intent fails the
        // check instead of matching by accident.
        assertEquals(second.getIntExtra("_wxapi_command_type", 0), started.getIntExtra("_wxapi_command_type", -1));
        assertTrue(controller.get().isFinishing());
    }
}
