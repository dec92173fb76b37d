/*
 * Lists the episodes passed in for the hosting VideoActivity. The list is a five-column grid when
 * showType maps to TV and a single column otherwise, scrolled to the current episode. Clicking a
 * different episode records a tracking event for the activity's album, asks the activity to play
 * that index, redraws and closes; tapping the background only closes. onDownloadChangeEvent runs
 * once at the end of onCreate and again on each delivered ConfigStub event. It resets the cache
 * fields of the episodes in the album's current play source, copies size and file path from a
 * downloaded copy matched by play link, then redraws so the adapter's check marks follow. The
 * adapter reads showType and selectedIndex from the dialog on every bind.
 */
package playlist.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BindEventBus;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumAlbumShowType;
import com.cydarex.qkvideo.bean.EnumVideoChineseType;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.model.ConfigStub;
import app.analytics.EventTracker;
import store.CacheStore;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * EventBus delivers to the Subscribe method only while this instance is registered. Because the
 * subscription is sticky, the most recent ConfigStub posted as sticky is delivered at registration
 * time.
 */
@BindEventBus
public class EpisodeDialog extends Dialog {

    private final List<PlayEpisodesModel> episodes;
    private final WeakReference<VideoActivity> activityRef;
    /**
     * This default is replaced in onCreate with 5 for TV and 1 for every other show type.
     */
    private int spanCount = 5;
    /**
     * The adapter position of the highlighted episode. It is also the row the list scrolls to when
     * created.
     */
    private int selectedIndex = 0;
    private EpisodeAdapter adapter;
    /**
     * Must hold a decimal integer: both onCreate and convert pass it to Integer.parseInt, which
     * throws NumberFormatException otherwise.
     */
    private String showType = "0";

