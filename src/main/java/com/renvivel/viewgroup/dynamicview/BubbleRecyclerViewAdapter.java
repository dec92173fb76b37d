/*
 * Shows a list of bubble items in a RecyclerView. addItem appends an entry and notifies both the
 * RecyclerView and the listener. Each entry's getType() picks one of three layouts in
 * createHolder, and BubbleViewHolder.bindData fills text, images or a two-choice prompt from the
 * entry at the bound position. The items list and the answered flag belong to the adapter and are
 * read by every holder, so one answer to any type-3 prompt dims and disables every type-3 prompt
 * bound after it. Clicks and choices go out through BubbleListener, which may stay null; each call
 * to it is null-checked.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltenix.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import ad.sdk.image.ImageLoader;
import ad.sdk.image.ImageOptions;
import app.common.util.EcpmUtils;
import app.common.util.ViewUtils;
import ad.sdk.view.dynamic.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class BubbleRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks the adapter raises: the insertion index from addItem, a click on a type-1 or
     * type-2 bubble, binding of the last position, and the left or right choice of a type-3
     * prompt.
     */
    public interface BubbleListener {

        void onItemInserted(int index);

        void onBubbleClick(NetworkUtil data);

        void onLastBound();

        void onScrolled();

        void onLeftSelected();

        void onRightSelected();
    }

    /**
     * Optional and may stay null, so each call through it is guarded.
     */
    private BubbleListener listener;

    private Context context;
    private List<NetworkUtil> items;
    /**
     * Shared by all type-3 holders. The first left or right click sets it true, and nothing in
     * this class resets it, so later binds show every prompt as already answered.
     */
    private boolean answered;

    public BubbleRecyclerViewAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        answered = false;
    }

    public void setListener(BubbleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // init item view
        return createHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds only BubbleViewHolder instances, or null for
        // an unknown type.
        bindHolder((BubbleViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleHolder((BubbleViewHolder) holder);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions. Since addItem only appends, an item's position, and so its id,
        // stays the same once added.
        return position;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (items != null) {

            // The entry's own type (1, 2 or 3) is the view type, so createHolder and bindData
            // branch on the same value.
            return items.get(position).getType();
        } else {
            return -1;
        }
    }

    public void bindHolder(@NonNull BubbleViewHolder holder, int pos) {

        holder.bindData(pos);

        // Fires when the final index is bound. For example, with 5 items, binding pos 4 calls
        // onLastBound. It fires again each time that position is bound again.
        if (listener != null && !items.isEmpty() && pos == items.size() - 1) {
            listener.onLastBound();
        }
    }

    public void recycleHolder(@NonNull BubbleViewHolder holder) {
        // Calls RecyclerView.Adapter's onViewRecycled directly rather than this class's override,
        // which would call back here and loop.
        super.onViewRecycled(holder);
    }

    public BubbleViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {

        // Going by what bindData fills, type 1 is a text bubble, 2 an image bubble and 3 a
        // two-option prompt. Any other type gets a null holder.
        if (viewType == 1) {

            View v = LayoutInflater.from(context).inflate(R.layout.mgmi_bubble_corner_item, parent, false);

            return new BubbleViewHolder(v);
        } else if (viewType == 2) {

            View v = LayoutInflater.from(context).inflate(R.layout.mgmi_image_bubble_corner_item, parent, false);

            return new BubbleViewHolder(v);
        } else if (viewType == 3) {

            View v = LayoutInflater.from(context).inflate(R.layout.mgmi_option_bubble_item, parent, false);

            return new BubbleViewHolder(v);
        } else {
            return null;
        }
    }

    public class BubbleViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        public BubbleViewHolder(View rootView) {

            super(rootView);

            this.rootView = rootView;
        }

        /**
         * Reads the entry afresh at each step through items.get(position). The click listeners
         * capture this bind-time position, so a click reports the entry that was at that index
         * when the view was bound.
         */
        public void bindData(int position) {

            View v = rootView;

            if (items.get(position).getType() == 1) {
                TextView contentView = v.findViewById(R.id.content);

                contentView.setText(items.get(position).getContent());

                TextView title = v.findViewById(R.id.contactTitle);
                title.setText(items.get(position).getTitle());

                // The icon is circle-cropped with scale mode 1. The same URL string is used both
                // as the load Uri and as the options builder's key.
                ImageView icon = v.findViewById(R.id.contactIcon);
                // load contact icon
                ImageLoader.load(icon, Uri.parse(items.get(position).getIconUrl()), ImageOptions.newBuilder(items.get(position).getIconUrl(), ImageOptions.DEFAULT).setCircleCrop(true).setScaleMode(1).build(), null);

                // Replaces any listener left on this recycled view by an earlier bind.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QAPMActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.onBubbleClick(items.get(position));
                        }
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
            } else if (items.get(position).getType() == 2) {

                TextView title = v.findViewById(R.id.contactTitle);

                title.setText(items.get(position).getTitle());

                ImageView icon = v.findViewById(R.id.contactIcon);
                // load contact icon
                ImageLoader.load(icon, Uri.parse(items.get(position).getIconUrl()), ImageOptions.newBuilder(items.get(position).getIconUrl(), ImageOptions.DEFAULT).setCircleCrop(true).setScaleMode(1).build(), null);

                ImageView contentView = v.findViewById(R.id.content);

                ImageOptions imageOptions;
                // GIF URLs get the animated flag. Apart from that, both branches use the same
                // corner radius of 30 and scale mode 0.
                if (EcpmUtils.isGif(items.get(position).getImageUrl())) {
                    imageOptions = ImageOptions.newBuilder(items.get(position).getImageUrl(), ImageOptions.DEFAULT).setCornerRadius(30).setRoundCorner(true).setScaleMode(0).setAnimated(true).build();
                } else {
                    imageOptions = ImageOptions.newBuilder(items.get(position).getImageUrl(), ImageOptions.DEFAULT).setCornerRadius(30).setRoundCorner(true).setScaleMode(0).build();
                }
                ImageLoader.load(contentView, Uri.parse(items.get(position).getImageUrl()), imageOptions, null);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QAPMActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.onBubbleClick(items.get(position));
                        }
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
            } else if (items.get(position).getType() == 3) {

                final View leftArea = v.findViewById(R.id.leftArea);
                TextView leftText = v.findViewById(R.id.leftText);

                leftText.setText(items.get(position).getLeftText());

                final View rightArea = v.findViewById(R.id.rightArea);
                final TextView rightText = v.findViewById(R.id.rightText);
                rightText.setText(items.get(position).getRightText());

                final View optionItem = v.findViewById(R.id.bubble_option_item);

                // The answered branch only dims the row and disables both areas. It sets no
                // checked icon or text color; those are set only inside the click handlers below.
                if (answered) {
                    ViewUtils.setAlpha(optionItem, 0.6f);
                    // disable buttons
                    leftArea.setClickable(false);
                    rightArea.setClickable(false);
                } else {
                    leftArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QAPMActionInstrumentation.onClickEventEnter(v, this);

                            // Set first, so any type-3 row bound from now on takes the answered
                            // branch above.
                            answered = true;

                            ImageView leftImage = rootView.findViewById(R.id.leftImage);

                            // Marks only the chosen side with the checked radio image and the
                            // yellow text color.
                            leftImage.setImageResource(R.drawable.mgmi_radio_checked);
                            leftText.setTextColor(context.getResources().getColor(R.color.mgmi_bubble_yellow_color));

                            ViewUtils.setAlpha(optionItem, 0.6f);
                            // disable buttons
                            leftArea.setClickable(false);
                            rightArea.setClickable(false);

                            if (listener != null) {
                                listener.onLeftSelected();
                            }
                            QAPMActionInstrumentation.onClickEventExit();
                        }
                    });

                    rightArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QAPMActionInstrumentation.onClickEventEnter(v, this);

                            answered = true;

                            ImageView rightImage = rootView.findViewById(R.id.rightImage);

                            rightImage.setImageResource(R.drawable.mgmi_radio_checked);
                            rightText.setTextColor(context.getResources().getColor(R.color.mgmi_bubble_yellow_color));
                            ViewUtils.setAlpha(optionItem, 0.6f);

                            // Both areas are disabled, so no second choice can be made on this
                            // row.
                            rightArea.setClickable(false);
                            leftArea.setClickable(false);

                            if (listener != null) {
                                listener.onRightSelected();
                            }
                            QAPMActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }
        }
    }

    public void addItem(NetworkUtil item) {
        items.add(item);
        // The new item's index is the last one; for example, the third added item is notified at
        // 2. The RecyclerView is notified before onItemInserted runs.
        notifyItemInserted(items.size() - 1);

        if (listener != null) {
            listener.onItemInserted(items.size() - 1);
        }
    }

}
