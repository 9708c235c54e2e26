/*
 * A tab that shows only the shared blank layout; newInstance just creates it, with nothing else
 * set up.
 */
package com.renrania.scientificscoring.fragment;

import com.renrania.scientificscoring.R;

/**
 * 记录练习
 */
public class RecodePractiseFragment extends BaseImplFragment {

    public static RecodePractiseFragment newInstance(String param1, String param2) {
        return new RecodePractiseFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blank;
    }
}
