/*
 * Shows a floating ad overlay that cycles through two or three ad items, each with its own title,
 * description, action text, icon and indicator thumbnail. bindData checks the Companion and adds
 * the view to its container through show. It then sizes the view for the current style, wires the
 * banner, buttons and page listener, builds one indicator per item and selects page 0. Every page
 * change goes through updatePage, which refreshes the texts and icon, moves the full-opacity
 * highlight between indicators and reports each item's first exposure. currentIndex and
 * indicatorItems are shared by updatePage, the like and detail clicks and the indicator taps, so
 * the item list, indicators and index must stay in step. setContainer, and optionally
 * setAnimations, setStyle and setEventListener, must be called before bindData, because bindData
 * shows the view at once and sizes it by style.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.teltenix.R;
import com.teltenix.ViewGroup.convenientbanner.ConvenientBanner;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.common.image.ImageLoader;
import app.common.image.ImageOptions;
import app.util.DensityUtils;
import app.common.util.DeviceUtils2;
import app.common.util.ViewUtils;
import app.common.widget.scheme.CornerScheme;
import app.ad.model.AdItem;
import app.ad.model.Companion;
import app.ad.tracker.scheme.SchemeAdTracker;
import app.scroll.adapter.HolderProvider;
import app.scroll.adapter.ViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播 Scheme 浮层View
 *
 */
public class LoopSchemeView extends RelativeLayout implements CornerSchemeView {

    /** indicator Item包装 **/
    public static final class IndicatorItem {
        /** indicator View **/
        private ImageView imageView;
        /** 是否已曝光 **/
        private boolean exposed;
        /** 是否已点赞 **/
        private boolean liked = false;

        public IndicatorItem() {
        }

        /**
         * These setters return the same item, so creation and setup fit in one expression, as
         * addIndicator does.
         */
        public IndicatorItem withImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public IndicatorItem withExposed(boolean exposed) {
            this.exposed = exposed;
            return this;
        }
    }

    /** 广告上报 **/
    private SchemeAdTracker adReporter;
    /** 事件回调 **/
    private CornerScheme.CornerSchemeEventListener eventListener;
    /** 是否已显示 **/
    private boolean shown = false;
    /** 显示样式 **/
    private CornerSchemeView.Style style = CornerSchemeView.Style.Center;
    /** 容器ViewGroup **/
    private ViewGroup container;
    /** 容器LayoutParams **/
    private ViewGroup.MarginLayoutParams containerParams;
    /** 显示动画 **/
    private Animation showAnimation;
    /** 隐藏动画 **/
    private Animation hideAnimation;
    /** 标题View **/
    private TextView titleView;
    /** 详情View **/
    private TextView detailView;
    /** 内容View **/
    private TextView contentView;
    /** 小图标View **/
    private ImageView smallIconView;

    /** 点赞View **/
    private ImageView likeButton;
    /** banner view **/
    private ConvenientBanner bannerView;
    /** Banner实体。 **/
    private Companion schemeData;
    /** 当前Banner页 **/
    private int currentIndex = 0;
    /** indicator List **/
    private List<IndicatorItem> indicatorItems;

    /**
     * Every constructor ends in initState, so the indicator list and tracker exist whichever
     * inflation path creates the view.
     */
    public LoopSchemeView(Context context) {
        super(context);
        initState();
    }

