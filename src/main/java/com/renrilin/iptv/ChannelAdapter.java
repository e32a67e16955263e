/*
 * Shows a list of Channel objects in a RecyclerView, one inflated channel_item row each. Glide
 * loads each row's round image, with a default drawable if loading fails. A row click reports its
 * current adapter position to an optional OnItemClickListener, and the caller looks up the channel
 * itself.
 */
package com.renrilin.iptv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    private Context context;
    /**
     * Kept by reference, so changes the caller makes to this list appear only after the adapter is
     * notified.
     */
    private List<Channel> channelList;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * Each view holder captures the listener when it is created, so a listener set after rows
     * exist reaches only rows built later.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public ChannelAdapter(Context context, List<Channel> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.channel_item, parent, false);
        return new ChannelViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        Channel channel = channelList.get(position);

        // Use Glide to load image
        Glide.with(context)
                .load(channel.getImage())
                .error(R.drawable.default_image)  // fallback image
                .into(holder.channelImage);

        holder.channelName.setText(channel.getName());
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        CircleImageView channelImage;
        TextView channelName;

        public ChannelViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            channelImage = itemView.findViewById(R.id.channelImage);
            channelName = itemView.findViewById(R.id.channelName);

            // The position is read at click time, not bind time, so it follows inserts and
            // removals made since binding.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    // NO_POSITION appears while an item is being removed or awaiting layout; such
                    // clicks are dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }
}
