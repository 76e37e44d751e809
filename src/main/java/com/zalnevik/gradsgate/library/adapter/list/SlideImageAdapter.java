/*
 * Shows a list of URL strings as slides, each either a document icon or a picture loaded from the
 * web. onCreateViewHolder inflates a row, and the inner holder looks up its views and tints the
 * document icon. onBindViewHolder then picks which view each URL shows, runs the loading indicator
 * around the Picasso request and wires the row click. A click opens a non-PDF URL in GallerySlider
 * under the EXTRAS_FEED_TO_WEBVIEW_URL extra and hands a PDF URL to the system with ACTION_VIEW.
 */
package com.zalnevik.gradsgate.library.adapter.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.GallerySlider;
import com.zalnevik.gradsgate.library.application.Const;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class SlideImageAdapter extends RecyclerView.Adapter<SlideImageAdapter.SlideImageViewHolder> {
    private List<String> images;

    /**
     * Used for colour lookups in both the holder and the binder, and to build and start the click
     * intents.
     */
    private Context context;

    public SlideImageAdapter(Context context, List<String> images) {
        this.images = images;
        this.context = context;
    }

    @Override
    public SlideImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_slide_image, parent,false);
        return new SlideImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SlideImageViewHolder holder, final int position) {
        // The indicator is hidden on every bind because a recycled row may still show it from an
        // earlier load; only the picture branch shows it again.
        holder.avi.setIndicatorColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
        holder.avi.hide();

        if(images != null && images.size() > 0) {
            String s = images.get(position);
            // The check ignores case, so "Notes.PDF" and "notes.pdf" both get the document icon
            // and skip Picasso entirely.
            if (s.toLowerCase().endsWith(".pdf")) {
                holder.postPdfImageView.setVisibility(View.VISIBLE);
                holder.postImageView.setVisibility(View.GONE);

            } else {
                holder.postPdfImageView.setVisibility(View.GONE);
                holder.postImageView.setVisibility(View.VISIBLE);
                // The indicator is shown before the request starts, and both callbacks hide it, so
                // it goes away whether the picture loads or falls back to the placeholder.
                holder.avi.show();
                Picasso.get()
                        .load(images.get(position))
                        .placeholder(R.drawable.post_placeholder)
                        .error(R.drawable.post_placeholder)
                        .into(holder.postImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.avi.hide();
                            }

                            @Override
                            public void onError(Exception e) {
                                holder.avi.hide();
                            }
                        });
            }

            // The bound position is stored on the row so the listener looks up the URL in the list
            // when the click happens.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(view -> {
                String url = images.get((Integer)view.getTag());
                // This is the same case-insensitive test used in binding, so a row's click action
                // matches the view it displays.
                if(!url.toLowerCase().endsWith(".pdf")) {
                    Intent intent = new Intent(context, GallerySlider.class);
                    intent.putExtra(Const.EXTRAS_FEED_TO_WEBVIEW_URL, url);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(s));

                    context.startActivity(intent);
                }         });
        }


    }

    @Override
    public int getItemCount() {
        return images.size();
    }



    /**
     * The holder is an inner class, not a static one, so its constructor can use the adapter's
     * context for the icon tint.
     */
    class SlideImageViewHolder extends RecyclerView.ViewHolder{
        ImageView postImageView, postPdfImageView;
        AVLoadingIndicatorView avi;

        public SlideImageViewHolder(View itemView) {
            super(itemView);
            postImageView = (ImageView)itemView.findViewById(R.id.postImageView);
            postPdfImageView = (ImageView)itemView.findViewById(R.id.postPdfImageView);
            avi = (AVLoadingIndicatorView)  itemView.findViewById(R.id.avi);

            // SRC_ATOP keeps the icon's shape and paints it in the primary colour, the same colour
            // binding gives the indicator.
            postPdfImageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
