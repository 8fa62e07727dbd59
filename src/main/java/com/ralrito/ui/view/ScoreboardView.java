/*
 * Displays an integer score as an eight-digit, zero-padded number in a right-aligned,
 * scoreboard-styled TextView, with the padding dim and the score's own digits white. Each
 * constructor repeats the same styling.
 */
package com.ralrito.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralrito.R;

public class ScoreboardView extends TextView {

	private int score;

	public ScoreboardView(Context context) {
		super(context);
		setTextSize(24f);
		setTextColor(Color.parseColor("#33ffffff"));
		setGravity(Gravity.RIGHT);
		setBackgroundResource(R.drawable.scoreboard_bg);
	}

	public ScoreboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize(24f);
		setTextColor(Color.parseColor("#33ffffff"));
		setGravity(Gravity.RIGHT);
		setBackgroundResource(R.drawable.scoreboard_bg);
	}

	public ScoreboardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setTextSize(24f);
		setTextColor(Color.parseColor("#33ffffff"));
		setGravity(Gravity.RIGHT);
		setBackgroundResource(R.drawable.scoreboard_bg);
	}

	public void setScore(int score) {
		this.score = score;
		// Example: 42 gives "00000042"; its own length is 2, so the span covers the last two
		// characters and the six zeros keep the translucent base colour. A score of more than
		// eight digits gets no padding and is fully white.
		String text = String.format("%08d", score);
		SpannableString string = new SpannableString(text);
		int scoreLength = String.valueOf(score).length();
		int spanStart = text.length() - scoreLength;
		int spanEnd = text.length();
		string.setSpan(new ForegroundColorSpan(Color.WHITE), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(string);
	}
}