    public EpisodeDialog(@NonNull Context context, int selectedIndex, List<PlayEpisodesModel> episodes, String showType) {
        super(context, R.style.PlayListDialogStyle);
        activityRef = new WeakReference<>((VideoActivity) context);
        this.selectedIndex = selectedIndex;
        this.episodes = episodes;
        this.showType = showType;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play_list);
        RecyclerView recyclerView = findViewById(R.id.select_episodes_recycler);
        FrameLayout layout_content = findViewById(R.id.bg_content);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.xml_bg_gradient_video);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        // 沉浸式状态栏实现
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        adapter = new EpisodeAdapter(R.layout.item_play_list_dialog, episodes, this);

        // Only the TV show type gets a multi-column grid; every other value maps to a single
        // column.
        switch (EnumAlbumShowType.getByValue(Integer.parseInt(showType))) {
            case TV:
                spanCount = 5;
                break;
            default:
                spanCount = 1;
                break;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
        // Every item takes exactly one span, so a row holds spanCount items. For example, 12 TV
        // episodes give rows of 5, 5 and 2.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Brings the current episode into view when the dialog opens.
        recyclerView.scrollToPosition(selectedIndex);

        // Stretches the list to the full height of its parent, so a long grid scrolls inside the
        // dialog.
        ViewGroup.LayoutParams recyclerViewLayoutParams = recyclerView.getLayoutParams();
        recyclerViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutParams(recyclerViewLayoutParams);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the episode that is already selected does nothing, and the dialog stays
                // open.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    AlbumModel album = activityRef.get().album;
                    if (album != null) {
                        // Sends the album's id, its name and the type looked up from its numeric
                        // video type string. It is skipped when the activity has no album.
                        EventTracker.trackPlayCv(getContext(), album.getAlbumId(), album.getName(),
                                EnumVideoChineseType.getByValue(
                                        Integer.parseInt(album.getVideoType()))
                                , "", "", "", "");
                    }
                    // selectedIndex now holds the clicked adapter position, so the activity
                    // receives the index in the episodes list shown here.
                    activityRef.get().playEpisode(selectedIndex);
                    EpisodeDialog.this.adapter.notifyDataSetChanged();
                    dismiss();
                }
            }
        });
        layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // Runs the refresh once with a fresh ConfigStub so download markers are current as soon as
        // the list appears. The argument itself is never read.
        onDownloadChangeEvent(new ConfigStub());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDownloadChangeEvent(ConfigStub configStub) {
        AlbumModel curAlbum = activityRef.get().album;
        // Without an album on the activity there is nothing to compare downloads against.
        if (curAlbum == null) return;

        // Looks up a downloaded copy of the same album by its id. The result is null when nothing
        // is downloaded.
        AlbumModel<?> cacheAlbum = CacheStore.getInstance().findDownloaded(curAlbum.getAlbumId());
        // With neither a download nor a current play source there is nothing to reset.
        if (null == cacheAlbum && curAlbum.getmCurrPlaySource() == null) {
            return;
        }

        // Each episode is first cleared: path null, size 0, state 0. Then every downloaded episode
        // with an equal play link copies its size and path onto it. For example, a download with
        // the same link and size 1024 leaves that episode with size 1024 and that path, while its
        // state stays 0. If several downloads match, the last one wins.
        if (curAlbum.getmCurrPlaySource() != null) {
            for (int j = 0; j < curAlbum.getmCurrPlaySource().getEpisodes().size(); j++) {
                PlayEpisodesModel curEpi = curAlbum.getmCurrPlaySource().getEpisodes().get(j);
                curEpi.setCacheFilePath(null);
                curEpi.setVideoSize(0);
                curEpi.setState(0);

                if (cacheAlbum != null) {
                    for (int i = 0; i < cacheAlbum.getCacheEpisodesList().size(); i++) {
                        PlayEpisodesModel cacheEpi = cacheAlbum.getCacheEpisodesList().get(i);
                        // The downloaded episode's play link is the receiver of equals, so it must
                        // not be null.
                        if (cacheEpi.getPlayLink().equals(curEpi.getPlayLink())) {
                            curEpi.setVideoSize(cacheEpi.getVideoSize());
                            curEpi.setCacheFilePath(cacheEpi.getCacheFilePath());
                        }
                    }
                }
            }
        }
        // Rebinds all rows so the check mark visibility follows the paths set above.
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps a reference to its dialog so each bind can read showType and selectedIndex.
     */
    public static class EpisodeAdapter extends BaseQuickAdapter<PlayEpisodesModel, BaseViewHolder> {

        private final EpisodeDialog dialog;

        public EpisodeAdapter(int item_play_list_dialog, @Nullable List<PlayEpisodesModel> episodes, EpisodeDialog dialog) {
            super(item_play_list_dialog, episodes);
            this.dialog = dialog;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void convert(@NonNull BaseViewHolder holder, PlayEpisodesModel episode) {
            // Every non-TV type falls into default, even though that label comes first. Those rows
            // are 256 dp wide with the episode name left-aligned and padded. TV rows are 50 by 50
            // dp cells showing the episode value, centred with no padding.
            switch (EnumAlbumShowType.getByValue(Integer.parseInt(dialog.showType))) {
                default:
                    ViewGroup.LayoutParams layoutParams2 = holder.itemView.getLayoutParams();
                    layoutParams2.width = ConvertUtils.dp2px(256);
                    holder.itemView.setLayoutParams(layoutParams2);

                    holder.setText(R.id.item_select_episodes, episode.getName());
                    ((TextView) holder.getView(R.id.item_select_episodes)).setGravity(Gravity.LEFT);
                    ((TextView) holder.getView(R.id.item_select_episodes)).setPadding(ConvertUtils.dp2px(10), ConvertUtils.dp2px(16), ConvertUtils.dp2px(10), ConvertUtils.dp2px(16));
                    break;
                case TV:
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    layoutParams.width = ConvertUtils.dp2px(50);
                    layoutParams.height = ConvertUtils.dp2px(50); //这里决定了大小
                    holder.itemView.setLayoutParams(layoutParams);

                    holder.setText(R.id.item_select_episodes, episode.getEpisode());
                    ((TextView) holder.getView(R.id.item_select_episodes)).setGravity(Gravity.CENTER);
                    ((TextView) holder.getView(R.id.item_select_episodes)).setPadding(0, 0, 0, 0);
                    break;
            }

            // The selected row gets orange text and the selected background drawable; every other
            // row gets white text and the plain background, so recycled views never keep a stale
            // highlight.
            if (holder.getLayoutPosition() == dialog.selectedIndex) {
                holder.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(R.color.default_font_orange));
                holder.setBackgroundRes(com.fun.sdk.R.id.content, R.drawable.xml_play_list_dialog_bg_selected);
            } else {
                holder.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(com.fun.sdk.R.color.white));
                holder.setBackgroundRes(com.fun.sdk.R.id.content, R.drawable.xml_play_list_dialog_bg);
            }
            // The tv_foreshow view is hidden only for episodes whose type is 1 and shown for every
            // other type.
            if (episode.getType() == 1) {
                holder.setVisible(R.id.tv_foreshow, false);
            } else {
                holder.setVisible(R.id.tv_foreshow, true);
            }

            View imageCheck = holder.getView(R.id.image_check);
            // A non-null cache path, as set by onDownloadChangeEvent, shows the check image. Using
            // GONE rather than INVISIBLE lets the row reclaim its space.
            if (episode.getCacheFilePath() != null) {
                imageCheck.setVisibility(View.VISIBLE);
            } else {
                imageCheck.setVisibility(View.GONE);
            }
        }
    }
}
