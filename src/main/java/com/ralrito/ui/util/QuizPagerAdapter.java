/*
 * Supplies the pages of a quiz pager, building one page from a layout for each item in the list it
 * was given. Completed quizzes show the earned points, a check icon and a status line, and their
 * play button is hidden. Other quizzes show the points they offer, with the points label in a
 * smaller span, and a play button that reports the item to the listener. Each page's view is
 * itself the key object returned to the pager, which is how isViewFromObject and destroyItem
 * recognise it.
 */
package com.ralrito.ui.util;

import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.QuizPagerItem;
import com.ralrito.data.Survey;
import com.ralrito.util.CustomLabelsManager;

import java.util.List;

public class QuizPagerAdapter extends PagerAdapter {

    public interface ActionListener{
        void onPlayQuiz(Survey quiz);
    }

    /**
     * The list is kept by reference, so a caller that changes it must notify the adapter for
     * getCount to stay consistent with the pages.
     */
    private final List<? extends QuizPagerItem> quizzes;
    private final ActionListener listener;

    public QuizPagerAdapter(List<? extends QuizPagerItem> quizzes, ActionListener listener) {
        this.quizzes = quizzes;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.i_quiz_category_item_page, container, false);
        TextView quizStatus = (TextView) view.findViewById(R.id.tv_quiz_status);
        TextView quizName = (TextView) view.findViewById(R.id.tv_name);
        TextView quizPoints = (TextView) view.findViewById(R.id.tv_points);
        TextView earnedPoints = (TextView) view.findViewById(R.id.tv_earned_points);
        TextView quizButton = (TextView) view.findViewById(R.id.tv_play_quiz);
        final ImageView checkIcon = (ImageView) view.findViewById(R.id.iv_check_icon);

        final QuizPagerItem item = quizzes.get(position);
        quizName.setText(item.getName());

        final String pointsLabel = CustomLabelsManager.getLabel("$CP_Knowledge_PTS");
        // Completed pages hide the play button and attach no click handler to it.
        if (item.isCompleted()) {
            earnedPoints.setText("+ "+item.getPoints() + " " + pointsLabel);
            quizStatus.setText(CustomLabelsManager.getLabel(""));
            checkIcon.setVisibility(View.VISIBLE);
            earnedPoints.setVisibility(View.VISIBLE);
            quizStatus.setVisibility(View.VISIBLE);
            quizButton.setVisibility(View.GONE);
            quizPoints.setVisibility(View.GONE);
        } else {
            // Only the label part is wrapped in an AntiRelativeSizeSpan(0.5f). For example, 50
            // points gives "+ 50 " followed by the label in that span.
            final Spannable span = new SpannableString(pointsLabel);
            span.setSpan(new AntiRelativeSizeSpan(0.5f), 0, pointsLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder cs = new SpannableStringBuilder();
            cs.append("+ "+String.valueOf(item.getPoints())+" ").append(span);
            quizPoints.setText(cs);
            quizButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener must be non-null, and any item that is not completed must be a
                    // Survey, because the item is cast when the button is tapped.
                    listener.onPlayQuiz((Survey) item);
                }
            });
        }

        // The page is added to the container here, and that same view is returned as the page's
        // key object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return quizzes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }


}
