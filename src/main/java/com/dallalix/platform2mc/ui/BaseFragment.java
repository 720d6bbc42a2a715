package com.dallalix.platform2mc.ui;

import android.support.v4.app.Fragment;

/**
 * Support-library base of the app's fragments.
 */
public class BaseFragment extends Fragment
{
}
