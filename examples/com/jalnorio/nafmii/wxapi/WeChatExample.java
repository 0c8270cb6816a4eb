/*
 * Acts as WeChat from the command line: the wx system property picks a kind and a value, and the
 * test builds the matching SDK request or response. It wraps that into WeChat's intent through
 * WXEntryActivityTest's request or response helpers, then runs WXEntryActivity on it. Afterwards
 * it prints the activity it started and each broadcast it sent, with their extras. Run it with
 * -Dwx, for example -Dwx="auth CODE".
 */
package com.jalnorio.nafmii.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays WeChat: -Dwx="KIND VALUE" makes a getmsg, show or auth request or response (anything else
 * is a share response) with the SDK, delivers it to WXEntryActivity and prints what came out.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatExample {
    @Test
    public void deliver() {
        // The added space makes wx[1] exist even for a single word: "auth" becomes "auth " and
        // splits to ["auth", ""]. The limit of 2 keeps spaces inside the value. The default splits
        // to ["show", "path=/home "], which trim then cleans.
        String[] wx = (System.getProperty("wx", "show path=/home") + " ").split(" ", 2);
        Intent incoming;
        if (wx[0].equals("getmsg")) {
            GetMessageFromWX.Req req = new GetMessageFromWX.Req();
            req.transaction = wx[1].trim();
            incoming = WXEntryActivityTest.request(req);
        } else if (wx[0].equals("show")) {
            ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
            // The cast tells the compiler which constructor overload gets the null second
            // argument.
            req.message = new WXMediaMessage(new WXAppExtendObject(wx[1].trim(), (String) null));
            incoming = WXEntryActivityTest.request(req);
        } else if (wx[0].equals("auth")) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = wx[1].trim();
            incoming = WXEntryActivityTest.response(resp);
        } else {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errStr = wx[1].trim();
            incoming = WXEntryActivityTest.response(resp);
        }
        // setup runs create, start and resume, so the activity reads and handles the intent before
        // the checks below.
        Robolectric.buildActivity(WXEntryActivity.class, incoming).setup();

        // This is null when the activity started nothing, as for responses, which only broadcast.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            print("started " + started.getComponent().getClassName() + " flags " + started.getFlags(), started);
        }
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            print("broadcast " + broadcast.getAction(), broadcast);
        }
    }

    private static void print(String what, Intent intent) {
        System.out.println(what);
        // This expects extras on each printed intent; getExtras on an intent without any would
        // give null.
        for (String key : intent.getExtras().keySet()) {
            System.out.println("  " + key + " = " + intent.getExtras().get(key));
        }
    }
}
