/*
 * Binds each RecentItem's title, description, relative time and optional image to a row, and
 * reports taps with the item and its current position. setData keeps the caller's list itself, so
 * later changes to that list show only after another notify.
 */
package com.ralrito.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrito.R;
import com.ralrito.data.RecentItem;
import com.ralrito.util.DisplayOptionsFactory;
import com.ralrito.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent items as notification rows. Items not yet opened get the unread background.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private final OnItemClickListener listener;
    /**
     * Built once per adapter and shared by every row's image request.
     */
    private final DisplayImageOptions displayOptions = new DisplayOptionsFactory().geNoDiskCacheDisplayOptions();
    private List<RecentItem> items = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(RecentItem item, int position);
    }

    public NotificationAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Null becomes an empty list. The list is redrawn at once.
     */
    public void setData(List<RecentItem> data) {
        items = data == null ? new ArrayList<RecentItem>() : data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final RecentItem item = items.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvDescription.setText(item.getDescription());
        holder.tvTime.setText(Util.formatToPrettyTime(item.getTime()));
        // Items without an image (challenges) let the text take the whole row.
        if (TextUtils.isEmpty(item.getImage())) {
            holder.ivImage.setVisibility(View.GONE);
        } else {
            // Set back to visible because a recycled row may have been hidden for an earlier item
            // without an image.
            holder.ivImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getImage(), holder.ivImage, displayOptions);
        }
        // The background is set for both read and unread items, so a recycled row never keeps the
        // colour of the item it showed before.
        holder.itemView.setBackgroundColor(item.wasOpened() ? Color.WHITE
                : holder.itemView.getResources().getColor(R.color.article_unread_background));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than bind time, so it stays right
                    // after items move; it can be RecyclerView.NO_POSITION, -1, while the row is
                    // being removed.
                    listener.onItemClick(item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivImage;
        private final TextView tvTitle;
        private final TextView tvDescription;
        private final TextView tvTime;

        /**
         * Views are looked up once per holder so binding does not search the layout again.
         */
        ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDescription = (TextView) itemView.findViewById(R.id.tv_description);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
