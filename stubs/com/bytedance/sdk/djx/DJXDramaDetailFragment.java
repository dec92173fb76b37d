/*
 * Stand-in for the ByteDance short-drama SDK (DJX): the drama-detail widget, a plain androidx
 * Fragment built in code. It pages vertically through the episodes of one drama (one page per
 * episode, showing the drama and the episode number), reports its events to the app's
 * IDJXDramaListener, records what is watched in the per-install history, and keeps episodes past
 * the config's free count (MODE_SPECIFIC) locked until the app's IDJXDramaUnlockListener unlocks
 * them: unlockFlowStart -> the app's onConfirm -> showCustomAd (METHOD_AD) -> the app's
 * onRewardVerify -> unlockFlowEnd. There is no video: an episode counts as playing while its
 * unlocked page is showing.
 */
package com.bytedance.sdk.djx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class DJXDramaDetailFragment extends DJXWidgetFragment<DJXWidgetDramaDetailParams> {
    private DJXDrama drama;
    private ViewPager2 pager;
    private TextView emptyView;
    private final TreeSet<Integer> unlocked = new TreeSet<>();
    /** Episode on screen (1-based), 0 before the first page is shown. */
    private int currentEpisode;
    /** Episode counted as playing, 0 when the page on screen is locked. */
    private int playingEpisode;
    /** Episode wanted before the pager exists. */
    private int pendingEpisode;
    private boolean pausedByLifecycle;
    /** Episode whose unlock flow runs, 0 for none. */
    private int flowEpisode;
    /** Bumped for every flow, so answers to an ended flow are ignored. */
    private int flowId;
    /** The widget's own unlock dialog (when the config does not hide it). */
    private AlertDialog flowDialog;
    /** True once unlockFlowStart has been called for the running flow. */
    private boolean flowStarted;
    /** Pager callbacks are ignored while the widget moves the pager itself. */
    private boolean movingPager;
    /** Depth of page-selected callbacks from a swipe being handled. */
    private int swipeDepth;
    /** A move asked for during a swipe callback, run once that callback is over. */
    private boolean movePending;

    /** Needed by the fragment manager; the widget is made through DJXSdk.factory().createDramaDetail. */
    public DJXDramaDetailFragment() {
    }

    static DJXDramaDetailFragment create(DJXWidgetDramaDetailParams params) {
        DJXDramaDetailFragment fragment = new DJXDramaDetailFragment();
        fragment.keepParams(params);
        return fragment;
    }

    private DJXDramaDetailConfig config() {
        DJXWidgetDramaDetailParams p = params();
        return p == null ? null : p.getConfig();
    }

    private IDJXDramaListener listener() {
        DJXDramaDetailConfig c = config();
        return c == null ? null : c.getListener();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        DJXDramaDetailConfig c = config();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        if (c != null) {
            root.setPadding(0, c.getTopOffset(), 0, c.getBottomOffset());
        }
        pager = new ViewPager2(context);
        pager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = text(context, "", 15, false);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DJXWidgetDramaDetailParams p = params();
        IDJXDramaListener l = listener();
        Map<String, Object> start = new HashMap<>();
        if (p != null) {
            start.put("drama_id", p.getId());
            start.put("index", p.getIndex());
            putFrom(start);
        }
        if (l != null) {
            l.onDJXRequestStart(start);
        }
        DJXDrama found = p == null ? null : DramaStore.find(p.getId());
        if (found == null) {
            emptyView.setText("短剧不存在");
            emptyView.setVisibility(View.VISIBLE);
            if (l != null) {
                l.onDJXRequestFail(-1, p == null ? "widget parameters lost" : "no drama with id " + p.getId(), start);
            }
            return;
        }
        drama = DramaStore.copy(found, p.getIndex());
        unlocked.clear();
        unlocked.addAll(DramaStore.unlocked(view.getContext(), drama.id));
        if (l != null) {
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(episodeMap(drama.index));
            l.onDJXRequestSuccess(list);
            l.onDramaSwitch(episodeMap(drama.index));
        }
        pager.setAdapter(new EpisodeAdapter());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (movingPager) {
                    return;
                }
                swipeDepth++;
                try {
                    onEpisodeSelected(position + 1);
                } finally {
                    swipeDepth--;
                }
            }
        });
        int first = clamp(pendingEpisode > 0 ? pendingEpisode : drama.index);
        pendingEpisode = 0;
        movePager(first);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playingEpisode > 0 && !pausedByLifecycle) {
            pausedByLifecycle = true;
            IDJXDramaListener l = listener();
            if (l != null) {
                l.onDJXVideoPause(episodeMap(playingEpisode));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playingEpisode > 0 && pausedByLifecycle) {
            pausedByLifecycle = false;
            IDJXDramaListener l = listener();
            if (l != null) {
                l.onDJXVideoContinue(episodeMap(playingEpisode));
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (playingEpisode > 0) {
            IDJXDramaListener l = listener();
            if (l != null) {
                l.onDJXVideoOver(episodeMap(playingEpisode));
            }
            playingEpisode = 0;
        }
        dismissFlowDialog();
        flowEpisode = 0;
        flowId++;
        pager = null;
        super.onDestroyView();
    }

    private int clamp(int episode) {
        int total = drama == null ? 1 : Math.max(1, drama.total);
        return Math.max(1, Math.min(episode, total));
    }

    private void onEpisodeSelected(int episode) {
        if (drama == null || episode == currentEpisode) {
            return;
        }
        IDJXDramaListener l = listener();
        if (playingEpisode > 0) {
            if (l != null) {
                l.onDJXVideoOver(episodeMap(playingEpisode));
            }
            playingEpisode = 0;
        }
        if (flowEpisode != 0 && flowEpisode != episode) {
            endFlow(IDJXDramaUnlockListener.UnlockErrorStatus.UNLOCK_CANCELLED, episodeMap(flowEpisode));
        }
        currentEpisode = episode;
        if (l != null) {
            l.onDJXPageChange(episode - 1, episodeMap(episode));
        }
        if (currentEpisode != episode || movePending) {
            // the app moved the page from its listener
            return;
        }
        if (isLocked(episode)) {
            startUnlockFlow(episode);
        } else {
            play(episode);
        }
    }

    private boolean isLocked(int episode) {
        DJXDramaDetailConfig c = config();
        return c != null && c.getMode() == DJXDramaUnlockAdMode.MODE_SPECIFIC
                && episode > c.getFreeSet() && !unlocked.contains(episode);
    }

    private void play(int episode) {
        playingEpisode = episode;
        if (getContext() != null) {
            DramaStore.recordWatch(getContext(), drama.id, episode);
        }
        refreshPage(episode);
        IDJXDramaListener l = listener();
        if (l != null) {
            l.onDJXVideoPlay(episodeMap(episode));
        }
        pausedByLifecycle = !isResumed();
    }

    /** Moves the pager without hearing its callback, then handles the episode. */
    private void movePager(int episode) {
        movingPager = true;
        try {
            pager.setCurrentItem(episode - 1, false);
        } finally {
            movingPager = false;
        }
        onEpisodeSelected(episode);
    }

    private void startUnlockFlow(final int episode) {
        DJXDramaDetailConfig c = config();
        final IDJXDramaUnlockListener unlockListener = c == null ? null : c.getUnlockListener();
        if (unlockListener == null || flowEpisode != 0) {
            return;
        }
        flowEpisode = episode;
        flowStarted = false;
        final int id = ++flowId;
        final Map<String, Object> map = episodeMap(episode);
        final IDJXDramaListener l = listener();
        if (!c.isHideRewardDialog() && getContext() != null) {
            if (l != null) {
                l.onRewardDialogShow(map);
            }
            flowDialog = new AlertDialog.Builder(getContext())
                    .setTitle(drama.title)
                    .setMessage("第" + episode + "集需要解锁后观看")
                    .setPositiveButton("去解锁", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (l != null) {
                                l.onUnlockDialogAction("unlock", map);
                            }
                            if (id == flowId) {
                                flowStarted = true;
                                unlockListener.unlockFlowStart(DramaStore.copy(drama, episode), unlockCallback(id, episode, map), map);
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (l != null) {
                                l.onUnlockDialogAction("cancel", map);
                            }
                            if (id == flowId) {
                                endFlow(IDJXDramaUnlockListener.UnlockErrorStatus.UNLOCK_CANCELLED, map);
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            flowStarted = true;
            unlockListener.unlockFlowStart(DramaStore.copy(drama, episode), unlockCallback(id, episode, map), map);
        }
    }

    private IDJXDramaUnlockListener.UnlockCallback unlockCallback(final int id, final int episode, final Map<String, Object> map) {
        return new IDJXDramaUnlockListener.UnlockCallback() {
            @Override
            public void onConfirm(final DJXDramaUnlockInfo info) {
                DJXSdk.post(new Runnable() {
                    @Override
                    public void run() {
                        onUnlockConfirmed(id, episode, info, map);
                    }
                });
            }
        };
    }

    private void onUnlockConfirmed(final int id, final int episode, DJXDramaUnlockInfo info, final Map<String, Object> map) {
        if (id != flowId || drama == null) {
            return;
        }
        if (info == null || info.isCancelUnlock()) {
            endFlow(IDJXDramaUnlockListener.UnlockErrorStatus.UNLOCK_CANCELLED, map);
            return;
        }
        final int count = Math.max(1, info.getLockSet());
        DJXDramaDetailConfig c = config();
        IDJXDramaUnlockListener unlockListener = c == null ? null : c.getUnlockListener();
        if (unlockListener == null) {
            return;
        }
        if (info.getMethod() == DJXDramaUnlockMethod.METHOD_AD) {
            unlockListener.showCustomAd(DramaStore.copy(drama, episode), new IDJXDramaUnlockListener.CustomAdCallback() {
                @Override
                public void onShow(String ecpm) {
                    DJXSdk.log("unlock ad showing, ecpm=" + ecpm);
                }

                @Override
                public void onRewardVerify(final DJXRewardAdResult result) {
                    DJXSdk.post(new Runnable() {
                        @Override
                        public void run() {
                            if (id != flowId || drama == null) {
                                return;
                            }
                            if (result != null && result.isVerify()) {
                                List<Integer> done = unlock(episode, count);
                                map.put("unlocked", done);
                                endFlow(null, map);
                                if (currentEpisode > 0 && playingEpisode == 0 && !isLocked(currentEpisode)) {
                                    play(currentEpisode);
                                }
                            } else {
                                endFlow(IDJXDramaUnlockListener.UnlockErrorStatus.REWARD_NOT_VERIFIED, map);
                            }
                        }
                    });
                }
            });
        } else {
            endFlow(IDJXDramaUnlockListener.UnlockErrorStatus.UNLOCK_CANCELLED, map);
        }
    }

    /** Unlocks the next {@code count} locked episodes from {@code from}; answers the ones unlocked. */
    private List<Integer> unlock(int from, int count) {
        List<Integer> done = new ArrayList<>();
        for (int e = from; e <= drama.total && done.size() < count; e++) {
            if (isLocked(e)) {
                done.add(e);
            }
        }
        unlocked.addAll(done);
        if (getContext() != null) {
            DramaStore.addUnlocked(getContext(), drama.id, done);
        }
        if (pager != null && pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
        return done;
    }

    private void endFlow(IDJXDramaUnlockListener.UnlockErrorStatus status, Map<String, Object> map) {
        if (flowEpisode == 0) {
            return;
        }
        dismissFlowDialog();
        int episode = flowEpisode;
        boolean started = flowStarted;
        flowEpisode = 0;
        flowStarted = false;
        flowId++;
        DJXDramaDetailConfig c = config();
        IDJXDramaUnlockListener unlockListener = c == null ? null : c.getUnlockListener();
        if (started && unlockListener != null && drama != null) {
            unlockListener.unlockFlowEnd(DramaStore.copy(drama, episode), status, map);
        }
    }

    private void dismissFlowDialog() {
        if (flowDialog != null) {
            if (flowDialog.isShowing()) {
                flowDialog.dismiss();
            }
            flowDialog = null;
        }
    }

    private void refreshPage(int episode) {
        if (pager != null && pager.getAdapter() != null) {
            pager.getAdapter().notifyItemChanged(episode - 1);
        }
    }

    private void putFrom(Map<String, Object> map) {
        DJXWidgetDramaDetailParams p = params();
        if (p != null) {
            map.put("from", p.getFrom() == null ? null : p.getFrom().name());
            map.put("from_gid", p.getFromGid());
        }
    }

    private Map<String, Object> episodeMap(int episode) {
        Map<String, Object> map = new HashMap<>();
        map.put("drama_id", drama.id);
        map.put("title", drama.title);
        map.put("index", episode);
        map.put("total", drama.total);
        map.put("status", drama.status);
        map.put("cover_image", drama.coverImage);
        map.put("desc", drama.desc);
        map.put("type", drama.type);
        map.put("is_locked", isLocked(episode));
        putFrom(map);
        return map;
    }

    @Override
    public void setCurrentPage(int page) {
        setCurrentDramaIndex(page + 1);
    }

    @Override
    public void setCurrentDramaIndex(int index) {
        if (pager == null || drama == null || pager.getAdapter() == null) {
            pendingEpisode = index;
            return;
        }
        final int episode = clamp(index);
        if (swipeDepth > 0) {
            // the pager is still delivering a swipe: move once it is done
            movePending = true;
            pager.post(new Runnable() {
                @Override
                public void run() {
                    movePending = false;
                    if (pager != null) {
                        movePager(episode);
                    }
                }
            });
            return;
        }
        movePager(episode);
    }

    @Override
    public int getCurrentDramaIndex() {
        if (currentEpisode > 0) {
            return currentEpisode;
        }
        if (pendingEpisode > 0) {
            return pendingEpisode;
        }
        DJXWidgetDramaDetailParams p = params();
        return p == null ? 1 : Math.max(1, p.getIndex());
    }

    private final class EpisodeAdapter extends RecyclerView.Adapter<EpisodeHolder> {
        @NonNull
        @Override
        public EpisodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EpisodeHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull EpisodeHolder holder, int position) {
            int episode = position + 1;
            boolean locked = isLocked(episode);
            holder.center.setText(drama.title + "\n第" + episode + "集");
            holder.lock.setText("第" + episode + "集 · 未解锁");
            holder.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
            DJXDramaDetailConfig c = config();
            holder.info.setText(drama.title + " · 第" + episode + "集 / 共" + drama.total + "集");
            holder.info.setVisibility(c != null && c.isHideBottomInfo() ? View.GONE : View.VISIBLE);
            holder.custom.removeAllViews();
            IDJXDramaListener l = listener();
            if (l != null) {
                View custom = l.createCustomView(holder.custom, episodeMap(episode));
                if (custom != null && custom.getParent() == null) {
                    holder.custom.addView(custom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        @Override
        public int getItemCount() {
            return drama == null ? 0 : Math.max(1, drama.total);
        }
    }

    private static final class EpisodeHolder extends RecyclerView.ViewHolder {
        final TextView center;
        final TextView lock;
        final TextView info;
        final LinearLayout custom;

        EpisodeHolder(Context context) {
            super(new FrameLayout(context));
            FrameLayout page = (FrameLayout) itemView;
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            center = text(context, "", 22, true);
            center.setGravity(Gravity.CENTER);
            page.addView(center, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            lock = text(context, "", 16, true);
            lock.setGravity(Gravity.CENTER);
            lock.setBackgroundColor(0xCC000000);
            page.addView(lock, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout bottom = new LinearLayout(context);
            bottom.setOrientation(LinearLayout.VERTICAL);
            int pad = dp(context, 12);
            bottom.setPadding(pad, pad, pad, pad);
            info = text(context, "", 14, false);
            bottom.addView(info);
            custom = new LinearLayout(context);
            custom.setOrientation(LinearLayout.VERTICAL);
            bottom.addView(custom);
            page.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }
}
