package com.jalnorio.webkit.baselib.fragment;

import android.app.Fragment;

/**
 * The app's base screen; BaseConstants keeps the current one.
 */
public class BaseFragment extends Fragment {
}
