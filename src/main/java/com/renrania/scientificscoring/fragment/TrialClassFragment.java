/*
 * Another tab backed by the same blank layout as RecodePractiseFragment, created through
 * newInstance with no further setup.
 */
package com.renrania.scientificscoring.fragment;

import com.renrania.scientificscoring.R;

/**
 * 试听课
 */
public class TrialClassFragment extends BaseImplFragment {

    public static TrialClassFragment newInstance(String param1, String param2) {
        return new TrialClassFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blank;
    }
}
