/*
 * Caches child views per row. The first lookup of an id calls findViewById, and later ones read a
 * SparseArray kept in the row's tag.
 */
package com.braledex.douyu.ui.adapter.base;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的视图缓存：按id找子视图，结果存在convertView的tag里。
 */
public class ViewHolder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The row's tag must hold only this cache; any other tag object makes this cast throw.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        // A missing child is stored as null and searched for again on every call.
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
