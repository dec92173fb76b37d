/*
 * Binds a mixed home list in which each HomeItemType row becomes a carousel banner, an album
 * drawer holding a nested grid, or a single feed card, chosen in convert by the row's view type. A
 * drawer builds its nested AlbumGridAdapter the first time its holder is bound and only swaps that
 * adapter's data on later binds. Album taps from the banner, grids, drawer heads and feed cards
 * all go to the AlbumClickListener given to setClickListener, which must be set before the user
 * can tap. Banner page changes post a sticky IndexedLabel on the default EventBus, and feed cards
 * read and toggle favorites in CacheStore.
 */
package com.cydarex.qkvideo.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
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
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnPageChangeListener;

import app.album.ui.AlbumTextUtils;
import app.model.IndexedLabel;
import app.util.DensityUtils;
import app.util.MediaUtils;
import store.CacheStore;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeBoxViewAdapter extends BaseMultiItemQuickAdapter<HomeItemType, BaseViewHolder> {

    /**
     * Null until setClickListener runs; every click handler below calls it without a null check.
     */
    private AlbumClickListener clickListener;
    private final List<HomeItemType> items;
    private final RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Sent with each banner page-change event; it stays 0 until setModuleId is called.
     */
    private int moduleId;



    /**
     * Types 2, 3, 5 and 6 inflate the same layout, so bindDrawer alone sets the column count,
     * cover shape and head visibility that tell them apart.
     */
    public HomeBoxViewAdapter(List<HomeItemType> data, RecyclerView.RecycledViewPool recycledViewPool) {
        super(data);
        this.recycledViewPool = recycledViewPool;
        items = data;

        // 1: banner, 2/3/5/6: album drawers, 4: feed item
        addItemType(1, R.layout.box_home_banner);
        addItemType(2, R.layout.box_home_nomal);
        addItemType(3, R.layout.box_home_nomal);
        addItemType(5, R.layout.box_home_nomal);
        addItemType(6, R.layout.box_home_nomal);
        addItemType(4, R.layout.box_home_feed);

    }

    /**
     * Each bind creates a new ImageAdapter and indicator from the drawer's list. A banner tap
     * casts the page item to AlbumModel and passes the drawer's module type where other callers
     * pass a drawer name.
     */
    private void bindBanner(BaseViewHolder holder, DrawerBean drawer) {
        holder.itemView.setTag(holder);
        Banner banner = holder.getView(R.id.item_banner);
        banner.setAdapter(new ImageAdapter(drawer.getList()));
        banner.setIndicator(new CircleIndicator(banner.getContext()));
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                AlbumModel album = (AlbumModel) data;
                clickListener.onAlbumClick(holder.itemView.getContext(), album, drawer.getModuleType());

            }
        });
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page index is used directly as an index into the drawer list, so a
                // negative index is skipped before get is called.
                if (position >= 0) {
                    AlbumModel album = (AlbumModel) drawer.getList().get(position);
                    // Being sticky, the last label is also delivered to subscribers that register
                    // after this post.
                    EventBus.getDefault().postSticky(new IndexedLabel(moduleId, album.getPicW()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        banner.start();
    }


    /**
     * Has two paths. A nested RecyclerView with no adapter gets its layout manager, spacing
     * decoration, click listener and grid adapter built once. A view that already has an adapter
     * only gets new data. RecyclerView reuses holders only within the same view type, so the span
     * count fixed on first bind still fits later binds.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void bindDrawer(BaseViewHolder holder, DrawerBean drawer) {

        holder.setText(R.id.item_drawer_title, drawer.getName());
        RecyclerView recyclerView = holder.getView(R.id.item_drawer_content);


        holder.itemView.setTag(holder);
        // The drawer is kept as a tag so the click listener, created only once, reads the drawer
        // bound now rather than the one it captured.
        recyclerView.setTag(R.id.item_drawer_content, drawer);
        RecyclerView.Adapter adp = recyclerView.getAdapter();
        if (adp == null) {

            int layoutId = R.layout.box_home_item_wide;
            int spanCol = 2;
            boolean highCover = false;
            BaseQuickAdapter<AlbumModel, BaseViewHolder> albumGridAdapter;

            // types 5 and 6 show the first album as a head item above the grid
            if (holder.getItemViewType() == 5) {
                // An empty drawer returns before any adapter is set, so the next bind of this
                // holder goes through the creation path again.
                if (drawer.getList().size() == 0) return;
                layoutId = R.layout.box_home_item_high;
                spanCol = 3;
                highCover = true;
                bindDrawerHead(holder, drawer);
                holder.getView(R.id.item_drawer_head).setVisibility(View.VISIBLE);
                // The first album fills the head and the grid gets the rest. For example, 7 albums
                // give 1 head plus 6 tall covers in 3 columns.
                albumGridAdapter = new AlbumGridAdapter(layoutId, drawer.getList().subList(1, drawer.getList().size()), true);
            }
            else if (holder.getItemViewType() == 6) {
                if (drawer.getList().size() == 0) return;
                layoutId = R.layout.box_home_item_wide;
                spanCol = 2;
                highCover = false;
                bindDrawerHead(holder, drawer);
                holder.getView(R.id.item_drawer_head).setVisibility(View.VISIBLE);
                // Like type 5, but the 6 remaining albums show as wide covers in 2 columns.
                albumGridAdapter = new AlbumGridAdapter(layoutId, drawer.getList().subList(1, drawer.getList().size()), highCover);
            }
            else if (holder.getItemViewType() == 2) {
                holder.getView(R.id.item_drawer_head).setVisibility(View.GONE);
                layoutId = R.layout.box_home_item_high;
                spanCol = 3;
                highCover = true;
                albumGridAdapter = new AlbumGridAdapter(layoutId, drawer.getList(), highCover);
            } else {
                holder.getView(R.id.item_drawer_head).setVisibility(View.GONE);
                layoutId = R.layout.box_home_item_wide;
                spanCol = 2;
                highCover = false;
                albumGridAdapter = new AlbumGridAdapter(layoutId, drawer.getList(), highCover);
            }

            GridLayoutManager layoutManager = new GridLayoutManager(holder.itemView.getContext(), spanCol, GridLayoutManager.VERTICAL, false);
            // Added only on this creation path, so rebinding never stacks a second decoration.
            recyclerView.addItemDecoration(new BoxItemDecoration(8, spanCol, holder.itemView.getContext()));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
            albumGridAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Object obj = adapter.getItem(position);
                    if (obj instanceof AlbumModel) {
                        // The drawer name passed on is read from the tag at tap time.
                        clickListener.onAlbumClick(holder.itemView.getContext(), (AlbumModel) obj, ((DrawerBean) recyclerView.getTag(R.id.item_drawer_content)).getName());
                    }

                }
            });

            recyclerView.setAdapter(albumGridAdapter);



        } else {
            int pos = holder.getLayoutPosition();
            recyclerView.getAdapter().getItemViewType(pos);
            // From here pos holds the view type, not a position, and the checks below pick the
            // data by type.
            pos = holder.getItemViewType();
            // Math.min(1, size) keeps subList valid when a drawer is empty: size 0 gives
            // subList(0, 0) instead of subList(1, 0), which would throw. bindDrawerHead returns
            // early in that case.
            if(pos == 6) {
                bindDrawerHead(holder, drawer);
                ((AlbumGridAdapter)(recyclerView.getAdapter())).setNewData(drawer.getList().subList(Math.min(1, drawer.getList().size()), drawer.getList().size()));
            }
            if(pos == 5) {
                bindDrawerHead(holder, drawer);
                ((AlbumGridAdapter)(recyclerView.getAdapter())).setNewData(drawer.getList().subList(Math.min(1, drawer.getList().size()), drawer.getList().size()));
            }
            if(pos == 2) {
                ((AlbumGridAdapter)(recyclerView.getAdapter())).setNewData(drawer.getList());
            }
            if(pos == 3) {
                ((AlbumGridAdapter)(recyclerView.getAdapter())).setNewData(drawer.getList());
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * Binds one album as a full card. Tapping the card opens the album with "feed" as the drawer
     * name, and the favorite button toggles the album's saved state.
     */
    private void bindFeed(BaseViewHolder holder, AlbumModel album) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onAlbumClick(holder.itemView.getContext(), album, "feed");
            }
        });
        holder.itemView.setTag(holder);

        // A non-null result means the album is already stored as a favorite, which sets the
        // button's first state.
        AlbumModel db = CacheStore.getInstance().findFavorite(album.getAlbumId());
        holder.setText(R.id.item_album_title, album.getName());



        AlbumTextUtils.bindAlbumBadge((TextView) holder.getView(R.id.item_album_subtitle), album);

        final TextView btn_subscribe_text = holder.getView(R.id.item_album_btn_favorite_text);
        final ImageView btn_subscribe_icon = holder.getView(R.id.item_album_btn_favorite_icon);
        if (db == null) {
            btn_subscribe_icon.setSelected(false);
            btn_subscribe_text.setText("收藏");
        } else {
            btn_subscribe_icon.setSelected(true);
            btn_subscribe_text.setText("已收藏");
        }


        // Blank URLs are skipped. The wide picture fills both the player thumbnail and the
        // transformed background.
        if (!StringUtils.isSpace(album.getPicW())) {
            MediaUtils.getInstance().loadImage(album.getPicW(),
                    holder.getView(R.id.item_prepare_view).findViewById(R.id.thumb), holder.itemView.getContext());
            MediaUtils.getInstance().loadTransformedImage(album.getPicW(),
                    holder.getView(R.id.item_album_feed_bg), holder.itemView.getContext(), 80, 10);

        }

        // The tall picture goes to the small cover.
        if (!StringUtils.isSpace(album.getPicH())) {
            MediaUtils.getInstance().loadImage(album.getPicH(), holder.getView(R.id.item_album_cover_small), holder.itemView.getContext());
        }

        // tap to toggle favorite
        holder.getView(R.id.item_album_btn_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected flag, set from CacheStore at bind time, decides whether this
                // tap removes the album or adds it.
                if (btn_subscribe_icon.isSelected()) {
                    btn_subscribe_icon.setSelected(false);
                    btn_subscribe_text.setText("收藏");
                    CacheStore.getInstance().removeFavoriteItem(album.getAlbumId());
                } else {
                    CacheStore.getInstance().addFavorite(album);
                    btn_subscribe_icon.setSelected(true);
                    btn_subscribe_text.setText("已收藏");
                }


            }
        });
    }


    /**
     * Renders the drawer's first album in the head area: title, optional subtitle, rounded wide
     * cover or placeholder, and a colored badge tag. It does nothing for an empty drawer.
     */
    private void bindDrawerHead(BaseViewHolder holder, DrawerBean drawer) {

        if (drawer.getList().size() == 0) return;
        AlbumModel album = (AlbumModel) drawer.getList().get(0);
        holder.setText(R.id.item_album_title, album.getName());
        holder.setText(R.id.item_album_subtitle, album.getSubName());
        // GONE drops the empty subtitle from the layout instead of leaving a blank line.
        if (album.getSubName().isEmpty()) {
            holder.getView(R.id.item_album_subtitle).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.item_album_subtitle).setVisibility(View.VISIBLE);
        }

        ImageView imageView = holder.getView(R.id.item_album_cover);
        AlbumTextUtils.bindAlbumBadge((TextView) holder.getView(R.id.item_album_update), album);
        String url = album.getPicW();

        // With no URL, the view is cleared and then given the placeholder drawable.
        if (!url.isEmpty()) {
            MediaUtils.getInstance().loadRoundedImage(url, imageView, holder.itemView.getContext(), DensityUtils.dpToPx(8.0F));
        } else {
            MediaUtils.getInstance().clearImage(holder.itemView.getContext(), imageView);
            imageView.setImageResource(R.drawable.xml_box_cover_bg);
        }

        // The tag appears only when both badge name and badge color are non-empty.
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, such as a
        // missing leading #.
        if (!album.getBadgeName().isEmpty() && !album.getBadgeColor().isEmpty()) {
            holder.getView(R.id.tv_tag).setVisibility(View.VISIBLE);
            TextView tagView = holder.getView(R.id.tv_tag);
            float round = MediaUtils.dp2px(2.0F,tagView.getContext());
            ShapeDrawable topShape = new ShapeDrawable();
            // RoundRectShape reads eight values, an x and a y radius for each of the four corners,
            // here all 2dp.
            float radii[] = {round,round,round,round,round,round,round,round};
            RoundRectShape rr=new RoundRectShape(radii, null, null);
            topShape.setShape(rr);
            if (!album.getBadgeColor().isEmpty()) {
                topShape.getPaint().setColor(Color.parseColor(album.getBadgeColor()));
            }
            tagView.setBackground(topShape);
            tagView.setText(album.getBadgeName());
            if (!album.getBadgeFontColor().isEmpty()) {
                tagView.setTextColor(Color.parseColor(album.getBadgeFontColor()));
            }
        } else {
            holder.getView(R.id.tv_tag).setVisibility(View.GONE);
        }

        // Head taps pass the drawer's name, unlike the banner, which passes the module type.
        holder.getView(R.id.item_drawer_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onAlbumClick(holder.itemView.getContext(), album, drawer.getName());

            }
        });

    }


    /**
     * The row payload is cast by view type: DrawerBean for types 1, 2, 3, 5 and 6, AlbumModel for
     * type 4. A payload that does not match its type throws ClassCastException, and any other type
     * binds nothing.
     */
    @Override
    public void convert(@NonNull BaseViewHolder holder, HomeItemType albumItemType) {

        switch (holder.getItemViewType()) {
            case 1:
                bindBanner(holder, (DrawerBean) albumItemType.getT());
                break;
            case 2:
            case 3:
            case 5:
            case 6:
                bindDrawer(holder, (DrawerBean) albumItemType.getT());
                break;
            case 4:
                bindFeed(holder, (AlbumModel) albumItemType.getT());
                break;


        }
    }


    /**
     * Binds one album cell in a drawer grid. highCover selects the tall picture, otherwise the
     * wide one is used.
     */
    public static class AlbumGridAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {
        private boolean highCover = false;

        public AlbumGridAdapter(int layoutResId, @Nullable List<AlbumModel> data, boolean highCover) {
            super(layoutResId, data);
            this.highCover = highCover;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void convert(@NonNull BaseViewHolder holder, AlbumModel album) {
            holder.setText(R.id.item_album_title, album.getName());
            holder.setText(R.id.item_album_subtitle, album.getSubName());
            if (album.getSubName().isEmpty()) {
                holder.getView(R.id.item_album_subtitle).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.item_album_subtitle).setVisibility(View.VISIBLE);
            }

            ImageView imageView = holder.getView(R.id.item_album_cover);
            AlbumTextUtils.bindAlbumBadge((TextView) holder.getView(R.id.item_album_update), album);
            String url = album.getPicW();
            if (highCover) url = album.getPicH();


            // Same badge rules as the drawer head: shown only when both name and color are
            // non-empty.
            if (!album.getBadgeName().isEmpty() && !album.getBadgeColor().isEmpty()) {
                holder.getView(R.id.tv_tag).setVisibility(View.VISIBLE);
                TextView tagView = holder.getView(R.id.tv_tag);
                float round = MediaUtils.dp2px(2.0F,tagView.getContext());
                ShapeDrawable topShape = new ShapeDrawable();
                float radii[] = {round,round,round,round,round,round,round,round};
                RoundRectShape rr=new RoundRectShape(radii, null, null);
                topShape.setShape(rr);
                if (!album.getBadgeColor().isEmpty()) {
                    topShape.getPaint().setColor(Color.parseColor(album.getBadgeColor()));
                }
                tagView.setBackground(topShape);
                tagView.setText(album.getBadgeName());
                if (!album.getBadgeFontColor().isEmpty()) {
                    tagView.setTextColor(Color.parseColor(album.getBadgeFontColor()));
                }
            } else {
                holder.getView(R.id.tv_tag).setVisibility(View.GONE);
            }

            // An empty URL clears the view and shows the placeholder cover instead.
            if (!url.isEmpty()) {
                MediaUtils.getInstance().loadImage(url, imageView, holder.itemView.getContext());
            } else {
                MediaUtils.getInstance().clearImage(holder.itemView.getContext(), imageView);
                imageView.setImageResource(R.drawable.xml_box_cover_bg);
            }

        }
    }

    /**
     * drawerName receives a drawer name, the banner's module type, or the literal "feed",
     * depending on where the tap came from.
     */
    public interface AlbumClickListener {
        void onAlbumClick(Context ctx, AlbumModel album, String drawerName);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public HomeBoxViewAdapter setClickListener(AlbumClickListener listener) {
        this.clickListener = listener;
        return this;
    }
    /**
     * Only page-change events posted after this call carry the new id.
     */
    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }


}
