/*
 * Lists graph legend entries, each row showing a label next to a circle filled with the entry's
 * color. setData stores the list without refreshing the view, and until a list is set the adapter
 * reports zero rows.
 */
package com.ralrito.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.GraphSymbologyItem;

import java.util.ArrayList;

public class GraphSymbologyAdapter extends RecyclerView.Adapter<GraphSymbologyAdapter.CustomViewHolder>{

    private ArrayList<GraphSymbologyItem> mData;

    public void setData(ArrayList<GraphSymbologyItem> data) {
        mData = data;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_item_graph_symbology, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        GraphSymbologyItem item = mData.get(position);

        holder.graphSymbologyLable.setText(item.getLable());
        // The cast requires the circle's background in the item layout to be a GradientDrawable;
        // its fill is reset to the item color on every bind, so recycled rows always show their
        // current entry's color.
        GradientDrawable graphSymbologyCircle = (GradientDrawable) holder.graphSymbologyCircle.getBackground();
        graphSymbologyCircle.setColor(item.getColor());
    }


    @Override
    public int getItemCount() {
        // Returns 0 until setData has been called with a list.
        return mData == null ? 0 : mData.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public final View graphSymbologyCircle;
        public final TextView graphSymbologyLable;
        public final LinearLayout rootView;

        public CustomViewHolder(View view) {
            super(view);

            rootView = (LinearLayout) view.findViewById(R.id.ll_graph_symbology_root);
            graphSymbologyCircle = view.findViewById(R.id.v_graph_symbology_circle);
            graphSymbologyLable = (TextView) view.findViewById(R.id.tv_graph_symbology_lable);
        }
    }
}
