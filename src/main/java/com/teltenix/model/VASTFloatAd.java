/*
 * Extends the base ad model with the placement, timing, interaction and content settings of a
 * floating ad shown over the player. Callers fill it through setters and the UI reads it back,
 * while some getters derive values, such as the corner placement from playerUse. Menu clicks go
 * through onMenuItemClicked, which forwards each click to the ad option message and, on the second
 * click, appends that message to the bubble list through addBubbleEntry, which creates the list
 * lazily. Close and view tracking URLs come from the inherited getTrackingUrls with the keys
 * "close" and "view".
 */
package com.teltenix.model;

import android.text.TextUtils;

import com.teltenix.ads.api.CornerType;

import adcore.common.widget.bean.MECommerce;
import adcore.common.widget.bean.NetworkUtil;
import ad.vast.model.AdItem;
import adcore.vast.model.AdOptionMessage;
import adcore.vast.model.AiFollow;
import adcore.vast.model.Caption;
import adcore.vast.model.EncodedStrings;
import adcore.vast.model.InnerFeed;
import adcore.vast.model.MultiChoose;
import adcore.vast.model.VoteMessage;

import java.util.ArrayList;
import java.util.List;

public class VASTFloatAd extends VASTAd {

    /**
     * Public flags that callers read and write directly. Nothing in this class sets them, and they
     * appear only in toString.
     */
    public boolean landPageClicked;
    public boolean autoOpen;
    public boolean hasReportClick;
    private int rolltime;
    private int close;
    /**
     * Each edge starts at -1 and keeps that value until its setter replaces it. The setters accept
     * any float.
     */
    private float left = -1;
    private float right = -1;
    private float bottom = -1;
    private float top = -1;
    private AiFollow aiFollow;
    private MqtData mqtData;
    private boolean isWaitRollDuration;

    private List<MultiChoose> multiChooses;
    private AdItem entry;

    /**
     * Stays null until the first addBubbleEntry call, so getBubbleEntryList returns null for an ad
     * with no bubble entries.
     */
    public List<NetworkUtil> bubbleEntryList;

    private int playerUse;
    /**
     * 浮贴广告菜单点击次数
     */
    private int menuItemTotal = 0;
    private AdOptionMessage adOptionMessage;
    private MECommerce mECommerce;
    private int delayRandTime;
    private VoteMessage voteMessage;
    /**
     * isFixed reads this value inversely: the default 0 makes isFixed true, and only 1 makes it
     * false.
     */
    private int fixed;
    private int adStyle;
    private boolean interact = false;

    /**
     * 浮贴广告加入方式
     */
    private int joinMethod = 3;
    /**
     * 背景色
     */
    private int backgroundColor = 0xFF;
    private EncodedStrings innerVideo;

    private Caption caption;

    private InnerFeed innerFeed;

    private boolean hasRender;


    public void setAdOptionMessage(AdOptionMessage adOptionMessage) {
        this.adOptionMessage = adOptionMessage;
    }

