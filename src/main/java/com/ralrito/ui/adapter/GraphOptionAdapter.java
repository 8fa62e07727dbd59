/*
 * Shows graph options as a toggleable list and reports the set of checked options whenever the
 * user taps one. Each GraphOption carries its own enabled flag. This adapter reads that flag when
 * binding and writes it on taps or through checkAll and uncheckAll, so the option objects given to
 * setGraphOptions are shared, mutated state. A tap updates the row's fill in place and hands the
 * listener a freshly built list of enabled options.
 */
package com.ralrito.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.GraphOption;

import java.util.ArrayList;
import java.util.List;

public class GraphOptionAdapter extends RecyclerView.Adapter<GraphOptionAdapter.CustomViewHolder> {

    private GraphOptionClickListener mListener;
    private List<GraphOption> mGraphOptions;

    public GraphOptionAdapter(GraphOptionClickListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the given list itself and does not call notifyDataSetChanged, so rows already on
     * screen change only once the caller triggers a refresh.
     */
    public void setGraphOptions(ArrayList<GraphOption> options) {
        mGraphOptions = options;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_item_graph_option, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final GraphOption option = mGraphOptions.get(position);

        holder.optionLable.setText(option.getLabel());
        holder.optionLable.setTextColor(option.getColor());

        // mutate gives this view its own drawable state, so the stroke and fill set here do not
        // carry over to other rows inflated from the same background. The ring always takes the
        // option color and is filled only when the option is enabled.
        GradientDrawable optionBackground = (GradientDrawable) holder.optionButton.getBackground().mutate();
        optionBackground.setStroke(3, option.getColor());
        optionBackground.setColor(option.isEnabled() ? option.getColor() : Color.TRANSPARENT);

        holder.optionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No rebind happens on a tap: the fill is flipped directly on the background
                // mutated during binding, and the listener always gets the whole checked set, not
                // just the single change.
                GradientDrawable optionBackground = (GradientDrawable) holder.optionButton.getBackground();
                if (option.isEnabled()) {
                    option.setEnabled(false);
                    optionBackground.setColor(Color.TRANSPARENT);
                    mListener.onCheckedOptionsSetChanged(getCheckedOptions());
                } else {
                    option.setEnabled(true);
                    optionBackground.setColor(option.getColor());
                    mListener.onCheckedOptionsSetChanged(getCheckedOptions());
                }
            }
        });
    }

    /**
     * Returns a new list holding the enabled options in their original order; it is empty when
     * none are enabled.
     */
    private List<GraphOption> getCheckedOptions() {
        List<GraphOption> checkedOptions = new ArrayList<>();
        for (GraphOption option: mGraphOptions) {
            if (option.isEnabled()) {
                checkedOptions.add(option);
            }
        }
        return checkedOptions;
    }


    /**
     * Changes every flag and refreshes the rows but does not call the listener, unlike a tap.
     */
    public void uncheckAll() {
        for (GraphOption option: mGraphOptions) {
            option.setEnabled(false);
        }
        notifyDataSetChanged();
    }


    public void checkAll() {
        for (GraphOption option: mGraphOptions) {
            option.setEnabled(true);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return mGraphOptions == null ? 0 : mGraphOptions.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout optionLinearLayout;
        public final View optionButton;
        public final TextView optionLable;

        public CustomViewHolder(View view) {
            super(view);

            optionLinearLayout = (LinearLayout) view.findViewById(R.id.ll_graph_option);
            optionButton = view.findViewById(R.id.v_graph_option_button);
            optionLable = (TextView) view.findViewById(R.id.tv_graph_option_lable);
        }
    }

    public interface GraphOptionClickListener {
        void onCheckedOptionsSetChanged(List<GraphOption> options);
    }
}
