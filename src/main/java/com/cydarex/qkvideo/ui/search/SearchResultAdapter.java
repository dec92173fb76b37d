/*
 * Binds a mixed list of search results into rows: each SearchItemType carries a view type (1, 2 or
 * 3) and a payload object, and convert dispatches on the holder's view type to a binder that casts
 * that payload. Types 1 and 2 share one row layout, filled from a drama or an album model. Type 3
 * is a header with up to three drama slots, each of which opens the drama detail screen when
 * tapped. Every binder stores its payload as the row view's tag, so code holding the row can read
 * back the bound item.
 */
package com.cydarex.qkvideo.ui.search;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumAlbumVideoType;
import com.cydarex.qkvideo.bean.SearchDramaModel;
import com.cydarex.qkvideo.bean.SearchItemType;
import com.cydarex.qkvideo.ui.drama.DramaApiDetailActivity;

import app.album.ui.AlbumTextUtils;
import app.ui.badge.FreeTimeBadge;
import app.util.MediaUtils;

import java.util.List;

public class SearchResultAdapter extends BaseMultiItemQuickAdapter<SearchItemType, BaseViewHolder> {

    /**
     * Each item's type must be one of these three numbers, and its payload must match the cast in
     * convert for that number, or binding throws ClassCastException.
     */
    public SearchResultAdapter(List<SearchItemType> data ) {
        super(data);
        addItemType(1, R.layout.box_rank_normal);
        addItemType(2, R.layout.box_rank_normal);
        addItemType(3, R.layout.box_search_drama_head);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, SearchItemType item) {
        // A view type outside 1–3 matches no case, so the row is left as it was.
        switch (helper.getItemViewType()) {
            case 1:
                bindDramaItem(helper, (DJXDrama) item.getT());
                break;
            case 2:
                bindAlbumItem(helper, (AlbumModel) item.getT());
                break;
            case 3: {
                bindDramaGroup(helper, (SearchDramaModel) item.getT());
                break;
            }
        }
    }

    private void bindAlbumItem(BaseViewHolder helper, final AlbumModel albumModel) {
        helper.itemView.setTag(albumModel);
        helper.setText(R.id.rank_item_title, albumModel.getName());
        // Integer.parseInt throws NumberFormatException if the album's video type is null or not
        // numeric. The year, type name and area are joined with "/".
        helper.setText(R.id.rank_item_info, AlbumTextUtils.joinNonBlank(new String[]{albumModel.getScreenYear(), EnumAlbumVideoType.getStringByValue(Integer.parseInt(albumModel.getVideoType())), albumModel.getAreaName()}, "/"));
        helper.setText(R.id.rank_item_score, AlbumTextUtils.formatScore(albumModel.getScore(), ""));
        // Album rows always hide the hot icon of the shared row layout.
        helper.getView(R.id.rank_item_icon_hot).setVisibility(View.GONE);
        // The first commit wrote the director into rank_item_score, over the score just set: mended to the director's view.
        if(!StringUtils.isSpace(albumModel.getDirectorName())){
            helper.setText(R.id.rank_item_director, ""+albumModel.getDirectorName());
        } else {
            helper.setText(R.id.rank_item_director, "");
        }
        if(!StringUtils.isSpace(albumModel.getActorName())){
            helper.setText(R.id.rank_item_actor, ""+albumModel.getActorName());
        } else {
            helper.setText(R.id.rank_item_actor, "");
        }
        MediaUtils.getInstance().loadImage(albumModel.getPicH(), (ImageView) helper.getView(R.id.rank_item_cover), helper.itemView.getContext());

        // The tag label on tv_tag is set from the album itself.
        FreeTimeBadge.applyFreeTimeLabel((TextView) helper.getView(R.id.tv_tag), albumModel);
    }

