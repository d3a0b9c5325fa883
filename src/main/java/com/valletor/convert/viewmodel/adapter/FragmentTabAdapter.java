/*
 * Switches which fragment of a fixed list is visible in a single container, driven by check
 * changes on a RadioGroup. The constructor shows the starting index first and only afterwards
 * registers itself as the listener. Each later check parses the checked button's tag as an index.
 * Fragments are added only when first shown and are then hidden rather than removed, so each one
 * keeps its view and state between switches.
 */
package com.valletor.convert.viewmodel.adapter;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * 底部导航：选中的RadioButton的tag（"0"、"1"、"2"）即要显示的Fragment下标
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
    private FragmentActivity activity;
    private List<Fragment> fragments;
    private int containerId;
    /**
     * -1 means nothing has been shown yet, so the first showTab call never returns early.
     */
    private int currentIndex = -1;

    public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup radioGroup, String isShowIndex) {
        this.activity = activity;
        this.fragments = fragments;
        this.containerId = containerId;
        // isShowIndex must parse as an int, or parseInt throws; an index outside the list matches
        // no fragment, so every added fragment is hidden and none is shown.
        showTab(Integer.parseInt(isShowIndex));
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checked button without a tag is ignored and the current tab stays.
        Object tag = group.findViewById(checkedId).getTag();
        if (tag != null) {
            showTab(Integer.parseInt(tag.toString()));
        }
    }

    /**
     * 显示第index个Fragment，第一次显示时才添加，其他的隐藏
     */
    public void showTab(int index) {
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (i == index) {
                if (!fragment.isAdded()) {
                    // The fragment's tag is its index as text, e.g. "2", which is how AccountTest
                    // finds the mine fragment with findFragmentByTag("2").
                    ft.add(containerId, fragment, String.valueOf(i));
                }
                ft.show(fragment);
            } else if (fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, at the cost of the change being lost if that state is restored.
        ft.commitAllowingStateLoss();
        currentIndex = index;
    }
}
