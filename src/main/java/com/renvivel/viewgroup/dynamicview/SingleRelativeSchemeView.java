/*
 * Shows one ad card built from the first item of a Companion group inside a host container, and
 * reports its show, click, like and close through SchemeAdTracker. setContainerAndMargins supplies
 * the container and margins that show and bindAdGroup use to add the view. bindAdGroup also sizes
 * the image for the Left or Right style, fills the text and images, and wires the clicks. A
 * content tap hides the card at once, reports a click and calls onClick. The close button runs the
 * exit animation, then removes the view, reports close and calls onClose.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.teltenix.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.util.DensityUtils;
import app.common.util.DeviceUtils2;
import app.common.util.ThreadUtils2;
import app.common.util.ViewUtils;
import app.common.image.ImageLoader;
import app.common.image.ImageOptions;
import app.common.view.scheme.CornerScheme;
import app.ad.track.scheme.SchemeAdTracker;
import app.ad.model.AdItem;
import app.ad.model.Companion;

public class SingleRelativeSchemeView extends RelativeLayout
        implements CornerSchemeView {

    /**
     * Set by show and cleared at the start of hide, before any exit animation finishes;
     * bindAdGroup checks it to avoid adding the view twice.
     */
    private boolean shown = false;
    private ViewGroup container;
    private ViewGroup.MarginLayoutParams marginParams;
    private CornerScheme.EventListener eventListener;
    private Animation enterAnimation;
    private Animation exitAnimation;
    /**
     * Created in every constructor and assigned nowhere else.
     */
    private SchemeAdTracker adTracker;
    /**
     * Group from the last successful bind; the close, click and like reports all read its first
     * item.
     */
    private Companion adGroup;
    /**
     * Defaults to Center, for which layoutForStyle leaves all sizes unchanged.
     */
    private CornerSchemeView.Style style = CornerSchemeView.Style.Center;

    public SingleRelativeSchemeView(@NonNull Context context) {
        super(context);
        initTracker();
    }

    public SingleRelativeSchemeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTracker();
    }

    public SingleRelativeSchemeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTracker();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SingleRelativeSchemeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTracker();
    }

    private void initTracker() {
        adTracker = new SchemeAdTracker(getContext());
    }

    /**
     * With animation requested and an exit animation set, removal waits for the animation to end.
     * The end callback calls hide(false) to remove the view, then reports close and calls onClose.
     * Without animation, it only removes the view through ThreadUtils2.runOnUiThread, with no
     * close report and no callback.
     */
    @Override
    public void hide(boolean animationEnabled) {
        shown = false;
        if (animationEnabled && exitAnimation != null) {
            // Each animated hide sets a new listener on the same exit animation, replacing the
            // earlier one.
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hide(false);
                    adTracker.reportClose((AdItem) adGroup.getItems().get(0));
                    if (eventListener != null) {
                        eventListener.onClose();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.startAnimation(exitAnimation);
        } else {
            ThreadUtils2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.removeView(container, SingleRelativeSchemeView.this);
                }
            });
        }
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    /**
     * Adds this view to the stored container with the stored margins through ViewUtils.addView,
     * then marks it shown; the enter animation plays only when requested and set.
     */
    @Override
    public void show(boolean animationEnabled) {
        ViewUtils.addView(container, this, marginParams);
        shown = true;
        if (animationEnabled && enterAnimation != null) {
            this.startAnimation(enterAnimation);
        }
    }

    @Override
    public void resetState() {

    }

    @Override
    public void clearState() {

    }

    /**
     * Returns this, so calls can be chained.
     */
    @Override
    public CornerScheme setAnimations(Animation enter, Animation exit) {
        this.enterAnimation = enter;
        this.exitAnimation = exit;
        return this;
    }

    @Override
    public CornerSchemeView setContainerAndMargins(ViewGroup cnt, ViewGroup.MarginLayoutParams marginParams) {
        this.container = cnt;
        this.marginParams = marginParams;
        return this;
    }

    public CornerSchemeView.Style getStyle() {
        return style;
    }

    @Override
    public void bindData(Object data) {
        bindAdGroup((Companion) data);
    }

    @Override
    public SingleRelativeSchemeView getSchemeView() {
        return null;
    }

    @Override
    public void setEventListener(CornerScheme.EventListener listener) {
        eventListener = listener;
    }

    /**
     * Ignores a null group, a null or empty item list, or a null first item, and keeps any earlier
     * group. Otherwise it adds the view if it is not showing and applies the style layout. It
     * reports a show on every bind, then fills the views from the first item only.
     */
    public void bindAdGroup(Companion group) {
        if (group == null || group.getItems() == null || group.getItems().size() <= 0
                || group.getItems().get(0) == null) {
            return;
        }
        adGroup = group;
        if (!isShowing()) {
            show(false);
        }
        layoutForStyle();

        adTracker.reportShow((AdItem) adGroup.getItems().get(0));
        final AdItem item = (AdItem) group.getItems().get(0);
        // Empty fields are written as "", so a rebind clears text left by an earlier item.
        if (!TextUtils.isEmpty(item.getTitle())) {
            ((TextView) findViewById(R.id.title)).setText(item.getTitle());
        } else {
            ((TextView) findViewById(R.id.title)).setText("");
        }
        if (!TextUtils.isEmpty(item.getContent())) {
            ((TextView) findViewById(R.id.contentText)).setText(item.getContent());
        } else {
            ((TextView) findViewById(R.id.contentText)).setText("");
        }

        ((RelativeLayout) findViewById(R.id.contentFrame)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                SingleRelativeSchemeView.this.onContentClick();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // Like the content frame, this view, when present, routes taps to onContentClick.
        RelativeLayout contentView = (RelativeLayout) findViewById(R.id.congtentView);
        if (contentView != null) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    SingleRelativeSchemeView.this.onContentClick();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }


        // On a press, the like button swaps to its pressed image and disables itself before
        // reporting the like. A later bind sets a new listener, and View.setOnClickListener makes
        // the button clickable again; the image is not reset here.
        final ImageButton likeButton = (ImageButton) findViewById(R.id.dianzanButton);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view4) {
                QAPMActionInstrumentation.onClickEventEnter(view4, this);
                if (likeButton != null) {
                    likeButton.setImageResource(R.drawable.dianzan_press);
                    likeButton.setClickable(false);
                }
                SingleRelativeSchemeView.this.handleLike();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // The detail label and the like button share visibility: both show only when the item has
        // detail text and isDetailHidden is false.
        TextView tvDetail = (TextView) findViewById(R.id.tvAdDetail);
        //判断广告详情填充文案-tvDetail
        if (!TextUtils.isEmpty(item.getDetailText()) && !item.isDetailHidden()) {
            ViewUtils.setVisibility(tvDetail, View.VISIBLE);
            ViewUtils.setVisibility(likeButton, View.VISIBLE);
            tvDetail.setText(item.getDetailText());
            tvDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    SingleRelativeSchemeView.this.onContentClick();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            ViewUtils.setVisibility(tvDetail, View.GONE);
            ViewUtils.setVisibility(likeButton, View.GONE);
        }

        // The close icon calls hideAnimated, the only path in this class that ends in reportClose
        // and onClose.
        ImageView closeView = findViewById(R.id.schemeClose);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    SingleRelativeSchemeView.this.hideAnimated();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }
        ImageView imageView = (ImageView) findViewById(R.id.largeimage);
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            String path = item.getImageUrl();
            // The suffix check matches only these two spellings: "a.gif" and "a.GIF" load
            // animated, while "a.Gif" loads as a still image. Both branches use the same
            // placeholder.
            if ((path.endsWith("gif") || path.endsWith("GIF"))) {
                ImageLoader.load(imageView, Uri.parse(item.getImageUrl()),
                        ImageOptions.create(path, ImageOptions.DEFAULT)
                                .setMode(1)
                                .setAnimated(true)
                                .setPlaceholder(R.drawable.mgmi_shape_placeholder)
                                .build(),
                        null);
            } else {
                ImageLoader.load(imageView, Uri.parse(item.getImageUrl()),
                        ImageOptions.create(path, ImageOptions.DEFAULT)
                                .setMode(1)
                                .setPlaceholder(R.drawable.mgmi_shape_placeholder).build(), null);
            }
        }
        // The rounded small icon loads only for group types 2 and 3 and only when the icon URL is
        // not empty.
        if (group.getType() == 2
                || group.getType() == 3) {
            if (!TextUtils.isEmpty(item.getIconUrl())) {
                ImageView smallImg = findViewById(R.id.small_icon);
                if (smallImg != null) {
                    ImageLoader.load(smallImg, Uri.parse(item.getIconUrl()),
                            ImageOptions.create(item.getIconUrl(), ImageOptions.DEFAULT)
                                    .setRounded(true)
                                    .setMode(1).build(), null);
                }
            }
        }
        // The enter animation restarts on every bind, including one where the view was already
        // showing.
        if (enterAnimation != null) {
            this.startAnimation(enterAnimation);
        }
    }

    public void setStyle(CornerSchemeView.Style style) {
        this.style = style;
    }

    /**
     * For Left and Right, the large image is sized from the screen width: height is 47% of it and
     * width is 1.42 times that height. For example, 1080 px gives a height of (int)507.6 = 507 and
     * a width of (int)719.94 = 719. The small icon is moved to overlap the image's bottom edge by
     * 25 dp, and for Left its right edge too. The content frame takes the image width.
     */
    private void layoutForStyle() {
        if (this.style == CornerSchemeView.Style.Right) {
            Point p = DeviceUtils2.getScreenSize(getContext());
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) ((ImageView) findViewById(R.id.largeimage))
                    .getLayoutParams();
            layoutParam.height = (int) (p.x * 0.47);

            layoutParam.width = (int) (layoutParam.height * 1.42);
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) ((ImageView) findViewById(R.id.small_icon))
                    .getLayoutParams();
            contentParams.topMargin = layoutParam.height - DensityUtils.dp2px(getContext(), 25.0F);
            RelativeLayout.LayoutParams contentFrameParams = (RelativeLayout.LayoutParams) findViewById(R.id.contentFrame)
                    .getLayoutParams();
            contentFrameParams.width = layoutParam.width;

        } else if (this.style == CornerSchemeView.Style.Left) {
            Point p = DeviceUtils2.getScreenSize(getContext());
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) ((ImageView) findViewById(R.id.largeimage))
                    .getLayoutParams();
            layoutParam.height = (int) (p.x * 0.47);
            layoutParam.width = (int) (layoutParam.height * 1.42);

            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) ((ImageView) findViewById(R.id.small_icon))
                    .getLayoutParams();
            contentParams.topMargin = layoutParam.height - DensityUtils.dp2px(getContext(), 25.0F);
            contentParams.leftMargin = layoutParam.width - DensityUtils.dp2px(getContext(), 25.0F);
            RelativeLayout.LayoutParams contentFrameParams = (RelativeLayout.LayoutParams) findViewById(R.id.contentFrame)
                    .getLayoutParams();
            contentFrameParams.width = layoutParam.width;
        }
    }

    /**
     * Removes the view without the exit animation, so no close report follows. It reports a click
     * when a group with items is bound, then calls onClick(0).
     */
    private void onContentClick() {
        hide(false);
        if (adTracker != null) {
            if (adGroup != null && adGroup.getItems() != null && adGroup.getItems().size() > 0) {
                adTracker.reportClick((AdItem) adGroup.getItems().get(0));
            }
        }
        if (eventListener != null) {
            eventListener.onClick(0);
        }
    }

    /**
     * Reads adGroup directly; the like button gets its listener only inside bindAdGroup, after
     * adGroup is set.
     */
    private void handleLike() {
        adTracker.reportLike((AdItem) adGroup.getItems().get(0));
    }

    private void hideAnimated() {
        hide(true);
    }
}
