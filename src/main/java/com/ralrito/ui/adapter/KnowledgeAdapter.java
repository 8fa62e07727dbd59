/*
 * Binds a list of Category records to RecyclerView tiles: each tile shows the topic name on a
 * background of the topic's colour, with the topic image loaded through the shared ImageLoader. A
 * tap passes the tapped Category to the listener given at construction. setCategories swaps the
 * list without notifying the RecyclerView, so new rows only appear after the caller notifies the
 * adapter.
 */
package com.ralrito.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrito.R;
import com.ralrito.data.Category;
import com.ralrito.util.DisplayOptionsFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid tiles for knowledge topics: the topic image with its name on a band of the topic colour.
 */
public class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeAdapter.ViewHolder> {

    private final Context context;
    private final OnItemClickListener listener;
    /**
     * Built once per adapter and shared by every tile's image request.
     */
    private final DisplayImageOptions displayOptions = new DisplayOptionsFactory().getBasicDisplayOptions();
    private List<Category> categories = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(Category category);
    }

    public KnowledgeAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setCategories(List<Category> categories) {
        // A null list becomes an empty one, so getItemCount never dereferences null. The given
        // list is kept as is, so later changes to it show on the next bind.
        this.categories = categories == null ? new ArrayList<Category>() : categories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.i_item_knowledge, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Category category = categories.get(position);
        holder.tvName.setText(category.getName());
        // getColor falls back to a gray for topics without one; an unparsable value throws.
        holder.tvName.setBackgroundColor(Color.parseColor(category.getColor()));
        // Topic images are remote and preloaded by the content sync, so the disk cache is used.
        ImageLoader.getInstance().displayImage(category.getImageUrl(), holder.ivImage, displayOptions);
        // A fresh listener is set on every bind and captures this position's category, so a
        // recycled view never reports the category it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps do nothing.
                if (listener != null) {
                    listener.onItemClick(category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivImage;
        private final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
