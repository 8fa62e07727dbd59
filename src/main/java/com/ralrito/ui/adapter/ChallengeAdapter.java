/*
 * Binds challenges to RecyclerView cards that are recolored from ThemeManager on every bind. The
 * name takes the secondary color, the points and expiry go through formatted string resources, and
 * the icons take the text color. When a challenge has related content, an extra button in the
 * tertiary color is shown and sends its content id to onContentClick. Tapping the main card sends
 * the whole challenge to onChallengeClick. Callers supply the list and the listener through
 * setters after construction.
 */
package com.ralrito.ui.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.Challenge;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.ViewHolder> {

    private OnItemClickListener onItemClickListener;
    /**
     * Starts empty and is replaced only through setItems, which maps null to an empty list.
     */
    private List<Challenge> items = new ArrayList<>();
    private final ThemeManager themeManager;
    private final Activity context;
    /**
     * Resolved once from color resources when the adapter is built.
     */
    private final int disabledBackgroundColor;
    private final int disabledTextColor;

    public ChallengeAdapter(Activity context) {
        this.context = context;
        themeManager = ThemeManager.getInstance();

        disabledBackgroundColor = context.getResources().getColor(R.color.disabled_background);
        disabledTextColor = context.getResources().getColor(R.color.disabled_text);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_item_challenge, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holders are recycled, so every property that can differ between challenges is set again
        // on each bind.
        final Challenge challenge = items.get(position);
        holder.name.setText(challenge.getName());
        holder.name.setTextColor(themeManager.getSecondaryColor());

        // The points value and the formatted expiry are passed as format arguments to the string
        // resources.
        holder.points.setText(context.getString(R.string.challenges__points_available, challenge.getPoints()));
        holder.points.setTextColor(themeManager.getTextColor());

        holder.expireTime.setText(context.getString(R.string.challenges__expires, Util.formatToPrettyTime(challenge.getExpireDate())));
        holder.expireTime.setTextColor(themeManager.getTextColor());

        // MULTIPLY multiplies each icon pixel by the text color, so white icon areas take that
        // color and transparent areas stay transparent.
        holder.expireIcon.getDrawable().setColorFilter(themeManager.getTextColor(), PorterDuff.Mode.MULTIPLY);
        holder.pointsIcon.getDrawable().setColorFilter(themeManager.getTextColor(), PorterDuff.Mode.MULTIPLY);
        holder.quizIcon.setTextColor(themeManager.getTextColor());
        // Index 1 of getCompoundDrawables is the top drawable, since the array is ordered left,
        // top, right, bottom.
        holder.quizIcon.getCompoundDrawables()[1].setColorFilter(themeManager.getTextColor(), PorterDuff.Mode.MULTIPLY);

        // The listener field is read at tap time, so one set after binding still applies, and a
        // null one makes the tap do nothing.
        holder.challengeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onChallengeClick(challenge);
                }

            }
        });

        if (challenge.isRelatedContentAvailable()) {
            holder.upArrow.setVisibility(View.VISIBLE);
            holder.relatedContentButton.setVisibility(View.VISIBLE);
            // mutate gives each drawable its own state before the filter, so the tint does not
            // spread to other views that share the same drawable resource.
            holder.upArrow.getDrawable().mutate().setColorFilter(themeManager.getTertiaryColor(), PorterDuff.Mode.MULTIPLY);
            holder.relatedContentIcon.getDrawable().mutate().setColorFilter(themeManager.getBackgroundColor(), PorterDuff.Mode.MULTIPLY);
            holder.relatedContentArrow.getDrawable().mutate().setColorFilter(themeManager.getBackgroundColor(), PorterDuff.Mode.MULTIPLY);
            holder.relatedContent.setTextColor(themeManager.getBackgroundColor());
            // The button's background is the tertiary color while its icon, arrow and label use
            // the background color, so the related-content strip appears in reversed colors.
            holder.relatedContentButton.setBackgroundColor(themeManager.getTertiaryColor());

            holder.relatedContentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onContentClick(challenge.getRelatedContentId());
                    }
                }
            });
        } else {
            // Hidden explicitly, because a recycled holder may still show the arrow and button
            // from an earlier challenge that had related content.
            holder.upArrow.setVisibility(View.GONE);
            holder.relatedContentButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<Challenge> getItems() {
        return items;
    }

    /**
     * Replaces the list reference, with null becoming an empty list; no change notification is
     * sent from here.
     */
    public void setItems(List<Challenge> items) {
        this.items = items == null ? new ArrayList<Challenge>() : items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds every view that a bind touches, so the findViewById lookups run once per card.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout container;

        public final RelativeLayout challengeContainer;
        public final TextView name;
        public final TextView points;
        public final TextView expireTime;
        public final ImageView relatedContentIcon;
        public final ImageView relatedContentArrow;
        public final TextView relatedContent;
        public final ImageView expireIcon;
        public final ImageView pointsIcon;
        public final ImageView upArrow;
        public final TextView quizIcon;
        public final RelativeLayout relatedContentButton;

        public ViewHolder(View view) {
            super(view);
            // The row's root view is cast directly, so the root of the i_item_challenge layout
            // must be a LinearLayout.
            container = (LinearLayout) view;
            challengeContainer = (RelativeLayout) view.findViewById(R.id.rl_challenge_holder);
            name = (TextView) view.findViewById(R.id.tv_name);
            points = (TextView) view.findViewById(R.id.tv_available_points);
            expireTime = (TextView) view.findViewById(R.id.tv_expire_time);
            relatedContentIcon = (ImageView) view.findViewById(R.id.iv_related_content_icon);
            relatedContentArrow = (ImageView) view.findViewById(R.id.iv_related_content_arrow);
            relatedContent = (TextView) view.findViewById(R.id.tv_related_content);
            relatedContentButton = (RelativeLayout) view.findViewById(R.id.rl_related_content_button);

            expireIcon = (ImageView) view.findViewById(R.id.iv_time_icon);
            pointsIcon = (ImageView) view.findViewById(R.id.iv_points_icon);
            upArrow = (ImageView) view.findViewById(R.id.iv_up_arrow);
            quizIcon = (TextView) view.findViewById(R.id.tv_quiz);
        }
    }



    /**
     * The card tap passes the whole challenge, while the related-content button passes only the id
     * of that content.
     */
    public interface OnItemClickListener {
        void onChallengeClick(Challenge challenge);

        void onContentClick(String contentId);
    }

}
