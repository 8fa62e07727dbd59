/*
 * Draws x-axis labels at the pixel positions of their indices. When first/last clipping avoidance
 * is on, a label longer than 12 characters wraps onto two lines, and the first and last labels are
 * nudged inward by half their measured width. splitByText does the word-based wrapping, and labels
 * without a usable space are cut in half instead.
 */
package com.ralrito.ui.view.chart;

import android.graphics.Canvas;
import android.text.TextUtils;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class CustomXAxisRenderer extends XAxisRenderer {

    public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabels(Canvas c, float pos) {

        final float[] position = new float[]{0f, 0f};

        // Stepping by mAxisLabelModulus skips labels so that only every n-th index is drawn.
        for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {

            position[0] = i;
            // Converts the x index in place into a screen pixel coordinate, which is then checked
            // against the viewport.
            mTrans.pointValuesToPixel(position);

            if (mViewPortHandler.isInBoundsX(position[0])) {

                String label = mXAxis.getValues().get(i);
                String label1 = "", label2 = "";
                if(mXAxis.isAvoidFirstLastClippingEnabled()){
                    if(label.length()>12){
                        // For example, "Availability today" (18 characters) splits at the space at
                        // index 12 into "Availability" and "today". Only the first two pieces are
                        // used.
                        List<String> splitLabels = splitByText(label," ",12);
                        if (splitLabels.size() >=2) {
                            label1 = splitLabels.get(0);
                            label2 = splitLabels.get(1);
                        } else {
                            // This branch runs when no space falls within the first 12 characters.
                            // For example, "Sustainability" (14 characters) gets an empty list
                            // from splitByText and becomes "Sustain" and "ability".
                            label1 = label.substring(0, label.length() / 2);
                            label2 = label.substring(label.length() / 2, label.length());
                        }
                    }
                    int width;
                    if(TextUtils.isEmpty(label1)) {
                        width = Utils.calcTextWidth(mAxisLabelPaint, label);
                    } else {
                        // The longer line is chosen by character count, and only that line's pixel
                        // width is measured.
                        if (label1.length() > label2.length()){
                            width = Utils.calcTextWidth(mAxisLabelPaint, label1);
                        } else {
                            width = Utils.calcTextWidth(mAxisLabelPaint, label2);
                        }

                    }
                    // The last label moves left by half its width only if it is wider than twice
                    // the right offset and would run past the chart width. The first label always
                    // moves right by half its width.
                    if (i == mXAxis.getValues().size() - 1 && mXAxis.getValues().size() > 1) {
                        if (width > mViewPortHandler.offsetRight() * 2
                                && position[0] + width > mViewPortHandler.getChartWidth())
                            position[0] -= width / 2;
                    } else if (i == 0) {
                        position[0] += width / 2;
                    }
                }

                if(!TextUtils.isEmpty(label1)){
                    c.drawText(label1, position[0], pos, mAxisLabelPaint);
                    // The second line sits one label height plus 4 pixels below the first.
                    c.drawText(label2, position[0], pos + mXAxis.mLabelHeight +4, mAxisLabelPaint);
                }else
                    c.drawText(label, position[0], pos, mAxisLabelPaint);

            }
        }
    }

    /**
     *
     * @param text The original string
     * @param sep Separator to split the original string at, e.g. (",", ";", " " etc)
     * @param maxLength Maximum text length
     * @return List of string with length <= maxLength
     */
    public static List<String> splitByText(String text, String sep, int maxLength){
        List<String> ret = new ArrayList<String>();
        int cur=0;
        // Each pass finds the last separator at or before cur+maxLength and cuts the piece there.
        // If no separator lies at or after cur, the pieces found so far are returned and the rest
        // of the text is dropped.
        while( cur+maxLength<text.length() ){
            int findLast = text.lastIndexOf(sep, cur+maxLength);
            if (findLast < cur) {
                return ret;
            }
            ret.add(text.substring(cur, findLast));
            cur = findLast + sep.length();
        }
        // The remaining tail is at most maxLength characters and is added as the final piece.
        ret.add(text.substring(cur));
        return ret;
    }
}
