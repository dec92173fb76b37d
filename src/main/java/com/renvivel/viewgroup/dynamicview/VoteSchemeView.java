/*
 * A side vote panel. bindAdData takes a Companion whose first AdItem carries vote info and
 * attaches the panel to the container from bindContainer. It shows a vertical VoteAdapter list
 * with a title, banner and logo, plays the show animation and reports a show through
 * SchemeAdTracker. Tapping an option before voting marks the info voted, checks the tapped item,
 * switches the list to result style 2 and reports the vote. Tapping the banner hides the panel,
 * reports a click and calls onSchemeClick(0). hideCorner with recycle plays the hide animation
 * first and reports the close when it ends.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltenix.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import sdk.base.image.ImageLoader;
import sdk.base.image.ImageOptions;
import app.common.util.ThreadUtils2;
import app.common.util.ViewUtils;
import sdk.base.widget.scheme.CornerScheme;
import sdk.ad.report.scheme.SchemeAdTracker;
import sdk.ad.model.AdItem;
import sdk.ad.model.Companion;
import sdk.ad.model.VoteInfo;
import sdk.ad.model.VoteItem;

import java.util.List;

/**
 * 侧投票的容器
 */
public class VoteSchemeView extends RelativeLayout implements CornerSchemeView{

    //是否显示了
    private boolean shown = false;
    //数据
    private Companion adData;

    private CornerScheme.CornerSchemeEventListener eventListener;

    //上报相关的
    private SchemeAdTracker presenter;

    /**
     * Set by bindContainer; showCorner and hideCorner add and remove this view in parentGroup with
     * these params. Show and hide animations come from createAnimation, and without them both
     * happen with no animation.
     */
    private ViewGroup parentGroup;
    private MarginLayoutParams parentParams;

    //显示动画
    private Animation showAnimation;
    //消失动画
    private Animation hideAnimation;

    private RecyclerView listView;

    private VoteAdapter adapter;

    public VoteSchemeView(Context context) {
        super(context);
        presenter = new SchemeAdTracker(getContext());
    }

