/*
 * Stand-in for the entry activity of the hybrid-app engine that hosts this app. The engine is not
 * served by any registry; this plain Activity only gives WXEntryActivity a screen to start.
 */
package com.uzmap.pkg;

import android.app.Activity;

public class EntranceActivity extends Activity {
}
