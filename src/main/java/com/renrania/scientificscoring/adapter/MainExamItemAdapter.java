/*
 * Outer list of course types. Each row shows a type name and hosts a nested RecyclerView, filled
 * by a fresh MainExamCourseAdapter over that type's courses. The one callback given here is handed
 * to every nested adapter, so taps from all types reach the same listener along with the tapped
 * course bean.
 */
package com.renrania.scientificscoring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrania.scientificscoring.R;
import com.renrania.scientificscoring.listener.OnCustomClickListener;
import com.renrania.scientificscoring.mvp.ExamCourseBean;
import com.renrania.scientificscoring.mvp.MainTypeCourseBean;

import java.util.List;

/**
 * 课程类型列表，每个类型下列出它的课程
 */
public class MainExamItemAdapter extends RecyclerView.Adapter<MainExamItemAdapter.ViewHolder> {
    private final Context context;
    private final List<MainTypeCourseBean> list;
    private final OnCustomClickListener.OnItemClickCallback<ExamCourseBean> callback;

    public MainExamItemAdapter(Context context, List<MainTypeCourseBean> list, OnCustomClickListener.OnItemClickCallback<ExamCourseBean> callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_exam_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MainTypeCourseBean type = list.get(position);
        holder.tv_type_name.setText(type.getType_name());
        // A new inner adapter is built on every bind, replacing whatever a recycled row showed
        // before, so each row's courses always match list.get(position).
        holder.rv_type_course.setAdapter(new MainExamCourseAdapter(context, type.getCourse(), callback));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_type_name;
        final RecyclerView rv_type_course;

        ViewHolder(View itemView) {
            super(itemView);
            tv_type_name = itemView.findViewById(R.id.tv_type_name);
            rv_type_course = itemView.findViewById(R.id.rv_type_course);
        }
    }
}
