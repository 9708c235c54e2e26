/*
 * Binds a list of ExamCourseBean rows, each showing the course name and an activation label, and
 * forwards taps to a single callback. A tap anywhere on the row calls the two-argument
 * onItemClick, while a tap on the label calls the three-argument form with true. The list is kept
 * by reference, so a caller that changes it must notify the adapter itself.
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

import java.util.List;

/**
 * 课程列表：点击行回调onItemClick(position, course)，点击激活回调onItemClick(position, course, true)
 */
public class MainExamCourseAdapter extends RecyclerView.Adapter<MainExamCourseAdapter.ViewHolder> {
    private final Context context;
    private final List<ExamCourseBean> list;
    private final OnCustomClickListener.OnItemClickCallback<ExamCourseBean> callback;

    public MainExamCourseAdapter(Context context, List<ExamCourseBean> list, OnCustomClickListener.OnItemClickCallback<ExamCourseBean> callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_exam_course, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExamCourseBean course = list.get(position);
        holder.tv_course_name.setText(course.getCourse_name());
        // Any non-zero status, not just 1, counts as activated and shows 已激活; only 0 shows 激活.
        holder.tv_course_state.setText(course.getCourse_status() != 0 ? "已激活" : "激活");
        // The position is read at tap time through getAdapterPosition, so it follows later moves;
        // it is RecyclerView.NO_POSITION (-1) if the row was removed before the tap.
        holder.itemView.setOnClickListener(v -> callback.onItemClick(holder.getAdapterPosition(), course));
        holder.tv_course_state.setOnClickListener(v -> callback.onItemClick(holder.getAdapterPosition(), course, true));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_course_name, tv_course_state;

        ViewHolder(View itemView) {
            super(itemView);
            tv_course_name = itemView.findViewById(R.id.tv_course_name);
            tv_course_state = itemView.findViewById(R.id.tv_course_state);
        }
    }
}
