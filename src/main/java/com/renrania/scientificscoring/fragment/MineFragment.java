/*
 * The profile tab: once its view exists, one entry starts FaceDetectExpActivity and another starts
 * FeedbackActivity, each as a plain startActivity with no extras and no result expected.
 */
package com.renrania.scientificscoring.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrania.scientificscoring.R;
import com.renrania.scientificscoring.activity.FaceDetectExpActivity;
import com.renrania.scientificscoring.activity.FeedbackActivity;

/**
 * 我的
 */
public class MineFragment extends BaseImplFragment {

    public static MineFragment newInstance(String param1, String param2) {
        return new MineFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //人脸采集
        view.findViewById(R.id.tv_mine_face).setOnClickListener(v -> startActivity(new Intent(getActivity(), FaceDetectExpActivity.class)));
        //意见反馈
        view.findViewById(R.id.tv_mine_feedback).setOnClickListener(v -> startActivity(new Intent(getActivity(), FeedbackActivity.class)));
    }
}
