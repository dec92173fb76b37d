/*
 * Decides on each playback tick which scripted ad item to act on, and reports each decision to an
 * AdEventHandler as a numbered event. onTick passes the millisecond position to pickNextAd, which
 * walks the playlist once and branches on each item's kind to mark, preload, suspend, re-arm or
 * return items. A returned item is posted as event 1. Items carry their own played, preloading and
 * hung flags, so repeated ticks rely on those flags not to fire twice. After release the listener
 * is null and ticks post nothing.
 */
package app.ad;

import android.os.Build;

import com.renvivel.mgutil.SourceKitLogger;
import com.teltenix.ads.api.render.player.PlayerAd;
import com.teltenix.model.VASTAd;

import app.insert.AdSwitch;
import app.insert.model.AdItem;
import app.playlist.AdPlaylist;

import java.util.List;

public class AdScheduler {
    /**
     * Null after release; every path that posts an event checks it first.
     */
    private AdEventHandler listener;
    /**
     * Zero means not yet computed; getThreshold fills it once.
     */
    private int cachedThreshold = 0;

    public AdScheduler(AdEventHandler listener) {
        this.listener = listener;
    }

    /**
     * Returns the VAST dao time, cut to the time left before the item's start when the start falls
     * inside that window. For example, dao 10, start 30 and position 25 give 5, position 35 leaves
     * 10, and a null ad gives 0.
     */
    public static int computeAdOffset(VASTAd vastAd, AdItem adItem, long curPosition) {
        if (vastAd == null) {
            return 0;
        }
        int daoPeriod = vastAd.getDaoTime();
        float delta = (float) adItem.getStartTime() - (float) curPosition;
        if (daoPeriod > 0 && delta >= 0f && delta < (float) daoPeriod) {
            daoPeriod = (int) delta;
        }
        return daoPeriod;
    }

    /**
     * True only for a PlayerAd whose buffer progress, scaled by 100/1000 (500 becomes 50), is
     * below the given percent.
     */
    private boolean isPlayerBehind(int threshold) {
        return listener.getAd() instanceof PlayerAd
                && (((PlayerAd) listener.getAd()).getBufferProgress() * 100 / 1000 < threshold);
    }

    /**
     * Needs the 15-second pre-start window plus the item's own focus interval check with 5000.
     */
    private boolean isFocusReady(long curSeconds, AdItem adItem) {
        int tendency = 15;
        return isInFocusWindow(curSeconds, adItem, tendency)
                && adItem.checkFocusInterval(5000);
    }

    /**
     * False while the buffer lags or after the item has played. Otherwise true from start minus
     * tendency up to, but not including, start: start 100 with tendency 15 gives 85 to 99.
     */
    private boolean isInFocusWindow(long curSeconds, AdItem adItem, int tendency) {
        /* 视频buffering时不要预期焦点反悔**/
        if (isPlayerBehind(adItem.getMinBufferPercent())
                || adItem.isPlayed()) {
            return false;
        }
        return curSeconds >= adItem.getStartTime() - tendency
                && curSeconds < adItem.getStartTime();
    }

