/*
 * Shows a list of Gift items in a RecyclerView, one inflated row per gift. onCreateViewHolder
 * inflates the row and its holder looks up the child views once, then onBindViewHolder fills them
 * from the gift at that position. Each bind resets the row to a collapsed state, with the
 * description hidden behind a control that expands it on tap. The context given to the constructor
 * is shared by image loading and the event logger.
 */
package com.zalretec.swxeep.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.zalretec.swxeep.R;
import com.zalretec.swxeep.model.Gift;

import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.RecyclerViewHolder> {

    private List<Gift> giftList;
    private AppEventsLogger logger;
    private Context context;

    public ListAdapter(List<Gift> giftList, Context context) {
        this.giftList = giftList;
        this.context = context;
        logger = AppEventsLogger.newLogger(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return giftList == null ? 0 : giftList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        holder.bind(giftList.get(position));
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_credit, parent, false);
        return new RecyclerViewHolder(view);
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView description;
        private TextView days;
        private TextView sum;
        private ImageView logo;
        private View getMore;
        private View descriptrionLayout;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            initUI(itemView);
        }

        private void bind(Gift gift) {
            name.setText(gift.getName());
            description.setText(gift.getDescription());
            // Holders are reused while scrolling, so the collapsed state is restored here; without
            // it a recycled row would stay expanded from an earlier gift.
            descriptrionLayout.setVisibility(View.GONE);
            getMore.setVisibility(View.VISIBLE);
            // For a price of 5 the row reads "Price: 5 USD".
            sum.setText("Price: " + gift.getPrice() + " USD");
            Glide.with(context).load(gift.getLogo()).centerInside().into(logo);
            // The listener is replaced on every bind, so a tap always acts on this holder's own
            // views.
            getMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    descriptrionLayout.setVisibility(View.VISIBLE);
                    getMore.setVisibility(View.GONE);
                }
            });
        }

        private void initUI(View itemView) {
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.descriptrion);
            days = itemView.findViewById(R.id.days);
            sum = itemView.findViewById(R.id.sum);
            getMore = itemView.findViewById(R.id.getMore);
            descriptrionLayout = itemView.findViewById(R.id.descriptrionLayout);
            logo = itemView.findViewById(R.id.logo);
        }
    }

    /**
     * Sends a named event whose bundle holds "Credit" only when credit is non-null; with no logger
     * nothing is sent.
     */
    private void logEvent(String eventName, String credit) {
        if (logger != null) {
            Bundle parameters = new Bundle();
            if (credit != null) {
                parameters.putString("Credit", credit);
            }
            logger.logEvent(eventName, parameters);
        }
    }

}
