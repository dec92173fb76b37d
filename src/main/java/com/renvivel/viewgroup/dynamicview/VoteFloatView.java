/*
 * A floating vote card. loadAd attaches it to the container given by bindContainer and builds a
 * horizontal list of VoteAdapter cards from the ad's vote info. It then sets up the close icon and
 * the title bar, calls the inherited playImageIn and tells the event listener the card is shown.
 * Before a vote the cards use style 3 or 5; a tap switches them to result style 4 or 6, recomputes
 * the percentages and sends the chosen item's report URL. fullScreen2 picks between each pair, so
 * setFullSreen must come before setData. Touches pass through gestureDetector3, whose onDown sets
 * clickability from interceptTouch.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltenix.R;
import com.teltenix.model.VASTFloatAd;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.common.util.EcpmUtils;
import app.common.util.ViewUtils;
import sdk.base.net.http.RequestClient;
import sdk.base.widget.scheme.CornerScheme;
import sdk.ad.model.VoteInfo;
import sdk.ad.model.VoteItem;
import sdk.ad.request.http.RequestBuilder;
import com.renvivel.netlib.base.RequestCallback;

import java.util.List;

public class VoteFloatView extends FlipFramelayout {

    private CornerScheme.CornerSchemeEventListener eventListener3;

    private VoteAdapter adapter ;
    private RecyclerView listView;
    private ImageView closeIcon3;

    private TextView logBar;

    private ViewGroup parentGroup;
    private MarginLayoutParams parentParams;

    /**
     * Set true by showCorner and loadAd and false by hideCorner; isCornerShown reports it.
     */
    private boolean shown = false;

    public GestureDetector gestureDetector3 = new GestureDetector(this);


    /**
     * When true, onTouch sends events to gestureDetector3 and onDown makes the view non-clickable.
     * When false, touches go to the normal onTouchEvent and the view is made clickable.
     */
    private boolean interceptTouch;
    private boolean fullScreen2 = false;


    public VoteFloatView(@NonNull Context context) {
        super(context);
        this.setOnTouchListener(this);
        initView(context);
    }

    public VoteFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
        initView(context);
    }

    public VoteFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setOnTouchListener(this);
        initView(context);
    }


    private void initView(Context context) {

    }

    @Override
    public VoteFloatView getSchemeView() {
        return this;
    }

    @Override
    public void showContent() {

    }

    @Override
    public void hideContent() {

    }

    @Override
    public CornerScheme createAnimation(Animation in, Animation out) {
        return null;
    }

    @Override
    public void showCorner(boolean animated) {
        //显示自己
        ViewUtils.removeView(parentGroup,this);
        // Removing before this add lets showCorner run while the view is already attached without
        // adding it a second time, and it is added back with the saved margin params.
        ViewUtils.addView(parentGroup,this,parentParams);
        shown = true;
        if(animated){
            hideContent();
            playImageIn();
        }
    }

    @Override
    public void hideCorner(boolean animated) {
        // The view is detached at once whatever animated is, and no listener callback fires here.
        ViewUtils.removeView(parentGroup,this);
        shown = false;
    }

    @Override
    public boolean isCornerShown() {
        return shown;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before normal dispatch. Returning true claims the whole
        // gesture for this view even when no child consumed it.
        gestureDetector3.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public CornerSchemeView bindContainer(ViewGroup parentGroup, MarginLayoutParams parentParams) {
        // Must be called before setData or showCorner, since both attach this view to parentGroup
        // with these params.
        this.parentGroup = parentGroup;
        this.parentParams = parentParams;
        return this;
    }

    @Override
    public void setData(Object data) {
        // data must be a VASTFloatAd; any other type fails the cast.
        loadAd((VASTFloatAd)data);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if(interceptTouch){
            this.setClickable(false);
        }else{
            this.setClickable(true);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(interceptTouch){
            return gestureDetector3.onTouchEvent(event);
        }else{
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void setEventListener(CornerScheme.CornerSchemeEventListener eventListener){
        this.eventListener3 = eventListener;
    }

    /**
     * Set this before setData. The adapter style is chosen when the adapter is built, and
     * updateAdapter reads the flag again after a vote.
     */
    public void setFullSreen(boolean fullsreen){
         this.fullScreen2 =fullsreen;
    }

    @Override
    public void loadAd(VASTFloatAd vastAd) {
        ViewUtils.removeView(parentGroup,this);
        ViewUtils.addView(parentGroup,this,parentParams);
        VoteInfo vinfo = vastAd.getVoteMessage();
        // Dropping the old adapter lets buildAdapter build a new one from this ad's vote info.
        adapter = null;
        buildAdapter(vinfo);
        listView = findViewById(R.id.listview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Cards scroll horizontally, unlike the vertical list in VoteSchemeView.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(linearLayoutManager);
        listView.setAdapter(adapter);
        shown = true;
        closeIcon3 = findViewById(R.id.closeAdIcon);
        // The close icon only notifies the listener; removing the view is left to whoever handles
        // onClosed.
        closeIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                if(eventListener3 != null){
                    eventListener3.onClosed();
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // Only a close value of exactly 1 shows the icon; 0 or any other value hides it.
        if(vastAd.getClose() == 1){
            closeIcon3.setVisibility(View.VISIBLE);
        }else{
            closeIcon3.setVisibility(View.GONE);
        }

        // The title bar is filled only when the vote has a title; with no title, its text and
        // background stay as inflated. Its shape background takes the vote's colour at alpha 204
        // out of 255.
        if(!TextUtils.isEmpty(vinfo.getTitle())){
            logBar = findViewById(R.id.logbar);
            logBar.setText(vinfo.getTitle());
            GradientDrawable bottomBg = (GradientDrawable)(logBar.getBackground());
            if(bottomBg != null){
                bottomBg.setColor(EcpmUtils.parseColor(vinfo.getBgColor()));
                bottomBg.setAlpha(204);
            }
        }

        imageContainer = playerViewParent = findViewById(R.id.mainBg);

        playImageIn();

        // onShown fires at the end of every loadAd, whether or not the view was already shown.
        if(eventListener3 != null){
            eventListener3.onShown();
        }
    }

    private void buildAdapter(final VoteInfo info){
        final List<VoteItem> list = info.getVoteItems();
        if(adapter == null){
            // When already voted, the result style is 4 or 6 and no click listener is attached, so
            // taps on the cards do nothing.
            if(info.isVoted()){
                //已经投票了
                if(fullScreen2){
                    adapter = new VoteAdapter(list,getContext(),4);
                }else{
                    adapter = new VoteAdapter(list,getContext(),6);
                }
            }else{
                //未投票
                if(fullScreen2){
                    adapter = new VoteAdapter(list,getContext(),3);
                }else{
                    adapter = new VoteAdapter(list,getContext(),5);
                }
                // The listener checks isVoted again on each tap, so once updateAdapter marks the
                // info voted, later taps on this adapter are ignored.
                adapter.setClickListener(new VoteAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(VoteItem item) {
                        if(!info.isVoted()){
                            updateAdapter(info,item,list);
                        }
                    }
                });
            }
        }
    }

    /**
     * Marks the info voted, recomputes percentages over the whole list and swaps in a result-style
     * adapter on the same list. The tapped item is not marked checked here, and the new adapter
     * gets no click listener. When the item has a report URL, a type 1 request is sent to it, and
     * its callbacks are empty, so the outcome is ignored.
     */
    private void updateAdapter(VoteInfo info, VoteItem item,List<VoteItem> list){
        if(info != null){
            info.setVoted(true);
        }
        VoteItem.calculatePercent(list);
        if(fullScreen2){
            adapter = new VoteAdapter(list,getContext(),4);
        }else{
            adapter = new VoteAdapter(list,getContext(),6);
        }

        listView.setAdapter(adapter);
        if(!TextUtils.isEmpty(item.getReportUrl())){
            //点击云控结果上报
            RequestClient.request(new RequestBuilder().setType(1).setUrl(item.getReportUrl()).build(getContext()), new RequestCallback() {
                @Override
                public void onResponseInfo(Object responseInfo) {

                }

                @Override
                public void onSuccess(@NonNull Object data) {

                }

                @Override
                public void onFailed(int errorCode, int curCode, @Nullable String message, @Nullable Throwable throwable, String url) {

                }
            });
        }

    }
}