    /**
     * Pre-start items are type 3 at start time 0, or any type 2; null never is.
     */
    private boolean isPreStart(AdItem adItem) {
        if (adItem != null) {
            if (adItem.getAdType() == 3 && adItem.getStartTime() == 0) {
                return true;
            }
            if (adItem.getAdType() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * SDK 28 and later use 22 seconds, 26 and 27 use 50, and older versions use 70. All are
     * nonzero, so the cache is filled only once.
     */
    private int getThreshold() {
        if (cachedThreshold == 0)
            if (Build.VERSION.SDK_INT >= 28) {
                cachedThreshold = 22;
            } else if (Build.VERSION.SDK_INT >= 26) {
                cachedThreshold = 50;
            } else {
                cachedThreshold = 70;
            }
        return cachedThreshold;
    }

    /**
     * Walks every item in playlist order and returns the first item chosen for display, or null.
     * Kinds 1 and 13 are posted directly as event 1 and the loop goes on, so one tick can post
     * several events before returning.
     */
    private AdItem pickNextAd(long curPosition, AdPlaylist script) {
        if (listener == null) {
            return null;
        }
        // Read once per tick; the same player ad serves matching, video-start checks and the VAST
        // lookup.
        PlayerAd playerAdTheNext = (PlayerAd) listener.getAd();
        List<AdItem> listInner = script.getItems();
        try {
            // Positions arrive in milliseconds, and all window checks below compare whole seconds:
            // 99900 becomes 99.
            long curSeconds = curPosition / 1000;
            for (int i = 0; i < listInner.size(); i++) {
                if ((listInner.get(i).getKind() == 1 || listInner.get(i).getKind() == 13) && playerAdTheNext != null
                        && playerAdTheNext.matchesAd(curSeconds, listInner.get(i))) {
                    listInner.get(i).markPlayed();//为防止不满足条件被重复选中，这里先置上已经播放标识
                    if (listener != null && listInner.get(i) != null) {
                        listener.dispatchEvent(1, listInner.get(i));
                    }
                } else if (listInner.get(i).getKind() == 100) { //待选中的广告
                    // A kind 100 item is returned once inside its focus window. Outside it, the
                    // item may start preloading between 14 seconds and 1 second before start,
                    // signalled as event 2.
                    if (isFocusReady(curSeconds, listInner.get(i))) {
                        listInner.get(i).markPlayed(); //为防止不满足条件被重复选中，这里先置上已经播放标识
                        return listInner.get(i);
                    } else if (needsPreload(listInner.get(i))
                            && curSeconds >= listInner.get(i).getStartTime() - 14f
                            && curSeconds < listInner.get(i).getStartTime() - 1f //提前一秒cancel掉
                            && listInner.get(i).isPreloadEnabled() && !listInner.get(i).isPreloading()
                            && listInner.get(i).canPreload()) {
                        SourceKitLogger.log("devuser", "mid load AD_HEAD_FOCUS0002");
                        // Set before the event so later ticks in the same window skip the preload.
                        listInner.get(i).setPreloading(true);
                        if (listener != null) {
                            listener.dispatchEvent(2);
                        }
                    }
                    // In the last three seconds before start, an item already picked is suspended
                    // once at its start time, unless it is pre-start, waiting on buffer or already
                    // hung.
                    if (!isPreStart(listInner.get(i))
                            && !isPlayerBehind(listInner.get(i).getMinBufferPercent())//视频buffering时不要预期焦点反悔
                            && listInner.get(i).isPlayed()
                            && curSeconds >= listInner.get(i).getStartTime() - 3f
                            && curSeconds < listInner.get(i).getStartTime()
                            && !listInner.get(i).isHung()
                            && listInner.get(i).checkHangInterval(5000)) {
                        // A start of 100.0 seconds becomes 100000 ms.
                        long focusTime = (long) (listInner.get(i).getStartTime() * 1000f);//预期焦点补满到整数
                        suspendAd(listInner.get(i), focusTime);
                    }
                    // Items with more than one play are re-armed once the position passes start
                    // plus one second.
                    if (curSeconds > listInner.get(i).getStartTime() + 1f
                            && listInner.get(i).getPlayCount() > 1
                            && listInner.get(i).isPlayed()) {
                        listInner.get(i).resetPlayed();
                    }
                    // Attempted for every kind 100 item whatever the branches above did; its
                    // result is not used here.
                    tryStartAd(playerAdTheNext != null ? playerAdTheNext.getVastAd(listInner.get(i).getAdType()) : null, listInner.get(i), curSeconds);
                } else if (listInner.get(i).getKind() == 3 && !listInner.get(i).isPlayed()) { //待选中的视频广告
                    listInner.get(i).markPlayed(); //为防止不满足条件被重复选中，这里先置上已经播放标识
                    return listInner.get(i);
                }
                // 必须视频已播放的情况下才可以处理
                else if (listInner.get(i).getKind() == 5) {
                    if (playerAdTheNext != null && playerAdTheNext.isVideoStarted()) {
                        if (curSeconds > listInner.get(i).getStartTime() - 5
                                && curSeconds < listInner.get(i).getStartTime()
                                && !listInner.get(i).isPlayed()) {//提前5秒播放
                            listInner.get(i).markPlayed();
                            return listInner.get(i);
                        } else if ((long) listInner.get(i).getStartTime() == curSeconds
                                || (long) listInner.get(i).getStartTime() == curSeconds - 1
                                || (long) listInner.get(i).getStartTime() == curSeconds + 1
                        ) {
                            // With start 100, an unplayed item is returned at 96 to 99. Once it
                            // has played, positions 99 to 101 post event 4 with the current
                            // second, and 102 onward re-arm it.
                            if (listener != null) {
                                listener.dispatchEvent(4, curSeconds);
                            }
                        } else if (curSeconds > listInner.get(i).getStartTime()
                        ) {
                            listInner.get(i).resetPlayed();
                        }
                    }
                } else if (listInner.get(i).getKind() == 6
                        && curSeconds > listInner.get(i).getStartTime() - getThreshold()
                        && curSeconds < listInner.get(i).getStartTime()
                        && !listInner.get(i).isPlayed()
                        && !listInner.get(i).isLocked()) {
                    // Kind 6 uses the SDK-dependent lead time: start 100 on SDK 28 returns the
                    // item from 79 to 99 unless it is locked.
                    listInner.get(i).markPlayed();
                    return listInner.get(i);
                } else if (listInner.get(i).getKind() == 6
                        && curSeconds > listInner.get(i).getStartTime()
                        && !listInner.get(i).isLocked()
                ) {
                    // After start, an unlocked kind 6 item is re-armed for the next pass.
                    listInner.get(i).resetPlayed();
                }
            }
        } catch (Exception e) {
            // Any exception ends the walk for this tick and yields null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the VAST ad may take over now, or when the item is one to two seconds past start;
     * false without a VAST ad.
     */
    private boolean tryStartAd(VASTAd vastAd, AdItem nextAd, long curSeconds) {
        if (vastAd == null) {
            return false;
        }
        int daoPeriod = vastAd.getDaoTime();
        long adSeconds = (long) nextAd.getStartTime();
        long delta = adSeconds - curSeconds;
        // Acts only while the seconds left before start fit inside the dao time, which is then cut
        // to those remaining seconds.
        if (delta >= 0 && delta <= daoPeriod) {
            if (daoPeriod > 0 && delta >= 0 && delta < daoPeriod) {
                daoPeriod = (int) delta;
            }
            // Example with dao 10 and start 100: at 95 dao becomes 5 and event 3 carries 5. At 99
            // dao becomes 1 and the result is false. At 100 dao becomes 0, so replacement goes
            // ahead but posts no event.
            boolean dynamicReplacement =
                    daoPeriod > 2 || ((curSeconds >= adSeconds && curSeconds < adSeconds + 2));
            if (dynamicReplacement) {
                // The VAST ad must belong to this item, matched by aid.
                if (vastAd.getVastAid() != nextAd.getAid()) {
                    return false;
                }
                // 广告响应未完成
                if (needsPreload(nextAd) && !nextAd.isResponseReady()) {
                    // Preload-type items wait until their response is ready.
                    return false;
                }
                //player没有播放权限
                if (listener == null) {
                    return false;
                }
                if (!((PlayerAd) listener.getAd()).hasPlayPermission()) {
                    return false;
                }
                if(listener != null && daoPeriod > 0){
                    listener.dispatchEvent(3, daoPeriod, nextAd);
                }
                return true;//return it immediately
            }
            return false;
        }
        // Outside the window, positions 1 or 2 seconds after start still report true.
        return delta < 0 && delta >= -2;
    }

    /**
     * Preloading applies only when AdSwitch is on, and only to type 3 items after time 0 or to any
     * type 4 item.
     */
    private boolean needsPreload(AdItem nextAd) {
        return AdSwitch.isEnabled()
                && ((nextAd.getAdType() == 3 && nextAd.getStartTime() > 0)
                || (nextAd.getAdType() == 4));
    }

    /**
     * Detaches the handler; later ticks return without events.
     */
    public void release() {
        listener = null;
    }

    /**
     * Entry point for each playback position; posts event 1 for the item pickNextAd returns.
     */
    public void onTick(long curPosition, AdPlaylist script) {
        AdItem item = pickNextAd(curPosition, script);
        if (item != null && listener != null) {
            listener.dispatchEvent(1, item);
        }
    }

    public void notifyAdMatched(AdPlaylist script, long curPosition) {
        List<AdItem> items = script.getItems();
        for (int i = 0, size = items.size(); i < size; i++) {
            AdItem item = items.get(i);
            // Needs an exact match of start seconds in milliseconds, so 12.5 matches position
            // 12500. Only the first match is posted, as event 7.
            if (item.getKind() == 100 && item.getStartTime() * 1000f == curPosition) {
                if (listener != null) {
                    listener.dispatchEvent(7, item);
                    return;
                }
            }
        }
    }

    /**
     * Marks the item hung so the suspend branch in pickNextAd skips it, then posts event 6 with
     * the time. With no listener nothing changes.
     */
    public void suspendAd(AdItem adItem, long time) {
        if (listener != null) {
            adItem.setHung(true);
            listener.dispatchEvent(6, time);
        }
    }
}
