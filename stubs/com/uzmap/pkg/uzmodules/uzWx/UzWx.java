/*
 * Stand-in for the hybrid-app engine's WeChat module: only the callback that the script side sets
 * to hear of a mini program opening the app.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import org.json.JSONObject;

public class UzWx {
    public static Callback miniToApp;

    public interface Callback {
        void success(JSONObject result, boolean delete);
    }
}