    public VoteSchemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new SchemeAdTracker(getContext());
    }

    public VoteSchemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        presenter = new SchemeAdTracker(getContext());
    }

    @Override
    public View getSchemeView() {
        return null;
    }

    @Override
    public void hideCorner(boolean recycle) {
        // shown is cleared at once, even while the hide animation is still running.
        shown = false;
        // With recycle and a hide animation, removal waits for the animation to end. Then
        // hideCorner(false) detaches the view, the first ad item's close is reported and onClosed
        // fires. In any other case the view is removed right away with no report or callback.
        if(recycle){
            if(hideAnimation != null){
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideCorner(false);
                        presenter.reportClose((AdItem) adData.getAdItems().get(0));
                        if(eventListener != null){
                            eventListener.onClosed();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                startAnimation(hideAnimation);
                return;
            }
        }
        //隐藏
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtils.removeView(parentGroup,VoteSchemeView.this);
            }
        });
    }

    @Override
    public boolean isCornerShown() {
        return shown;
    }

    /**
     * Unlike VoteFloatView, this adds without removing first, so callers check isCornerShown
     * before calling it, as bindAdData does.
     */
    @Override
    public void showCorner(boolean animated) {
        //显示自己
        ViewUtils.addView(parentGroup,this,parentParams);
        shown = true;
        //添加动画
        if(animated){
            if(showAnimation != null){
              startAnimation(showAnimation);
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public CornerScheme createAnimation(Animation in, Animation out) {
        // Both animations are stored for later show and hide, and this view is returned as the
        // CornerScheme so calls can be chained.
        showAnimation = in;
        hideAnimation = out;
        return this;
    }

    @Override
    public void setEventListener(CornerScheme.CornerSchemeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public CornerSchemeView bindContainer(ViewGroup parentGroup, MarginLayoutParams params) {
        this.parentGroup = parentGroup;
        this.parentParams = params;
        return this;
    }

    @Override
    @NonNull
    public void setData(Object data) {
        // data must be a Companion; anything else fails the cast.
        bindAdData((Companion)data);
    }

    @NonNull
    public void bindAdData(Companion companion) {
        // The guard walks from the companion to the first ad item's list of vote items. If any
        // link is null or there are no ad items, nothing is shown, stored or reported.
        if(companion != null
                && companion.getAdItems() != null
                && companion.getAdItems().size() > 0
                && companion.getAdItems().get(0) != null
                && ((AdItem) companion.getAdItems().get(0)).getVoteInfo() != null
                && ((AdItem) companion.getAdItems().get(0)).getVoteInfo().getVoteItems() != null){
            adData = companion;
            AdItem item = (AdItem) adData.getAdItems().get(0);
            VoteInfo voteInfo = item.getVoteInfo();
            // Attaches only when not already shown, so binding again does not add the view twice.
            if(!isCornerShown()){
                showCorner(false);
            }
            // The adapter is rebuilt on every bind, so a vote already stored in the info shows the
            // result style straight away.
            buildAdapter(voteInfo);
            listView = findViewById(R.id.listview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(linearLayoutManager);
            listView.setAdapter(adapter);
            TextView headView = findViewById(R.id.headview);
            if(headView != null && !TextUtils.isEmpty(voteInfo.getTitle())){
                headView.setText(voteInfo.getTitle());
            }
            ImageView adBanner = findViewById(R.id.adbanner);
            if(adBanner != null && !TextUtils.isEmpty(voteInfo.getBannerUrl())){
                ImageOptions options =ImageOptions.newBuilder(voteInfo.getBannerUrl(), ImageOptions.DEFAULT_OPTIONS).setPlaceholder(0).build();
                ImageLoader.load(adBanner, Uri.parse(voteInfo.getBannerUrl()),options,null);
            }
            // The banner click listener is set even when there is no banner URL, so a banner view
            // with no image still triggers bindFirstAd.
            if(adBanner != null) adBanner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    bindFirstAd();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
            ImageView logPic = findViewById(R.id.logPic);
            if(logPic != null && !TextUtils.isEmpty(voteInfo.getLogoUrl())){
                ImageOptions options = ImageOptions.newBuilder(voteInfo.getLogoUrl(), ImageOptions.DEFAULT_OPTIONS).setPlaceholder(0).setCircleCrop(true).build();
                ImageLoader.load(logPic,Uri.parse(voteInfo.getLogoUrl()),options,null);
            }
            // The show animation plays on every bind, even when showCorner(false) has just
            // attached the view without one.
            if(showAnimation != null){
                //开始动画
                startAnimation(showAnimation);
            }
            //上报
            presenter.reportShow((AdItem) adData.getAdItems().get(0));
        }

    }

    /**
     * Style 2 is used once voted. Otherwise style 0 or 1 depends only on whether the first item
     * has an icon URL, so every row follows the first; an empty list uses style 0.
     */
    private void buildAdapter(final VoteInfo info){
        final List<VoteItem> list = info.getVoteItems();
        if(info.isVoted()){
            //已经投票了
            adapter = new VoteAdapter(list,getContext(),2);
        }else{
            //未投票
            if(list.isEmpty() || TextUtils.isEmpty((list.get(0).getIconUrl()))){
                adapter = new VoteAdapter(list,getContext(),0);
            }else{
                adapter = new VoteAdapter(list,getContext(),1);
            }
        }
        // A listener is attached in every style, but style 2 is built only when the info is
        // already voted, where the isVoted check makes taps do nothing.
        adapter.setClickListener(new VoteAdapter.ItemClickListener() {
            @Override
            public void onItemClick(VoteItem item) {
                if(!info.isVoted()){
                    refreshAdapterFromClick(info,item,list);
                }
            }
        });
    }

    /**
     * Percentages are recomputed and the tapped item is checked before the new adapter is built,
     * so getDataViewType gives that item the type 1 result layout. The new adapter has no click
     * listener, so later taps are ignored.
     */
    private void refreshAdapterFromClick(VoteInfo info, VoteItem item,List<VoteItem> list){
        //点击后刷新适配器
        info.setVoted(true);
        VoteItem.calculatePercent(list);
        item.setChecked(true);
        adapter = new VoteAdapter(list,getContext(),2);
        listView.setAdapter(adapter);
        //上报
        presenter.reportVote(item);
    }

    /**
     * The panel is detached without animation, then the click is reported and the listener gets
     * onSchemeClick(0).
     */
    private void bindFirstAd(){
        //隐藏自己
        hideCorner(false);
        //上报
        presenter.reportClick((AdItem) adData.getAdItems().get(0));
        if(eventListener != null){
            eventListener.onSchemeClick(0);
        }
    }

}
