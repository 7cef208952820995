package com.sollario.reader_sdk.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter: its items, the layout and view holder of each view type, and the listener
 * told of clicks on rows.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final View.OnClickListener mItemClickListener;
    protected List<T> mList = new ArrayList<>();
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseRecyclerViewAdapter(View.OnClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /** The layout of rows of this view type. */
    protected abstract int getLayout(int viewType);

    /** The view holder of a row of this view type. */
    protected abstract VH getViewHolder(View view, int viewType);

    public List<T> getItems() {
        return mList;
    }

    /** Shows these items (none for null). */
    public void setItems(List<? extends T> items) {
        mList = items == null ? new ArrayList<>() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        return getViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