    public void setAiFollow(AiFollow aiFollow) {
        this.aiFollow = aiFollow;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public void setCaption(Caption caption) {
        this.caption = caption;
    }

    public void setDelayRandTime(int delayRandTime) {
        this.delayRandTime = delayRandTime;
    }

    public void setMECommerce(MECommerce mECommerce) {
        this.mECommerce = mECommerce;
    }

    public void setEntry(AdItem entry) {
        this.entry = entry;
    }

    public void setFixed(int fixed) {
        this.fixed = fixed;
    }

    public void setHasRender(boolean hasRender) {
        this.hasRender = hasRender;
    }

    public void setInnerFeed(InnerFeed innerFeed) {
        this.innerFeed = innerFeed;
    }

    public void setInnerVideo(EncodedStrings innerVideo) {
        this.innerVideo = innerVideo;
    }

    public void setInteract(String interact) {
        // Only the exact string "12" gives true. Null, empty or any other value, including " 12",
        // gives false. The emptiness check runs first, so equals is never called on null.
        if (!TextUtils.isEmpty(interact) && interact.equals("12")) {
            this.interact = true;
        } else {
            this.interact = false;
        }
    }

    public void setJoinMethod(int joinMethod) {
        this.joinMethod = joinMethod;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setMqtData(MqtData mqtData) {
        this.mqtData = mqtData;
    }

    public void setPlayerUse(int playerUse) {
        this.playerUse = playerUse;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setRolltime(int rolltime) {
        this.rolltime = rolltime;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setVoteMessage(VoteMessage voteMessage) {
        this.voteMessage = voteMessage;
    }

    public void setWaitRollDuration(boolean waitRollDuration) {
        isWaitRollDuration = waitRollDuration;
    }


    @Override
    public List<String> getCloseTrackings() {
        // Passes a null ctype to the single-argument override, which looks up the "close" tracking
        // list.
        return getCloseTrackings(null);
    }

    public void addBubbleEntry(NetworkUtil bubbleNode) {
        // Creates the list on first use. Duplicate and null nodes are appended as given.
        if (bubbleEntryList == null) {
            bubbleEntryList = new ArrayList<NetworkUtil>();
        }
        bubbleEntryList.add(bubbleNode);
    }

    @Override
    public List<String> getCloseTrackings(String ctype) {
        return getTrackingUrls(ctype, "close");
    }

    public void addMultiChoose(MultiChoose multiChoose) {
        // Uses the same lazy creation as addBubbleEntry, so getMultiChooses returns null until the
        // first add.
        if (multiChooses == null)
            multiChooses = new ArrayList<MultiChoose>();
        multiChooses.add(multiChoose);
    }

    /**
     * 点击次数达到2次时，将广告选项消息加入气泡入口列表
     */
    public void onMenuItemClicked(String url) {
        if (adOptionMessage != null) {
            adOptionMessage.onItemClicked(url);
        }
        // The counter advances even when no option message is set. If two clicks happen before
        // setAdOptionMessage, the bubble entry is never added afterwards.
        menuItemTotal++;
        // Tests for equality, not "at least two", so the entry is added once. Click 2 adds it,
        // while click 1 and click 3 onward add nothing.
        if (menuItemTotal == 2 && adOptionMessage != null) {
            //要把adOptionMessage放到bubbleEntryList中
            addBubbleEntry(adOptionMessage.toBubbleEntry());
        }
    }

    // playerUse为1放在播放器右下角，为2放在左下角
    public CornerType getCornerType() {

        // Any value other than 1 or 2, including the default 0, falls back to COMMON. isPlayerUse
        // is therefore true only for the two fixed corners.
        if (playerUse == 1) {
            return CornerType.FIX_RIGHT_BOTTOM;
        } else if (playerUse == 2) {
            return CornerType.FIX_LEFT_BOTTOM;
        } else {
            return CornerType.COMMON;
        }
    }

    public AdOptionMessage getAdOptionMessage() {
        return adOptionMessage;
    }

    public AiFollow getAiFollow() {
        return aiFollow;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getBottom() {
        return bottom;
    }

    public List<NetworkUtil> getBubbleEntryList() {
        return bubbleEntryList;
    }

    public Caption getCaption() {
        return caption;
    }

    public int getDelayRandTime() {
        return delayRandTime;
    }

    public MECommerce getMECommerce() {
        return mECommerce;
    }

    public AdItem getEntry() {
        return entry;
    }

    public InnerFeed getInnerFeed() {
        return innerFeed;
    }

    public EncodedStrings getInnerVideo() {
        return innerVideo;
    }

    public boolean isInteract() {
        return interact;
    }

    public int getJoinMethod() {
        return joinMethod;
    }

    public float getLeft() {
        return left;
    }

    public boolean isPlayerUse() {
        return getCornerType() != CornerType.COMMON;
    }

    public boolean isFixed() {
        // The test is inverted. With fixed 0 (the default) or 2 this returns true, and with fixed
        // 1 it returns false.
        return fixed != 1;
    }

    public MqtData getMqtData() {
        return mqtData;
    }

    public List<MultiChoose> getMultiChooses() {
        return multiChooses;
    }

    public float getRight() {
        return right;
    }

    public int getRolltime() {
        return rolltime;
    }

    public float getTop() {
        return top;
    }

    public boolean isHasRender() {
        return hasRender;
    }

    public boolean isWaitRollDuration() {
        return isWaitRollDuration;
    }

    /**
     * close and adStyle are stored in this class's own fields. The getter and the setter must both
     * stay overridden so that the value set here is the one read back.
     */
    @Override
    public void setClose(int close) {
        this.close = close;
    }

    @Override
    public int getClose() {
        return close;
    }

    @Override
    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    @Override
    public int getAdStyle() {
        return adStyle;
    }

    @Override
    public String toString() {
        // Some fields appear under other labels, such as landPageHasClicked, mVoteMessage and
        // mBgColor. Searching logs needs these labels, not the field names.
        return "VASTFloatAd{" +
                "hasRender=" + hasRender +
                ", rolltime=" + rolltime +
                ", close=" + close +
                ", left=" + left +
                ", right=" + right +
                ", bottom=" + bottom +
                ", top=" + top +
                ", aiFollow=" + aiFollow +
                ", mqtData=" + mqtData +
                ", isWaitRollDuration=" + isWaitRollDuration +
                ", landPageHasClicked=" + landPageClicked +
                ", autoOpen=" + autoOpen +
                ", hasReportClick=" + hasReportClick +
                ", multiChooses=" + multiChooses +
                ", entry=" + entry +
                ", bubbleEntryListentry=" + bubbleEntryList +
                ", playerUse=" + playerUse +
                ", menuItemTotal=" + menuItemTotal +
                ", adOptionMessage=" + adOptionMessage +
                ", mECommerce=" + mECommerce +
                ", delayRandTime=" + delayRandTime +
                ", mVoteMessage=" + voteMessage +
                ", fixed=" + fixed +
                ", adStyle=" + adStyle +
                ", interact=" + interact +
                ", joinMethod=" + joinMethod +
                ", mBgColor=" + backgroundColor +
                ", innerVideo=" + innerVideo +
                ", caption=" + caption +
                ", innerFeed=" + innerFeed +
                '}';
    }

    /**
     * Passes a null ctype to the single-argument form, which looks up the "view" tracking list.
     */
    public List<String> getViewUrls() {
        return getViewUrls(null);
    }

    public List<String> getViewUrls(String ctype) {
        return getTrackingUrls(ctype, "view");
    }

    public VoteMessage getVoteMessage() {
        return voteMessage;
    }

}
