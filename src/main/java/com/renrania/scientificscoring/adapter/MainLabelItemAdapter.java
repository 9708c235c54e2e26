/*
 * Renders category names from MainCateSubjectBean as text labels and shows the one at selectedPos
 * in bold. Each item view is itself the TextView, so the item layout's root must be a TextView for
 * the cast in onBindViewHolder to hold.
 */
package com.renrania.scientificscoring.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrania.scientificscoring.R;
import com.renrania.scientificscoring.mvp.MainCateSubjectBean;

import java.util.List;

/**
 * 分类标签列表，选中的标签加粗
 */
public class MainLabelItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<MainCateSubjectBean> list;
    /**
     * Starts at 0, so the first label is bold before any selection; setSelectedPos only stores the
     * value, and a row's weight changes when it is next bound, e.g. after the caller notifies the
     * adapter.
     */
    private int selectedPos;

    public MainLabelItemAdapter(Context context, List<MainCateSubjectBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_label, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView label = (TextView) holder.itemView;
        label.setText(list.get(position).getCate_name());
        label.setTypeface(position == selectedPos ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
