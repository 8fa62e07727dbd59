/*
 * Binds knowledge articles into cards showing image, title, topic tag, age, body, read state and a
 * quiz marker, and forwards item and topic taps to a listener. The adapter runs in one of two
 * modes fixed at construction. When the given category has an id, every card is tinted with that
 * category's color and the topic tag gets no click handler. Otherwise each card uses its own topic
 * color, and tapping the tag reports the topic id. Whether the quiz icon shows is decided at bind
 * time by querying survey questions and surveys through the content resolver.
 */
package com.ralrito.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.Category;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.data.NotificationStatus;
import com.ralrito.data.SurveyQuestion;
import com.ralrito.database.Tables;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.DisplayOptionsFactory;
import com.ralrito.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeCategoryAdapter extends RecyclerView.Adapter<KnowledgeCategoryAdapter.ViewHolder> {

    /**
     * Never null: setItems swaps a null argument for an empty list, so getItemCount can read the
     * size directly.
     */
    private List<KnowledgeItem> items = new ArrayList<>();

    private final Context context;
    private final DisplayImageOptions displayOptions;
    private OnItemClickListener listener;
    private final Category category;
    private final boolean isCategoryMode;

    public interface OnItemClickListener {
        void onItemClick(KnowledgeItem knowledgeItem);

        void onCategoryClick(String categoryId);
    }

    public KnowledgeCategoryAdapter(Context context, OnItemClickListener onItemClickListener, Category category) {
        this.context = context;
        this.listener = onItemClickListener;
        // One set of image display options is built here and reused for every row's image request.
        this.displayOptions = new DisplayOptionsFactory().geNoDiskCacheDisplayOptions();
        this.category = category;
        // The category must not be null because its id is read here; a category without an id puts
        // the adapter into the per-topic mode used by the color and tag-click logic in
        // onBindViewHolder.
        this.isCategoryMode = category.getId() != null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_item_knowledge_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KnowledgeItem item = items.get(position);
        String imagePath = item.getImagePath();
        // Rows without an image path hide the image view with GONE so the card collapses; because
        // holders are recycled, the VISIBLE branch is needed to show it again.
        if (!TextUtils.isEmpty(imagePath)) {
            holder.ivCategory.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath, holder.ivCategory, displayOptions);
        } else {
            holder.ivCategory.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(item.getHeader());
        holder.tvCategory.setText(item.getTopicName());
        holder.tvTime.setText(Util.formatToPrettyTime(item.getPublishTime()));
        holder.tvDescription.setText(item.getBody());
        holder.tvCategory.getBackground().setColorFilter(item.getTopicColor(), PorterDuff.Mode.MULTIPLY);
        holder.indicator.setBackgroundColor(item.getTopicColor());

        // In category mode the category's color string is parsed with Color.parseColor, which
        // accepts forms such as #RRGGBB and throws IllegalArgumentException otherwise. This color
        // is the one the tag and indicator end up with.
        int color = isCategoryMode ? Color.parseColor(category.getColor()) : item.getTopicColor();
        holder.tvCategory.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        holder.indicator.setBackgroundColor(color);

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the same
        // whether or not a quiz exists.
        holder.ivQuizIcon.setVisibility(checkQuizAvailability(item) ? View.VISIBLE : View.INVISIBLE);

        // Any status other than OPENED, including null, gets the unread background.
        if (item.getStatus() != NotificationStatus.OPENED) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.article_unread_background));
        } else {
            holder.container.setCardBackgroundColor(Color.WHITE);
        }

        // The tag listener is attached only in per-topic mode; in category mode it is never set,
        // so no recycled holder can carry one.
        if (!isCategoryMode) {
            holder.tvCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCategoryClick(item.getTopicId());
                    }
                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<KnowledgeItem> getItems() {
        return items;
    }

    public void setItems(List<KnowledgeItem> items) {
        this.items = (items == null ? new ArrayList<KnowledgeItem>() : items);
    }

    /**
     * Returns true when at least one active question linked to this item's id belongs to a survey
     * whose start date is at or before now and whose due date is at or after now, both compared
     * against the current epoch milliseconds. It runs one survey query per matching question on
     * every bind, and closes each cursor after use.
     */
    private boolean checkQuizAvailability(KnowledgeItem knowledgeItem) {
        boolean result = false;

        Cursor questionCursor = context.getContentResolver().query(
                SyncContract.SurveyQuestion.CONTENT_URI,
                null,
                "retailer_content = ? AND active = 1",
                new String[] { String.valueOf(knowledgeItem.getId()) },
                null);

        // The loop keeps going after a match, so every question's survey query still runs and its
        // cursor is closed.
        while (questionCursor.moveToNext()) {
            SurveyQuestion surveyQuestion = Tables.TableSurveyQuestion.cursorToSurveyQuestion(questionCursor);
            Cursor surveyCursor = context.getContentResolver().query(
                    SyncContract.Survey.CONTENT_URI,
                    null,
                    "id = ? AND due_date >= ? AND start_date <= ?",
                    new String[] { surveyQuestion.getSurveyId(), String.valueOf(System.currentTimeMillis()), String.valueOf(System.currentTimeMillis()) },
                    null
            );
            if (surveyCursor.moveToNext()) {
                result = true;
            }
            surveyCursor.close();
        }
        questionCursor.close();

        return result;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;
        private final TextView tvCategory;
        private final TextView tvDescription;
        private final TextView tvTime;
        private final ImageView ivCategory;
        private final ImageView ivQuizIcon;
        private final View indicator;
        private final CardView container;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.cv_container);
            indicator = itemView.findViewById(R.id.v_indicator);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivCategory = (ImageView) itemView.findViewById(R.id.iv_knowledge_image);
            tvCategory = (TextView) itemView.findViewById(R.id.tv_category);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvDescription = (TextView) itemView.findViewById(R.id.tv_description);
            ivQuizIcon = (ImageView) itemView.findViewById(R.id.iv_quiz_icon);
        }
    }
}
