/*
 * Base for the app's fragments. It owns a MainPresenter bound to itself, and request results come
 * back through the empty hook methods here, which subclasses override for the requests they make.
 * It also supplies a reusable loading dialog, toasts placed by gravity, and a confirm dialog
 * routed to an OnDialogClickListener. Inflation uses getLayoutId, so a subclass only names its
 * layout.
 */
package com.renrania.scientificscoring.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.renrania.scientificscoring.R;
import com.renrania.scientificscoring.listener.OnDialogClickListener;
import com.renrania.scientificscoring.mvp.BannerBean;
import com.renrania.scientificscoring.mvp.MainCateSubjectBean;
import com.renrania.scientificscoring.mvp.MainPresenter;

import java.util.List;

/**
 * fragment基类：请求、进度条、提示和弹框；请求结果的回调由子类按需重写
 */
public abstract class BaseImplFragment extends Fragment {
    /**
     * Created with the fragment itself, so the presenter calls the hooks below on this instance,
     * on the main thread.
     */
    protected MainPresenter mPresenter = new MainPresenter(this);
    private AppCompatDialog progressDialog;

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    public void getPrepareExamListSuccess(List<MainCateSubjectBean> datas) {
    }

    public void getPrepareExamListFail() {
    }

    public void activiteCourseSuccess(String result) {
    }

    public void activiteCourseFail(String result) {
    }

    public void getBannersSuccess(List<BannerBean> result) {
    }

    public void showProgressDialog() {
        // Built once and reused; the animated loading GIF is loaded through Glide tied to this
        // fragment, and setCancelable(false) stops a back press from closing it.
        if (progressDialog == null) {
            progressDialog = new AppCompatDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.progress_loading);
            ((TextView) progressDialog.findViewById(R.id.tv_progress_message)).setText("加载中……");
            Glide.with(this).asGif().load(R.drawable.loading).into((ImageView) progressDialog.findViewById(R.id.iv_frame_loading));
        }
        // A repeated call while the dialog is showing changes nothing, so overlapping requests do
        // not stack dialogs, and one dismissProgressDialog hides it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToastGravity(String message) {
        // Without a gravity argument a toast is centred; only showLongToastGravity uses the long
        // duration.
        showToastGravity(message, Gravity.CENTER);
    }

    public void showToastGravity(String message, int gravity) {
        showToast(message, gravity, Toast.LENGTH_SHORT);
    }

    public void showLongToastGravity(String message) {
        showToast(message, Gravity.CENTER, Toast.LENGTH_LONG);
    }

    private void showToast(String message, int gravity, int duration) {
        Toast toast = Toast.makeText(getActivity(), message, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * 普通确认弹框
     *
     * @param showCancel 是否显示取消按钮
     */
    public void confirmNormalDialog(String title, String content, String button, boolean showCancel, OnDialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(button, (dialog, which) -> listener.onDialogClick());
        // Without it only the positive button exists; closing the dialog by back press or an
        // outside tap calls neither listener method.
        if (showCancel) {
            builder.setNegativeButton("取消", (dialog, which) -> listener.onDialogCancel());
        }
        builder.show();
    }
}
