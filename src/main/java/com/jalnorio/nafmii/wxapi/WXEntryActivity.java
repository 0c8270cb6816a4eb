/*
 * Connects WeChat SDK callbacks back into the app. onCreate and onNewIntent hand each incoming
 * intent to the IWXAPI, which calls onReq for requests WeChat sends to the app and onResp for
 * results of calls the app made earlier. Requests are forwarded to EntranceActivity, and an
 * app-extend message's extInfo also goes to the UzWx.miniToApp callback when one is set. Responses
 * are copied into intent extras and broadcast within the app's own package, and the activity then
 * finishes.
 */
package com.jalnorio.nafmii.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    /**
     * Created in onCreate; onNewIntent calls handleIntent on it, which relies on onCreate having
     * run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Tim", "=========onCreate============");
        // The app id comes from Util and the application context; the IWXAPI is bound to it and
        // then at once dispatches the launching intent to onReq or onResp.
        String appId = Util.getAppId(getApplicationContext());
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("Tim", "=========onNewIntent============");
        // Replacing the stored intent keeps getIntent current, so goToGetMsg copies extras from
        // this intent rather than the one that first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("Tim", "=========onReq============");
        try {
            if (req != null) {
                // A get-message command just forwards the launch extras; every other request type
                // is handled as a ShowMessageFromWX.Req.
                if (req.getType() == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
                    goToGetMsg();

                } else {
                    Log.e("Tim", "=========req is not null ============");
                    // If the request is another type, or its mediaObject is not a
                    // WXAppExtendObject, the cast throws and the catch below finishes the activity
                    // without forwarding anything.
                    ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
                    if (showReq != null) {
                        Log.e("Tim", "=========showReq is not null ============");
                        WXAppExtendObject obj = (WXAppExtendObject) showReq.message.mediaObject;

                        // Example: extInfo "a=1" gives {"app_params":"a=1"}, which goes to the
                        // callback and, as a string, to EntranceActivity.
                        JSONObject result = new JSONObject();
                        result.put("app_params", obj.extInfo);
                        if (UzWx.miniToApp != null) {
                            UzWx.miniToApp.success(result, false);

                        }
                        startMyActivity(result);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a JSON error or a bad cast, still ends the activity.
            finish();
        }
    }

    private void goToGetMsg() {
        Intent intent = new Intent(this, EntranceActivity.class);
        // putExtras(Intent) copies every extra of the intent WeChat delivered, so EntranceActivity
        // receives the same request data.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    private void startMyActivity(JSONObject result) {
        Intent intent = new Intent(this, EntranceActivity.class);
        // SINGLE_TOP lets an EntranceActivity already at the top of the task receive this intent
        // through onNewIntent instead of a second instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("wx_arguments", result.toString());
        startActivity(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("Tim", "=========onResp============");
        Intent intent = new Intent();
        // These three extras are set for every response; the branches below add fields only for
        // auth, mini-program launch and subscribe-message responses, each after a cast to the
        // matching Resp class.
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("type", resp.getType());
        intent.putExtra("msg", resp.errStr);

        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            intent.putExtra("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {

            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            intent.putExtra("templateId", subscribeMsgResp.templateID);
            intent.putExtra("action", subscribeMsgResp.action);
            intent.putExtra("openId", subscribeMsgResp.openId);
            intent.putExtra("reserved", subscribeMsgResp.reserved);
            intent.putExtra("scene", subscribeMsgResp.scene);
        }
        intent.setAction(this.getPackageName() + ".weixinshare"); //发送广播必须指定Action
        // With the package set, only receivers inside this app that listen for the ".weixinshare"
        // action get the result.
        intent.setPackage(this.getPackageName());

        this.sendBroadcast(intent);
        // The switch only logs; the broadcast has already been sent whatever the error code.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 发送被拒绝
                Log.v(TAG, "发送被拒绝");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 发送取消
                Log.v(TAG, "发送取消");
                break;
            case BaseResp.ErrCode.ERR_OK:
                // 发送成功
                Log.v(TAG, "发送成功");
                break;
            default:
                Log.v(TAG, "发送返回");
                break;
        }
        // Finishing after each response leaves no empty activity on the back stack.
        finish();
    }
}