    public LoopSchemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public LoopSchemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoopSchemeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initState();
    }

    @Override
    public LoopSchemeView getSchemeView() {
        return this;
    }

    private void initState() {
        // The list is created once here and later only cleared, so updatePage and onLikeClicked
        // index the same list object across binds.
        indicatorItems = new ArrayList<>();
        adReporter = new SchemeAdTracker(getContext());
    }

    /**
     * Only Right and Left change the layout; Center keeps the sizes from the layout resource. The
     * banner becomes a square whose side is half the screen height, for example 1920 px gives 960
     * x 960, and the content block takes the same width.
     */
    private void adjustLayoutForStyle(){
        if(style == CornerSchemeView.Style.Right){
            Point point = DeviceUtils2.getScreenSize(getContext());

            int bannerSize = (int) (point.y * 0.5);
            RelativeLayout.LayoutParams bannerParams = (LayoutParams) ((ConvenientBanner)findViewById(R.id.convenientBanner)).getLayoutParams();
            bannerParams.width = bannerSize;
            bannerParams.height = bannerSize;
            RelativeLayout.LayoutParams smallIconWidthParams = (LayoutParams) ((ImageView)findViewById(R.id.small_icon)).getLayoutParams();
            // Lifts the small icon so its top sits 20 dp above the banner's bottom edge; at
            // density 3 that is 960 - 60 = 900 px.
            smallIconWidthParams.topMargin = bannerParams.height - DensityUtils.dpToPx(getContext(),20.0F);
            RelativeLayout.LayoutParams contentParams = (LayoutParams) findViewById(R.id.contentLayout).getLayoutParams();
            contentParams.width = bannerParams.width;
        } else if(style == CornerSchemeView.Style.Left){
            Point point = DeviceUtils2.getScreenSize(getContext());

            int bannerSize = (int) (point.y * 0.5);
            RelativeLayout.LayoutParams bannerParams = (LayoutParams) ((ConvenientBanner)findViewById(R.id.convenientBanner)).getLayoutParams();
            bannerParams.width = bannerSize;
            bannerParams.height = bannerSize;
            RelativeLayout.LayoutParams smallIconWidthParams = (LayoutParams) ((ImageView)findViewById(R.id.small_icon)).getLayoutParams();
            smallIconWidthParams.topMargin = bannerParams.height - DensityUtils.dpToPx(getContext(),20.0F);
            // Left style also sets the icon's left margin by the same banner-minus-20-dp rule, so
            // the icon moves horizontally as well; Right style leaves the left margin as the
            // layout sets it.
            smallIconWidthParams.leftMargin = bannerParams.width - DensityUtils.dpToPx(getContext(),20.0F);
            RelativeLayout.LayoutParams contentParams = (LayoutParams) findViewById(R.id.contentLayout).getLayoutParams();
            contentParams.width = bannerParams.width;
        }
    }

    @Override
    public CornerScheme setAnimations(Animation show, Animation hide) {
        // Only stored here; show and hide use them when called with animated true, and a null one
        // makes that direction run without animation.
        this.showAnimation = show;
        this.hideAnimation = hide;
        return this;
    }

    @Override
    public CornerSchemeView setContainer(ViewGroup container, ViewGroup.MarginLayoutParams containerParams) {
        // Held until show adds this view to them, so both must be set before bindData.
        this.container = container;
        this.containerParams = containerParams;
        return this;
    }

    @Override
    public void show(boolean animated) {
        // Adds this view to the stored container, marks it shown and then starts autoplay; on the
        // first bindData the banner is not bound yet, so that call does nothing and bindData
        // repeats it at the end.
        ViewUtils.addView(container, this, containerParams);
        shown = true;

        if (animated && (null != showAnimation)) {
            startAnimation(showAnimation);
        }

        startAutoPlay();
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    @Override
    public void hide(boolean animated) {
        // shown is cleared first, so isShowing is false even while a hide animation still runs,
        // and bindData can accept new data then.
        shown = false;
        if(isBannerScrolling()){
            pauseBanner();
        }
        //隐藏动画
        if (animated && (null != hideAnimation)) {
            // With an animation, removal waits for its end: the listener calls hide(false), which
            // takes the removal branch, then reports the first item through trackShow and tells
            // the listener the overlay closed. The listener is set again on each call, replacing
            // any earlier one on the shared Animation.
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hide(false);

                    adReporter.trackShow(schemeData.getItems().get(0));

                    if(eventListener!= null)
                        eventListener.onClosed();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            startAnimation(hideAnimation);
        }
        //隐藏操作
        else {
            // Without animation the view is removed at once, and no tracker call or close callback
            // happens on this path.
            ViewUtils.removeView(container, this);
        }
    }

    public CornerSchemeView.Style getStyle() {
        return this.style;
    }

    @Override
    public void pauseBanner() {
        // Does nothing until bindData has bound the banner.
        if(bannerView!= null){
            bannerView.h();
        }
    }

    @Override
    public void setData(Object schemeData) {
        // The cast throws ClassCastException for any object that is not a Companion.
        bindData((Companion)schemeData);
    }

    public void bindData(Companion schemeData) {
        // 仅支持2或3个Banner，且未显示时才绑定
        if(schemeData == null || schemeData.getItems() == null
                || (schemeData.getItems().size() != 2 && schemeData.getItems().size() != 3) || isShowing()){
            // For example, a list of 1 or 4 items, or a call while the overlay is showing, returns
            // with no change, so binding new data needs hide first.
            return;
        }

        // currentIndex is reset so the later updatePage(0) dims nothing and only highlights the
        // first indicator.
        currentIndex = 0;
        this.schemeData = schemeData;

        // The overlay is added to its container before the layout is sized and the views are
        // looked up and wired.
        this.show(true);

        adjustLayoutForStyle();

        bannerView = (ConvenientBanner) this.findViewById(R.id.convenientBanner);
        bannerView.setCanLoop(true);
        bannerView.setManualPageable(true);
        // Hands the banner a provider that builds a new BannerHolder on each request, together
        // with the item list.
        bannerView.c(new HolderProvider() {
            @Override
            public Object createHolder() {
                return new BannerHolder();
            }
        },schemeData.getItems());

        detailView = (TextView)this.findViewById(R.id.tvAdDetail);
        // A tap on the detail text counts as the item click: onCloseClicked hides without
        // animation, reports the click and passes currentIndex to the listener.
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QAPMActionInstrumentation enter and exit calls bracket each handler body.
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                onCloseClicked();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        likeButton = (ImageButton) this.findViewById(R.id.dianzanButton);
        // The like and close buttons may be absent from the layout; a missing one simply gets no
        // listener.
        if(likeButton!= null){
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    onLikeClicked();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }

        ImageView closeButton = (ImageView)this.findViewById(R.id.schemeClose);
        if(closeButton!= null){
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    hideAnimated();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }
        titleView = (TextView)this.findViewById(R.id.title);
        contentView = (TextView)this.findViewById(R.id.content);
        smallIconView = (ImageView)this.findViewById(R.id.small_icon);
        // Only onPageSelected acts: each page change, such as a swipe or an indicator tap, goes to
        // updatePage.
        bannerView.b(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                QAPMActionInstrumentation.onPageSelectedEnter(position, this);
                onPageChanged(position);
                QAPMActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ViewGroup logbar = (ViewGroup) this.findViewById(R.id.logbar);
        // The bar and indicatorItems are emptied together so that positions in both match item
        // indexes; two items build indicators 0 and 1, three build 0 to 2.
        logbar.removeAllViews();
        indicatorItems.clear();
        if(schemeData.getItems().size() == 3){
            addIndicator(logbar, 0);
            addIndicator(logbar, 1);
            addIndicator(logbar, 2);
        } else {
            addIndicator(logbar, 0);
            addIndicator(logbar, 1);
        }

        // Fills the texts, highlights the first indicator and reports its exposure for the
        // starting page.
        updatePage(0);

        // Repeated here because the call inside show ran before bannerView was set.
        startAutoPlay();
    }

    private void onPageChanged(int position) {
        updatePage(position);
    }

    public boolean isBannerScrolling(){
        return bannerView.g();
    }

    /** 添加Banner indicator **/
    private void addIndicator(ViewGroup logbar, int position) {
        // Each indicator shows its item's banner image, takes an equal weight in the bar and
        // starts at 0.4 alpha; updatePage raises the selected one to 1.0.
        ImageView indicatorView = new ImageView(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1.0F);
        // Layout type 1 centres the thumbnail horizontally; any other value centres it vertically.
        if(schemeData.getLayoutType() == 1){
            params.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            params.gravity = Gravity.CENTER_VERTICAL;
        }
        ViewUtils.setAlpha(indicatorView, 0.4f);
        logbar.addView(indicatorView, params);

        indicatorItems.add(
            new IndicatorItem()
                .withExposed(false)
                .withImageView(indicatorView)
        );

        // position is captured, so tapping an indicator moves the banner to that item, and the
        // page listener then runs updatePage.
        indicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                if(bannerView != null){
                    bannerView.setcurrentitem(position);
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // A null item or an empty banner URL leaves the thumbnail blank.
        if(schemeData.getItems().get(position)!= null && !TextUtils.isEmpty(schemeData.getItems().get(position).getBannerUrl())){
            ImageLoader.load(indicatorView, Uri.parse(schemeData.getItems().get(position).getBannerUrl()),ImageOptions.create(schemeData.getItems().get(position).getBannerUrl(), ImageOptions.DEFAULT).setRounded(true).setScaleMode(1).build(), null);
        }
    }

    private void onCloseClicked(){
        this.hide(false);

        adReporter.trackClick(schemeData.getItems().get(currentIndex));

        if(eventListener != null){
            eventListener.onItemClicked(currentIndex);
        }
    }

    private void onLikeClicked(){
        // The like is reported for the current item and remembered on its indicator, so updatePage
        // leaves the button pressed and unclickable when a liked page returns, and resets it on
        // pages not liked.
        adReporter.trackLike(schemeData.getItems().get(currentIndex));
        if(indicatorItems!=null && currentIndex < indicatorItems.size()){
            indicatorItems.get(currentIndex).liked = true;
        }
        if(likeButton!= null){
            likeButton.setImageResource(R.drawable.dianzan_press);
            likeButton.setClickable(false);
        }
    }

    private void hideAnimated(){
        hide(true);
    }

    /**
     * One holder per page: createView inflates the item layout and keeps its image view, and
     * bindView loads that item's banner image into it, leaving it empty when the URL is missing.
     */
    public class BannerHolder implements ViewBinder<AdItem> {
        private ImageView imageView;

        private BannerHolder() {
        }

        @Override
        public View createView(Context context, AdItem data) {
            View view = LayoutInflater.from(context).inflate(R.layout.loopscheme_item,null);
            imageView = (ImageView) view.findViewById(R.id.itemimage);
            return view;
        }

        @Override
        public void bindView(Context context, int position, AdItem data) {
            if(data!= null && !TextUtils.isEmpty(data.getBannerUrl())){
                data.getBannerUrl();
                ImageLoader.load(imageView,Uri.parse(data.getBannerUrl()),ImageOptions.create(data.getBannerUrl(), ImageOptions.DEFAULT).setScaleMode(0).build(), null);
            }
        }
    }

    //切换到指定Banner页，刷新文案、图标和indicator
    private void updatePage(int newIndex) {
        // Texts come from the item at newIndex, and each view is updated only if the layout
        // provided it.
        if (null != titleView) {
            titleView.setText(schemeData.getItems().get(newIndex).getTitle());
        }

        if (null != detailView) {
            detailView.setText(schemeData.getItems().get(newIndex).getDesc());
        }

        if (null != contentView) {
            contentView.setText(schemeData.getItems().get(newIndex).getAction());
        }

        if (null != smallIconView) {
            // When the URL is missing the icon is not reloaded, so the previous page's icon stays.
            if(schemeData.getItems().get(newIndex)!= null && !TextUtils.isEmpty(schemeData.getItems().get(newIndex).getIconUrl())){
                ImageLoader.load(smallIconView, Uri.parse(schemeData.getItems().get(newIndex).getIconUrl()),ImageOptions.create(schemeData.getItems().get(newIndex).getIconUrl(), ImageOptions.DEFAULT).setRounded(true).setScaleMode(1).build(), null);
            }
        }

        // The old indicator is dimmed before the new one is brightened; moving from 0 to 2 sets
        // indicator 0 to 0.4 and indicator 2 to 1.0, while an equal index, as in the first
        // updatePage(0), only sets 1.0.
        if (newIndex != currentIndex) {
            ViewUtils.setAlpha(indicatorItems.get(currentIndex).imageView, 0.4f);
        }

        ViewUtils.setAlpha(indicatorItems.get(newIndex).imageView, 1.0f);

        // Updated here, so the like and detail clicks act on the page now shown.
        currentIndex = newIndex;

        if(indicatorItems== null)
            return;

        if(newIndex < indicatorItems.size()){
            // exposed makes trackExposure fire once per item for each bindData, since bindData
            // rebuilds the indicator list.
            if(!indicatorItems.get(newIndex).exposed){
                indicatorItems.get(newIndex).exposed = true;
                adReporter.trackExposure(schemeData.getItems().get(newIndex));
            }
            if(!indicatorItems.get(newIndex).liked){
                if(likeButton!= null){
                    likeButton.setClickable(true);
                    likeButton.setImageResource(R.drawable.dianzan_nor);
                }
            }
        }
    }

    @Override
    public void startAutoPlay() {
        if(bannerView!= null){
            bannerView.a(5000L);
        }
    }

    @Override
    public void setEventListener(CornerScheme.CornerSchemeEventListener eventListener) {
        // Used after the animated hide ends and by the detail click; a null listener is allowed
        // and skipped at both places.
        this.eventListener = eventListener;
    }

    public void setStyle(CornerSchemeView.Style style) {
        // Must be set before bindData, because adjustLayoutForStyle reads it only there.
        this.style = style;
    }
}
