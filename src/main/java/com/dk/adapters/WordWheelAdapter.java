/*
 * Shows each string of a list as one row of the platform's simple list item layout.
 */
package com.dk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One row per string, in the order given.
 */
public class WordWheelAdapter extends RecyclerView.Adapter<WordWheelAdapter.ViewHolder> {

    /**
     * The list is held, not copied, so changes to it show only after the adapter is notified.
     */
    private final ArrayList<String> mList;
    private final Context mContext;

    public WordWheelAdapter(ArrayList<String> list, Context context) {
        mList = list;
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.text.setText(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // text1 is the TextView id in the platform's simple_list_item_1 layout.
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