    /**
     * Drama rows write only the title, type and cover. The director, actor, score and tag views of
     * the shared layout are not set here.
     */
    private void bindDramaItem(BaseViewHolder helper, final DJXDrama dramaModel) {
        helper.itemView.setTag(dramaModel);

        helper.setText(R.id.rank_item_title, dramaModel.title);
        helper.setText(R.id.rank_item_info, dramaModel.type);

        MediaUtils.getInstance().loadImage(dramaModel.coverImage, (ImageView) helper.getView(R.id.rank_item_cover), helper.itemView.getContext());
    }

    private void bindDramaGroup(BaseViewHolder helper, final SearchDramaModel dramaModelList) {
        helper.itemView.setTag(dramaModelList);

        // Taps on tv_more go to the adapter's child-click listener rather than a listener set
        // here, so the "more" action is handled by whoever owns the adapter.
        helper.addOnClickListener(R.id.tv_more);

        // The header has three fixed slots; further dramas are not shown, and slots a smaller group
        // leaves empty are hidden (a recycled header still shows the last search's dramas there)
        helper.getView(R.id.ll_drama_1).setVisibility(View.INVISIBLE);
        helper.getView(R.id.ll_drama_2).setVisibility(View.INVISIBLE);
        helper.getView(R.id.ll_drama_3).setVisibility(View.INVISIBLE);
        // The index picks the slot: index 0, 1 and 2 fill slots 1, 2 and 3, and any index from 3
        // up matches no case. For a group of two dramas, slots 1 and 2 are filled and slot 3 stays
        // INVISIBLE, keeping its space in the layout.
        for(int i = 0; i < dramaModelList.getList().size(); i++) {
            // Every element of the group's list is cast to DJXDrama.
            final DJXDrama drama = (DJXDrama) dramaModelList.getList().get(i);
            switch (i) {
                case 0: {
                    helper.getView(R.id.ll_drama_1).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_title_1, drama.title);
                    helper.setText(R.id.tv_desc_1, drama.type);
                    MediaUtils.getInstance().loadImage(drama.coverImage, (ImageView) helper.getView(R.id.image_cover_1), helper.itemView.getContext());

                    // The listener is replaced on every bind, so it captures this bind's drama and
                    // not one from a recycled header.
                    helper.getView(R.id.ll_drama_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The drama is passed through a static setter on the activity's
                            // companion, not as an intent extra, so it is set before
                            // startActivity. Only an empty "ref" extra travels in the intent.
                            DramaApiDetailActivity.Companion.setDrama(drama);
                            Intent intent = new Intent(v.getContext(), DramaApiDetailActivity.class);
                            intent.putExtra("ref", "");
                            v.getContext().startActivity(intent);
                        }
                    });
                    break;
                }
                case 1: {
                    helper.getView(R.id.ll_drama_2).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_title_2, drama.title);
                    helper.setText(R.id.tv_desc_2, drama.type);
                    MediaUtils.getInstance().loadImage(drama.coverImage, (ImageView) helper.getView(R.id.image_cover_2), helper.itemView.getContext());

                    // Same hand-off as slot 1, for the second drama.
                    helper.getView(R.id.ll_drama_2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DramaApiDetailActivity.Companion.setDrama(drama);
                            Intent intent = new Intent(v.getContext(), DramaApiDetailActivity.class);
                            intent.putExtra("ref", "");
                            v.getContext().startActivity(intent);
                        }
                    });
                    break;
                }
                case 2: {
                    helper.getView(R.id.ll_drama_3).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_title_3, drama.title);
                    helper.setText(R.id.tv_desc_3, drama.type);
                    MediaUtils.getInstance().loadImage(drama.coverImage, (ImageView) helper.getView(R.id.image_cover_3), helper.itemView.getContext());
                    // Same hand-off as slot 1, for the third drama.
                    helper.getView(R.id.ll_drama_3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DramaApiDetailActivity.Companion.setDrama(drama);
                            Intent intent = new Intent(v.getContext(), DramaApiDetailActivity.class);
                            intent.putExtra("ref", "");
                            v.getContext().startActivity(intent);
                        }
                    });
                    break;
                }
            }
        }
    }
}
