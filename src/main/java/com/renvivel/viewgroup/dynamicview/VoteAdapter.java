/*
 * Binds vote options to RecyclerView rows in a style fixed at construction. getLayoutId picks each
 * row's layout from that style, and onBindItemWithPayloads fills the views that layout holds.
 * Styles 0 and 1 show the option name, with a circle-cropped icon in style 1. Styles 3 and 5 show
 * a rounded icon, the name and a tinted bottom strip. Styles 4 and 6 show the percentage, the name
 * on the tinted strip and a best marker. Style 2 shows the name, the best marker and an animated
 * VoteProgressBar. Every bound row passes a tap to the one ItemClickListener, with that row's
 * item.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltenix.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import sdk.base.image.ImageLoader;
import sdk.base.image.ImageOptions;
import app.common.util.EcpmUtils;
import app.common.util.ViewUtils;
import sdk.ad.model.VoteItem;

import java.util.List;

public class VoteAdapter extends CommonRecyclerAdapter<VoteItem> {

    /**
     * Any style outside 0 to 6 falls back to the style 0 layout in getLayoutId and binds no
     * content, though the row still gets its click listener.
     */
    private int layoutStyle  = 0;

    /**
     * Read when a row is tapped, not when it is bound, so a listener set after binding still
     * receives clicks from rows already shown.
     */
    private ItemClickListener clickListener;

    public VoteAdapter(List<VoteItem> data, Context context,int layoutStyle) {
        super(data, context);
        this.layoutStyle = layoutStyle;
    }

    @Override
    public int getLayoutId(int viewType) {
        if(layoutStyle == 1){
            return R.layout.vote_sheme_icon_item;
        }else if(layoutStyle == 0){
            return R.layout.vote_sheme_noicon_item;
        }else if(layoutStyle == 2){
            // In style 2 the view type comes from getDataViewType: a checked item (type 1) gets
            // its own result layout, and every other item gets the second one.
            if(viewType == 1){
                return R.layout.vote_sheme_result_item;
            }else{
                return R.layout.vote_sheme_result_item02;
            }
        }else if(layoutStyle == 3){
            return R.layout.vote_float_item;
        }else if(layoutStyle == 4){
            return R.layout.vote_float_item_result;
        }else if(layoutStyle == 5){
            return R.layout.vote_float_item_harscreen;
        }else if(layoutStyle == 6){
            return R.layout.vote_float_item_result_harscreen;
        }
        return R.layout.vote_sheme_noicon_item;
    }

    @Override
    public void onBindItemWithPayloads(DynamicViewHolder holder, final int position, final VoteItem item, List<Object> payloads) {
        TextView textView = null;
        //侧投票表情
        if(layoutStyle == 1){
            ImageView icon = holder.getView(R.id.votecontacticon);
            if( icon != null ) {
                //使用外链的方式填充
                Uri fileUri = Uri.parse(item.getIconUrl());
                // The icon URL goes to the options builder as it is and, parsed, as the Uri that
                // is loaded, with placeholder 0 and a circle crop.
                ImageOptions options = ImageOptions.newBuilder(item.getIconUrl(), ImageOptions.DEFAULT_OPTIONS).setPlaceholder(0).setCircleCrop(true).build();
                ImageLoader.load(icon, fileUri, options, null);
            }
            textView = holder.getView(R.id.name);
            if( textView != null ){
                textView.setText(item.getName());
            }
        }else if(layoutStyle == 0){
            //不带表情
            textView = holder.getView(R.id.name);
            if( textView != null ){
                textView.setText(item.getName());
            }
        }else if(layoutStyle == 3 || layoutStyle == 5){
            //侧投票
            ImageView icon = holder.getView(R.id.contactIcon);
            if( icon != null ){
                //使用外链的方式填充
                Uri fileUri = Uri.parse(item.getIconUrl());
                ImageOptions options = ImageOptions.newBuilder(item.getIconUrl(), ImageOptions.DEFAULT_OPTIONS).setRoundedCorners(true).setCornerRadius(15).build();
                ImageLoader.load(icon, fileUri, options, null);
            }
            textView = holder.getView(R.id.contactname);
            if( textView != null ){
                textView.setText(item.getName());
            }
            // The bottom strip is recoloured only when the item has a background colour. Its
            // background is cast to GradientDrawable, so the layout must give it a shape drawable.
            // mutate() keeps the new colour and the alpha of 230 out of 255 from spreading to
            // other views that share the same drawable resource.
            if(!TextUtils.isEmpty(item.getBgColor())){
                TextView tview = (TextView)(holder.getView(R.id.vote_item_bottom));
                GradientDrawable bottomBg = (GradientDrawable)(tview.getBackground());
                if(bottomBg != null){
                    bottomBg.mutate();
                    bottomBg.setColor(EcpmUtils.parseColor(item.getBgColor()));
                    bottomBg.setAlpha(230);
                }
            }
        }else if(layoutStyle == 4 || layoutStyle == 6){
            //侧投票
            ImageView icon = holder.getView(R.id.contactIcon);
            if( icon != null ){
                //使用外链的方式填充
                Uri fileUri = Uri.parse(item.getIconUrl());
                ImageOptions options = ImageOptions.newBuilder(item.getIconUrl(), ImageOptions.DEFAULT_OPTIONS).setRoundedCorners(true).setCornerRadius(15).build();
                ImageLoader.load(icon, fileUri, options, null);
            }
            TextView resultview = holder.getView(R.id.contactcount);
            if(resultview != null){
                // The percent is shown as the plain number plus a percent sign; a percent of 42
                // gives "42%".
                resultview.setText(item.getPercent()+"%");
            }
            // Unlike the style 3/5 branch, this view is fetched whatever the colour. The name is
            // written only when it is non-empty, so an empty name leaves the text already in the
            // view.
            TextView descview = (TextView)(holder.getView(R.id.vote_item_bottom));
            if(!TextUtils.isEmpty(item.getBgColor())){
                GradientDrawable bottomBg = (GradientDrawable)(descview.getBackground());
                if(bottomBg != null){
                    bottomBg.mutate();
                    bottomBg.setColor(EcpmUtils.parseColor(item.getBgColor()));
                    bottomBg.setAlpha(230);
                }
            }
            if(!TextUtils.isEmpty(item.getName())){
                descview.setText(item.getName());
            }

            ImageView bestImg = holder.getView(R.id.good_best);
            // The marker is set to GONE for items that are not best, which also clears it on a
            // recycled row that showed a best item before.
            if(item.isBest()){
                ViewUtils.setVisibility(bestImg , View.VISIBLE);
            }else{
                ViewUtils.setVisibility(bestImg , View.GONE);
            }
        }else if(layoutStyle == 2){
            //投票结果的风格
            textView = holder.getView(R.id.name);
            if( textView != null && !TextUtils.isEmpty(item.getName())){
                textView.setText(item.getName());
            }
            ImageView bestImg = holder.getView(R.id.good_best);
            if(item.isBest()){
                ViewUtils.setVisibility(bestImg , View.VISIBLE);
            }else{
                ViewUtils.setVisibility(bestImg , View.GONE);
            }
            // setProgress animates from 0 up to the item's percent each time the row is bound.
            VoteProgressBar bar = holder.getView(R.id.voteprogressbar);
            bar.setProgress(item.getPercent());
        }

        // A new listener is set on every bind and replaces the one from the row's previous item,
        // so the captured item matches what the row now shows.
        if(holder.getConvertView() != null){
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    if(clickListener != null){
                        clickListener.onItemClick(item);
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }

    }

    public void setClickListener(ItemClickListener listener){
        clickListener = listener;
    }

    public static interface ItemClickListener {
        public void onItemClick(VoteItem item);
    }

    @Override
    public int getDataViewType(int position) {
        // Reads the adapter's items list by position. Checked items get type 1, which only style 2
        // turns into a different layout.
        VoteItem item = items.get(position);
        if(item.isChecked()){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public int getHeaderViewType(int position) {
        return 0;
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }
}
