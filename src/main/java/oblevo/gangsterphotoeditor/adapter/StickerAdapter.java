/*
 * Feeds a RecyclerView with one inflated item_sticker view per drawable id in the list given at
 * construction. onBindViewHolder shows that id's drawable and sets a click listener that passes
 * the same id to the OnStickerSelectedListener. The list is stored by reference, so changes made
 * to it later show up once the adapter is notified.
 */
package oblevo.gangsterphotoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import oblevo.gangsterphotoeditor.R;

/**
 * One ImageView a sticker; a tap hands its drawable id to the listener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
    /**
     * Receives the drawable id of the tapped sticker.
     */
    public interface OnStickerSelectedListener {
        void onStickerSelected(int imageResId);
    }

    static class StickerHolder extends RecyclerView.ViewHolder {
        StickerHolder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final OnStickerSelectedListener listener;
    private final ArrayList<Integer> imageResIds;

    public StickerAdapter(Context context, OnStickerSelectedListener listener, ArrayList<Integer> imageResIds) {
        this.context = context;
        this.listener = listener;
        this.imageResIds = imageResIds;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout's root must be an ImageView, because onBindViewHolder casts it to one.
        // Passing false for attachToRoot leaves attaching to the RecyclerView.
        return new StickerHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        // Final so the click listener captures this position's id. A recycled holder gets a new
        // listener on every bind, so it never reports a stale id.
        final int imageResId = imageResIds.get(position);
        ((ImageView) holder.itemView).setImageResource(imageResId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onStickerSelected(imageResId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageResIds.size();
    }
}
