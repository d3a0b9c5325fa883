package com.valletor.convert.view.base;

import androidx.fragment.app.FragmentActivity;

/**
 * 承载多个Fragment页面的Activity基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
