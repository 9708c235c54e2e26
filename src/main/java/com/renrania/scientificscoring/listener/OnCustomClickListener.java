/*
 * Groups list-tap callbacks: OnItemClickCallback has a plain and a flagged overload, and
 * OnItemClick adds a variant taking two int ids before the item.
 */
package com.renrania.scientificscoring.listener;

/**
 * 列表点击回调
 */
public interface OnCustomClickListener {

    interface OnItemClickCallback<T> {
        void onItemClick(int position, T t);

        void onItemClick(int position, T t, boolean isSelected);
    }

    interface OnItemClick<T> extends OnItemClickCallback<T> {
        void onItemClick(int parentId, int childId, T t);
    }
}
