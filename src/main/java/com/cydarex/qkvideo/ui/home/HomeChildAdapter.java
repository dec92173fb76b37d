/*
 * Binds the home screen's mixed list: the constructor maps each numeric view type to a layout, and
 * convert casts each item's payload and sends it to one bind method chosen by the holder's view
 * type. Drawer types 2, 3, 5 and 6 each hold a nested grid whose AlbumListAdapter is built on the
 * first bind and only refilled after that; the other types fill their own views directly. Clicks
 * go out through the OnAlbumActionListener given to setListener, or through EventBus posts and
 * TopicActivity for title links. textColor, channelId and highlightPosition are shared settings
 * that callers set before binding, so each bind picks them up.
 */
package com.cydarex.qkvideo.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BoxItemDecoration;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.DrawerBean;
import com.cydarex.qkvideo.bean.HomeItemType;
import com.cydarex.qkvideo.ui.banner.ImageAdapter;
import com.cydarex.qkvideo.ui.topic.TopicActivity;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnPageChangeListener;

import app.album.ui.AlbumTextUtils;
import app.model.IndexedLabel;
import app.model.TextHolder;
import app.model.UrlHolder;
import app.ui.badge.FreeTimeBadge;
import app.util.AdLoader;
import app.util.DebouncedClickListener;
import app.util.DensityUtils;
import app.util.LogUtil;
import app.util.MediaUtils;
import store.CacheStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeChildAdapter extends BaseMultiItemQuickAdapter<HomeItemType, BaseViewHolder> {

    /**
     * Every convert call appends its holder, so a holder that is bound again is added again.
     * Entries follow bind order, not adapter position.
     */
    private List<BaseViewHolder> holders = new ArrayList<>();

    /**
     * Every click handler below calls this without a null check, so setListener must be called
     * before any item can be clicked.
     */
    private OnAlbumActionListener listener;

    private final RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * The same list passed to the constructor; getData returns it.
     */
    private final List<HomeItemType> items;
    private int channelId;
    /**
     * Layout position of the one ad item that loads a banner; see bindAd.
     */
    private int highlightPosition;

    /**
     * Only affects binds that happen after the call, because bindAd compares against it at bind
     * time.
     */
    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }

    /**
     * Payload types follow the view type. Types 1, 2, 3, 5, 6 and 7 carry a DrawerBean; types 4,
     * 8, 9, 10, 12 and 15 carry an AlbumModel; type 14 carries a String; types 11 and 13 ignore
     * the payload. A wrong payload for a type fails the cast with ClassCastException.
     */
    @Override
    public void convert(@NonNull BaseViewHolder helper, HomeItemType item) {
        // Runs before the switch, so holders of unknown view types are recorded too.
        holders.add(helper);
        switch (helper.getItemViewType()){

            case 2:
            case 3:
            case 5:
            case 6:
                bindDrawerList(helper, (DrawerBean) item.getT());
                break;
            case 1:
                bindBanner(helper, (DrawerBean) item.getT());
                break;
            case 7:
                bindTitle(helper, (DrawerBean) item.getT());
                break;
            case 4:
                bindFavoriteAlbum(helper, (AlbumModel) item.getT());
                break;
            case 8:
            // Types 8 and 10 use the wide picture (getPicW); type 9 passes true to use the tall
            // picture (getPicH).
            case 10:
                bindAlbumItem(helper, (AlbumModel) item.getT(), false);
                break;
            case 9:
                bindAlbumItem(helper, (AlbumModel) item.getT(), true);
                break;
            case 15:
                bindFeedItem(helper, (AlbumModel)item.getT());
                break;
            case 14:
                bindBackground(helper, item.getT());
                break;
            case 13:
                bindChangeButton(helper, item.getT());
                break;
            case 12:
                bindDramaItem(helper, (AlbumModel) item.getT());
                break;
            case 11:
                bindAd(helper, item.getT());
                break;
            // Any type not registered in the constructor binds nothing.
            default:
                break;
        }
    }

    /**
     * The payload is not read; the holder's position alone decides whether an ad is loaded.
     */
    private void bindAd(BaseViewHolder holder, Object t) {
        holder.itemView.setTag(holder);
        ViewGroup frameLayout = holder.getView(R.id.root);
        LogUtil.logError("holder.getLayoutPosition()","holder.getLayoutPosition():"+holder.getLayoutPosition());
        // The banner loads only when this holder's layout position equals highlightPosition. For
        // example, with highlightPosition 5, an ad holder bound at position 5 loads and one at
        // position 9 does not.
        if (frameLayout != null && holder.getLayoutPosition() == highlightPosition) {
            new AdLoader().loadBannerIfEnabled(frameLayout);
        } else {
            LogUtil.logError(TAG,"frameLayout == null");
        }


    }


    /**
     * A new ImageAdapter is created on every bind, so the banner always shows the current drawer's
     * list.
     */
    private void bindBanner(BaseViewHolder holder, DrawerBean drawer) {
        holder.itemView.setTag(holder);
        Banner banner = holder.getView(R.id.item_banner);
        ImageAdapter imageAdapter = new ImageAdapter(drawer.getList());
        banner.setAdapter(imageAdapter);
        imageAdapter.setBanner(banner);
        banner.setIndicator(new CircleIndicator(banner.getContext()));
        banner.setOnBannerListener(new OnBannerListener<AlbumModel>() {
            @Override
            public void OnBannerClick(AlbumModel data, int position) {
                // The drawer's name is reported as the source of the click.
                listener.onAlbumClick(holder.itemView.getContext(), data, drawer.getName());
            }
        });
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards against negative positions before indexing into the drawer's list.
                if (position >= 0){
                    AlbumModel albumModel = drawer.getList().get(position);
                    // Posted sticky so a subscriber that registers later still receives the label
                    // for the most recently selected page. The label pairs the current channelId
                    // with the selected album's wide picture.
                    EventBus.getDefault().postSticky(new IndexedLabel(getChannelId(), albumModel.getPicW()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 绑定不同类型的抽屉列表
     * @param holder the view holder
     * @param drawerBean the data
     */
    @SuppressLint("NotifyDataSetChanged")
    private void bindDrawerList(BaseViewHolder holder, DrawerBean drawerBean) {
        holder.setText(R.id.item_drawer_title, drawerBean.getName());
        RecyclerView itemDrawerContent = holder.getView(R.id.item_drawer_content);
        holder.itemView.setTag(holder);
        // The nested adapter, layout manager and decoration are created only while the inner
        // RecyclerView has no adapter. Later binds reach the else branch and only swap data, which
        // is why decorations are not stacked. This stays correct because a holder's view type
        // never changes, so the span count chosen here keeps matching it.
        if (itemDrawerContent.getAdapter() == null){
            AlbumListAdapter albumListAdapter;
            GridLayoutManager gridLayoutManager;
            if (holder.getItemViewType() == 5){
                // An empty list returns before any adapter is set, so the next bind of this holder
                // goes through this creation path again.
                if (drawerBean.getList().size() == 0){
                    return;
                }

                bindHeadAlbum(holder, drawerBean);

                holder.getView(R.id.item_drawer_head).setVisibility(View.VISIBLE);
                // The grid starts at index 1 because album 0 is shown by bindHeadAlbum in the head
                // view.
                albumListAdapter = new AlbumListAdapter(R.layout.box_home_item_high, drawerBean.getList().subList(1, drawerBean.getList().size()), true);
                gridLayoutManager = new GridLayoutManager(holder.itemView.getContext(), 3, RecyclerView.VERTICAL, false);
                // In every branch the decoration's second argument equals the grid's span count, 3
                // here and 2 for the wide layouts.
                itemDrawerContent.addItemDecoration(new BoxItemDecoration(6, 3, holder.itemView.getContext()));
            }
            else if (holder.getItemViewType() == 6){

                if (drawerBean.getList().size() == 0){
                    return;
                }

                bindHeadAlbum(holder, drawerBean);

                holder.getView(R.id.item_drawer_head).setVisibility(View.VISIBLE);
                // Type 6 uses the wide item layout with the wide picture in 2 columns; type 5 uses
                // the tall layout with the tall picture in 3.
                albumListAdapter = new AlbumListAdapter(R.layout.box_home_item_wide, drawerBean.getList().subList(1, drawerBean.getList().size()), false);
                gridLayoutManager = new GridLayoutManager(holder.itemView.getContext(), 2, RecyclerView.VERTICAL, false);
                itemDrawerContent.addItemDecoration(new BoxItemDecoration(6, 2, holder.itemView.getContext()));
            }
            else if (holder.getItemViewType() == 2){
                holder.getView(R.id.item_drawer_head).setVisibility(View.GONE);
                albumListAdapter = new AlbumListAdapter(R.layout.box_home_item_high, drawerBean.getList(), true);
                gridLayoutManager = new GridLayoutManager(holder.itemView.getContext(), 3, RecyclerView.VERTICAL, false);
                itemDrawerContent.addItemDecoration(new BoxItemDecoration(6, 3, holder.itemView.getContext()));


            }
            else{
                holder.getView(R.id.item_drawer_head).setVisibility(View.GONE);
                albumListAdapter = new AlbumListAdapter(R.layout.box_home_item_wide, drawerBean.getList(), false);
                gridLayoutManager = new GridLayoutManager(holder.itemView.getContext(), 2, RecyclerView.VERTICAL, false);
                itemDrawerContent.addItemDecoration(new BoxItemDecoration(6, 2, holder.itemView.getContext()));
            }

            // Turned off so that scrolling inside the grid is handled by the outer list rather
            // than by the inner one.
            itemDrawerContent.setNestedScrollingEnabled(false);

            itemDrawerContent.setLayoutManager(gridLayoutManager);


            // Looks the item up by the clicked position in the nested adapter; the instanceof
            // check skips a null or non-album entry.
            albumListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Object item = adapter.getItem(position);
                    if (item instanceof AlbumModel) {
                        listener.onAlbumClick(holder.itemView.getContext(), (AlbumModel) item, drawerBean.getName());
                    }
                }
            });

            itemDrawerContent.setAdapter(albumListAdapter);
        }
        else{
            // Rebind path: the existing nested adapter is reused and only its data and click
            // handler are replaced.
            int position = holder.getLayoutPosition();
            itemDrawerContent.getAdapter().getItemViewType(position);
            // For types 6 and 5 the grid skips the first album, and an empty list gives an empty
            // grid.
            if (holder.getItemViewType() == 6){
                bindHeadAlbum(holder, drawerBean);
                AlbumListAdapter albumListAdapter = (AlbumListAdapter) itemDrawerContent.getAdapter();
                albumListAdapter.setNewData(drawerBean.getList().subList(Math.min(1, drawerBean.getList().size()), drawerBean.getList().size()));
            }
            if (holder.getItemViewType() == 5){
                bindHeadAlbum(holder, drawerBean);
                AlbumListAdapter albumListAdapter = (AlbumListAdapter) itemDrawerContent.getAdapter();
                albumListAdapter.setNewData(drawerBean.getList().subList(Math.min(1, drawerBean.getList().size()), drawerBean.getList().size()));
            }
            if (holder.getItemViewType() == 2){
                AlbumListAdapter albumListAdapter = (AlbumListAdapter) itemDrawerContent.getAdapter();
                albumListAdapter.setNewData(drawerBean.getList());
            }
            if (holder.getItemViewType() == 3){
                AlbumListAdapter albumListAdapter = (AlbumListAdapter) itemDrawerContent.getAdapter();
                albumListAdapter.setNewData(drawerBean.getList());
            }
            ((AlbumListAdapter) itemDrawerContent.getAdapter()).setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Object item = adapter.getItem(position);
                    if (item instanceof AlbumModel) {
                        listener.onAlbumClick(holder.itemView.getContext(), (AlbumModel) item, drawerBean.getName());
                    }
                }
            });
            itemDrawerContent.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Reports the button's current layout position at click time, not the position it had when it
     * was bound, so it stays correct after items move.
     */
    private void bindChangeButton(BaseViewHolder holder, Object t) {
        holder.itemView.setTag(holder);
        TextView title = holder.getView(R.id.tv_change);
        holder.addOnClickListener(R.id.tv_change);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChangeClick(holder.getLayoutPosition());
            }
        });
    }


    /**
     * Drama rows show the tall picture. The click reports the album's module type as its source.
     */
    private void bindDramaItem(BaseViewHolder holder, AlbumModel t) {
        holder.itemView.setTag(holder);
        holder.setText(R.id.tv_title, t.getName());
        holder.setText(R.id.tv_type, t.getDramaType());
        holder.setText(R.id.tv_desc, t.getDescription());
        ImageView image = holder.getView(R.id.image_cover);
        MediaUtils.getInstance().loadImage(t.getPicH(), image, holder.itemView.getContext());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumClick(holder.itemView.getContext(), t, t.getModuleType());
            }
        });
    }

    /**
     * 绑定收藏项
     * @param helper the holder of item
     * @param item the data of item
     */

    private void bindFavoriteAlbum(BaseViewHolder helper, AlbumModel item) {
        // The click on the whole card reports the album's module type as its source; the favorite
        // button below has its own handler.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumClick(helper.itemView.getContext(), item, item.getModuleType());
            }
        });
        helper.itemView.setTag(helper);
        // Favorite state is read from CacheStore on each bind; a null result means the album is
        // not a favorite.
        AlbumModel albumModel = CacheStore.getInstance().findFavorite(item.getAlbumId());
        helper.setText(R.id.item_album_title, item.getName());
        AlbumTextUtils.bindAlbumBadge(helper.getView(R.id.item_album_subtitle), item);
        TextView favoriteText = helper.getView(R.id.item_album_btn_favorite_text);
        ImageView favoriteIcon = helper.getView(R.id.item_album_btn_favorite_icon);
        if (albumModel == null) {
            favoriteIcon.setSelected(false);
            favoriteText.setText("收藏");
        } else {
            favoriteIcon.setSelected(true);
            favoriteText.setText("已收藏");
        }
        // Both wide-picture loads are skipped when the URL is blank or whitespace, and those image
        // views keep whatever they showed before.
        if (!StringUtils.isSpace(item.getPicW())){
            MediaUtils.getInstance().loadImage(item.getPicW(), helper.getView(R.id.item_prepare_view).findViewById(R.id.thumb), helper.itemView.getContext());
            MediaUtils.getInstance().loadTransformedImage(item.getPicW(),helper.getView(R.id.item_album_feed_bg),helper.itemView.getContext(),80,10);

        }
        if (!StringUtils.isSpace(item.getPicH())){
            MediaUtils.getInstance().loadImage(item.getPicH(), helper.getView(R.id.item_album_cover_small), helper.itemView.getContext());
        }
        // Toggles based on the icon's selected state instead of reading CacheStore again. The icon
        // and CacheStore stay in step because each branch updates both.
        helper.getView(R.id.item_album_btn_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favoriteIcon.isSelected()) {
                    favoriteIcon.setSelected(false);
                    favoriteText.setText("收藏");
                    CacheStore.getInstance().removeFavoriteItem(item.getAlbumId());
                } else {
                    CacheStore.getInstance().addFavorite(item);
                    favoriteIcon.setSelected(true);
                    favoriteText.setText("已收藏");
                }
            }
        });
        // -10086 means no color was set through setTextColor, so the layout's own colors are kept.
        if (textColor != -10086) {
            favoriteText.setTextColor(textColor);
            helper.setTextColor(R.id.item_album_title, textColor);
        }
    }

    /**
     * Fills the nested drawer grids. useHighCover picks the tall picture (getPicH) over the wide
     * one (getPicW).
     */
    public static class AlbumListAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {

        private boolean useHighCover = false;

        public AlbumListAdapter(int layoutId, @Nullable List<AlbumModel> data, boolean useHighCover) {
            super(layoutId, data);
            this.useHighCover = useHighCover;
        }


        @SuppressLint("SetTextI18n")
        @Override
        public void convert(@NonNull BaseViewHolder helper, AlbumModel model) {
            helper.setText(R.id.item_album_title, model.getName());
            helper.setText(R.id.item_album_subtitle, model.getSubName());
            if (model.getSubName().isEmpty()) {
                helper.getView(R.id.item_album_subtitle).setVisibility(View.GONE);
            } else
                helper.getView(R.id.item_album_subtitle).setVisibility(View.VISIBLE);
            ImageView image = helper.getView(R.id.item_album_cover);
            AlbumTextUtils.bindAlbumBadge(helper.getView(R.id.item_album_update), model);
            String url = model.getPicW();
            if (useHighCover) {
                url = model.getPicH();
            }
            // The tag is shown only when the badge name and badge color are both non-empty;
            // otherwise it is hidden.
            if (!model.getBadgeName().isEmpty() && !model.getBadgeColor().isEmpty()){
                helper.getView(R.id.tv_tag).setVisibility(View.VISIBLE);
                TextView tv_tag = helper.getView(R.id.tv_tag);
                float rd = MediaUtils.dp2px(2, tv_tag.getContext());
                // RoundRectShape takes eight radii, an x and y pair for each corner, so all four
                // corners are rounded by 2dp.
                float[] outerR = new float[]{
                        rd, rd,     //top_left
                        rd, rd,     //top_right
                        rd, rd,     //bottom_right
                        rd, rd};    //bottom_left
                ShapeDrawable drawable = new ShapeDrawable();
                drawable.setShape(new RoundRectShape(outerR, null, null));
                if (!model.getBadgeColor().isEmpty()){
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, which would stop the bind.
                    drawable.getPaint().setColor(Color.parseColor(model.getBadgeColor()));
                }
                tv_tag.setBackground(drawable);
                tv_tag.setText(model.getBadgeName());
                if (!model.getBadgeFontColor().isEmpty()){
                    tv_tag.setTextColor(Color.parseColor(model.getBadgeFontColor()));
                }
            }else{
                helper.getView(R.id.tv_tag).setVisibility(View.GONE);
            }
            // An empty URL clears any pending load on this recycled view before the placeholder is
            // set, so an earlier image cannot appear in it.
            if (!url.isEmpty()) {
                MediaUtils.getInstance().loadImage(url, image, helper.itemView.getContext());
            } else {
                MediaUtils.getInstance().clearImage(helper.itemView.getContext(), image);
                image.setImageResource(R.drawable.xml_box_cover_bg);
            }
        }
    }

    /**
     * Binds a section header; the "more" link and its arrow appear only when the drawer has a
     * more-word.
     */
    private void bindTitle(BaseViewHolder holder, DrawerBean drawer) {
        holder.itemView.setTag(holder);
        holder.setText(R.id.item_drawer_title, drawer.getName());

        TextView title = holder.getView(R.id.item_drawer_more);
        ImageView arrow = holder.getView(R.id.item_drawer_more_arrow);
        if (StringUtils.isEmpty(drawer.getMoreWord())) {
            title.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
        } else {
            title.setText(drawer.getMoreWord());
            title.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Link type 2 posts the link as a TextHolder, type 3 as a UrlHolder; any other
                    // value opens TopicActivity for the whole drawer.
                    if (drawer.getMoreLinkType() == 2){
                        EventBus.getDefault().post(new TextHolder(drawer.getMoreLink()));
                    }
                    else if (drawer.getMoreLinkType() == 3){
                        EventBus.getDefault().post(new UrlHolder(drawer.getMoreLink()));
                    }
                    else{
                        TopicActivity.startActivity(holder.itemView.getContext(), drawer);
                    }
                }
            });
            // Does the same thing as the text's handler, so tapping the arrow acts like tapping
            // the text.
            arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawer.getMoreLinkType() == 2){
                        EventBus.getDefault().post(new TextHolder(drawer.getMoreLink()));
                    }
                    else if (drawer.getMoreLinkType() == 3){
                        EventBus.getDefault().post(new UrlHolder(drawer.getMoreLink()));
                    }
                    else{
                        TopicActivity.startActivity(holder.itemView.getContext(), drawer);
                    }
                }
            });
        }

        // Only the more text and the section title are recolored; the arrow is left as it is.
        if (textColor != -10086) {

            title.setTextColor(textColor);
            holder.setTextColor(R.id.item_drawer_title, textColor);
        }
    }

    private void bindAlbumItem(BaseViewHolder helper, AlbumModel item, boolean useHighCover) {
        helper.itemView.setTag(helper);
        helper.setText(R.id.item_album_title, item.getName());
        helper.setText(R.id.item_album_subtitle, item.getSubName());
        if (item.getSubName().isEmpty()) {
            helper.getView(R.id.item_album_subtitle).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.item_album_subtitle).setVisibility(View.VISIBLE);

        }
        ImageView image = helper.getView(R.id.item_album_cover);
        AlbumTextUtils.bindAlbumBadge(helper.getView(R.id.item_album_update), item);
        String url = item.getPicW();
        if (useHighCover) {
            url = item.getPicH();
        }
        // Unlike the nested adapter, this path does not just hide the tag when there is no badge;
        // FreeTimeBadge decides what the tag shows.
        if (!item.getBadgeName().isEmpty() && !item.getBadgeColor().isEmpty()){
            helper.getView(R.id.tv_tag).setVisibility(View.VISIBLE);
            TextView tv_tag = helper.getView(R.id.tv_tag);
            float rd = MediaUtils.dp2px(2, tv_tag.getContext());
            float[] outerR = new float[]{
                    rd, rd,     //top_left
                    rd, rd,     //top_right
                    rd, rd,     //bottom_right
                    rd, rd};    //bottom_left
            ShapeDrawable drawable = new ShapeDrawable();
            drawable.setShape(new RoundRectShape(outerR, null, null));
            if (!item.getBadgeColor().isEmpty()){
                drawable.getPaint().setColor(Color.parseColor(item.getBadgeColor()));
            }
            tv_tag.setBackground(drawable);
            tv_tag.setText(item.getBadgeName());
            if (!item.getBadgeFontColor().isEmpty()){
                tv_tag.setTextColor(Color.parseColor(item.getBadgeFontColor()));
            }
        }else{
            FreeTimeBadge.applyFreeTimeLabel(helper.getView(R.id.tv_tag), item);
        }
        // Also checks for null here. Example: a type 9 item with no tall picture gets the
        // placeholder even if it has a wide one.
        if (url != null && !url.isEmpty()) {
            MediaUtils.getInstance().loadImage(url, image, helper.itemView.getContext());
        } else {
            MediaUtils.getInstance().clearImage(helper.itemView.getContext(), image);
            image.setImageResource(R.drawable.xml_box_cover_bg);
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumClick(helper.itemView.getContext(), item, item.getModuleType());
            }
        });
        if (textColor != -10086) {
            helper.setTextColor(R.id.item_album_subtitle, textColor);
            helper.setTextColor(R.id.item_album_title, textColor);
        }
    }

    /**
     * 绑定首项专辑
     */
    private void bindHeadAlbum(BaseViewHolder holder, DrawerBean drawer) {
        if (drawer.getList().size() == 0){return;}
        AlbumModel item = drawer.getList().get(0);
        holder.setText(R.id.item_album_title, item.getName());

        holder.setText(R.id.item_album_subtitle, item.getSubName());
        if (item.getSubName().isEmpty()) {
            holder.getView(R.id.item_album_subtitle).setVisibility(View.GONE);
        } else
            holder.getView(R.id.item_album_subtitle).setVisibility(View.VISIBLE);
        ImageView image = holder.getView(R.id.item_album_cover);
        AlbumTextUtils.bindAlbumBadge(holder.getView(R.id.item_album_update), item);
        String url = item.getPicW();
        if (!url.isEmpty()) {
            MediaUtils.getInstance().loadRoundedImage(url, image, holder.itemView.getContext(), DensityUtils.dp2px(8));
        } else {
            MediaUtils.getInstance().clearImage(holder.itemView.getContext(), image);
            image.setImageResource(R.drawable.xml_box_cover_bg);
        }

        if (!item.getBadgeName().isEmpty() && !item.getBadgeColor().isEmpty()){
            holder.getView(R.id.tv_tag).setVisibility(View.VISIBLE);
            TextView tv_tag = holder.getView(R.id.tv_tag);
            float rd = MediaUtils.dp2px(2, tv_tag.getContext());
            float[] outerR = new float[]{
                    rd, rd,     //top_left
                    rd, rd,     //top_right
                    rd, rd,     //bottom_right
                    rd, rd};    //bottom_left
            ShapeDrawable drawable = new ShapeDrawable();
            drawable.setShape(new RoundRectShape(outerR, null, null));
            if (!item.getBadgeColor().isEmpty()){
                drawable.getPaint().setColor(Color.parseColor(item.getBadgeColor()));
            }
            tv_tag.setBackground(drawable);
            tv_tag.setText(item.getBadgeName());
            if (!item.getBadgeFontColor().isEmpty()){
                tv_tag.setTextColor(Color.parseColor(item.getBadgeFontColor()));
            }
        }else{
            holder.getView(R.id.tv_tag).setVisibility(View.GONE);
        }
        // The listener is on the head container, not on itemView, so taps on the grid below go to
        // the grid's own handler.
        holder.getView(R.id.item_drawer_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumClick(holder.itemView.getContext(), item, drawer.getName());
            }
        });
    }

    /**
     * Taps go through DebouncedClickListener's onSingleClick rather than a plain onClick.
     */
    private void bindFeedItem(BaseViewHolder holder, AlbumModel item) {
        holder.itemView.setTag(holder);
        holder.setText(R.id.tv_title, item.getName());
        ImageView image = holder.getView(R.id.item_album_feed_bg);
        MediaUtils.getInstance().loadImage(item.getPicW(), image, holder.itemView.getContext());
        holder.itemView.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onSingleClick(View v) {
                listener.onAlbumClick(holder.itemView.getContext(), item, item.getModuleType());
            }
        });
        if (textColor != -10086) {
            holder.setTextColor(R.id.tv_title, textColor);
        }
    }
    /**
     * The payload must be a String image URL, or the cast fails.
     */
    private void bindBackground(BaseViewHolder holder, Object t) {
        holder.itemView.setTag(holder);
        ImageView image = holder.getView(R.id.image_bg);
        MediaUtils.getInstance().loadImage((String) t, image, holder.itemView.getContext());
    }


    /**
     * -10086 means no text color override; bind methods recolor their text only when it differs.
     */
    private int textColor = -10086;

    /**
     * Looks up by bind order in holders, not by adapter position, and returns null when the index
     * is past the end of the list.
     */
    public BaseViewHolder getHolder(int position) {
        if (position < holders.size()) {
            return holders.get(position);
        }
        return null;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unparsable string, and textColor is
     * then left unchanged. Only binds after this call use the new color.
     */
    public void setTextColor(String backgroundColor) {
        this.textColor = Color.parseColor(backgroundColor);
    }

    /**
     * The pool is kept in a field only; nothing else in this code reads it.
     */
    public HomeChildAdapter(List<HomeItemType> data, RecyclerView.RecycledViewPool recycledViewPool) {
        super(data);
        this.recycledViewPool = recycledViewPool;
        this.items = data;
        addItemType(1, R.layout.box_home_banner);

        // Types 2, 3, 5 and 6 share one drawer layout; the bind code tells them apart by view
        // type.
        addItemType(2, R.layout.box_home_nomal);
        addItemType(3, R.layout.box_home_nomal);
        addItemType(5, R.layout.box_home_nomal);
        addItemType(6, R.layout.box_home_nomal);
        addItemType(4, R.layout.box_home_feed);
        addItemType(7, R.layout.box_home_title);
        addItemType(8, R.layout.box_home_item_wide);
        addItemType(9, R.layout.box_home_item_high);
        addItemType(10, R.layout.box_home_item_big);
        addItemType(11, R.layout.box_home_item_ad);
        //追剧内容
        addItemType(12,R.layout.box_home_item_drama_head);
        addItemType(13,R.layout.box_home_item_drama_change);

        addItemType(14,R.layout.box_home_item_topic_bg);
        addItemType(15,R.layout.box_home_item_topic_banner);

    }


    /**
     * Returns this so calls can be chained after the constructor.
     */
    public HomeChildAdapter setListener(OnAlbumActionListener listener) {
        this.listener = listener;
        return this;
    }

    private int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Returns the list given to the constructor, so changes to that list show up here.
     */
    @NonNull
    @Override
    public List<HomeItemType> getData() {
        return items;
    }

    /**
     * from carries either a drawer name or an album's module type, depending on where the click
     * came from.
     */
    public interface OnAlbumActionListener {
        void onAlbumClick(Context context, AlbumModel model, String from);
        /**
         * Receives the change button's current layout position.
         */
        void onChangeClick(int position);
    }

}
