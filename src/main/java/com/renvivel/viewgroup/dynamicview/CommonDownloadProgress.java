/*
 * Draws a rounded download progress bar with centered text. Attributes are read in the
 * constructor; paints, the progress rect and an offscreen cache bitmap are built on the first
 * onMeasure. onDraw then paints background, filled progress and text, in that order. Progress
 * state arrives through the ProgressCallback methods, which show either caller-given text or a
 * whole-number percent and then invalidate. onDraw uses objects created in onMeasure, so it
 * depends on a measure pass having run first.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.teltenix.R;

import ad.sdk.view.dynamic.ProgressCallback;

public class CommonDownloadProgress extends View implements ProgressCallback {
    /**
     * setProgress caps this at maxProgress, while updateProgress stores it as given. Exactly 0
     * also selects the empty background and the default text color.
     */
    private float progress;
    private String text;
    // 文字的大小，默认为13dp
    private int textSize;
    // 加载中的进度条颜色，默认为橙色
    private int loadingColor;
    // 停止时进度条颜色，默认为灰色
    private int stopColor;
    // 停止和加载时，文字颜色，默认为灰色
    private int textColor;
    // 默认文字颜色（无进度）
    private int defaultTextColor;
    private int backgroundColor;

    // 圆角半径，默认为默认高度的一半
    private int radius;
    // 画背景的画笔
    private Paint backgroundPaint;
    // 画进度的画笔
    private Paint progressPaint;
    private Paint textPaint;
    private int defaultHeightDp = 28;
    //当前颜色
    private int currentColor;

    /**
     * Offscreen canvas over cacheBitmap. Each frame's fill and flicker are composed here before
     * being drawn through a shader.
     */
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    //闪光
    private Bitmap flickerBitmap;
    //当前闪光位置
    private float flickerX;
    //progress对应的rect
    private RectF progressRect;
    //文本边框
    private Rect textBounds;
    //画笔宽度，默认为2
    private int borderWidth;

    /**
     * Rebuilt from cacheBitmap on every drawProgress call.
     */
    public BitmapShader shader;

    /**
     * SRC_ATOP keeps only the flicker pixels that land on already-filled cache pixels, so the
     * flicker never shows past the progress edge.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    //进度0-100
    private float maxProgress = 100f;
    //是否用百分比显示
    private boolean showPercent = false;

    public CommonDownloadProgress(Context context) {
        this(context, null);
    }

    public CommonDownloadProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonDownloadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Truncates toward zero; for example, 13dp at density 2.625 gives 34.125, stored as 34.
     */
    private int dpToPx(int value) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * density);
    }

    private void initPaints() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        // borderWidth comes from readAttributes, which runs in the constructor before this first
        // measure, so the stroke width is already known.
        backgroundPaint.setStrokeWidth(borderWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textBounds = new Rect();


        // Inset by borderWidth on every side. It is set at the first measure and updated in
        // onMeasure when the size changes.
        progressRect = new RectF(borderWidth, borderWidth, getMeasuredWidth() - borderWidth, getMeasuredHeight() - borderWidth);

        currentColor = loadingColor;

        // Fixed colors used while progress is 0; they are not read from attributes.
        defaultTextColor = Color.parseColor("#ff888888");
        backgroundColor = Color.parseColor("#0F000000");
        flickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flicker);
        // Starts one flicker width left of x = 0, so at this offset the image lies wholly outside
        // the cache and none of it is drawn.
        flickerX = -flickerBitmap.getWidth();
        createCacheBitmap();
    }

    private void drawBackground(Canvas canvas) {


        // Any nonzero progress, negative included, draws stopColor as the track behind the bar;
        // exactly 0 draws the faint backgroundColor. Both branches switch the paint to FILL,
        // overriding the STROKE style set in initPaints.
        if (progress != 0) {
            backgroundPaint.setColor(stopColor);
            backgroundPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(progressRect, radius, radius, backgroundPaint);
        } else {
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(progressRect, radius, radius, backgroundPaint);
        }
    }

    private void readAttributes(AttributeSet attrs) {

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DownloadProgressViewStyle);
        try {
            //默认字体13dp
            textSize = (int) typedArray.getDimension(R.styleable.DownloadProgressViewStyle_dP_textSize, dpToPx(13));
            //默认橙色 #F06000
            loadingColor = typedArray.getColor(R.styleable.DownloadProgressViewStyle_dP_loadingColor, Color.parseColor("#F06000"));
            //停止时,灰色 #EEEFEF
            stopColor = typedArray.getColor(R.styleable.DownloadProgressViewStyle_dP_stopColor, Color.parseColor("#ffEEEFEF"));
            // The default radius is half the 28dp default height; for example, 56px at density 2
            // gives 28, which makes the bar's ends semicircles. The borderWidth default of 2 that
            // follows is in pixels, not dp, since it skips dpToPx.
            radius = (int) typedArray.getDimension(R.styleable.DownloadProgressViewStyle_dP_radius, dpToPx(defaultHeightDp) / 2);
            //线宽默认为2px
            borderWidth = (int) typedArray.getDimension(R.styleable.DownloadProgressViewStyle_dP_borderWidth, 2);
            textColor = typedArray.getColor(R.styleable.DownloadProgressViewStyle_dP_textColor, Color.parseColor("#ff888888"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading an attribute
            // throws. Fields not yet read then stay 0.
            typedArray.recycle();
        }

    }

    private String getProgressText() {
        String text = "";
        if (showPercent) {
            // The cast truncates; for example, 42.9 shows as 42%.
            text = (int) progress + "%";
        } else {
            text = this.text != null ? this.text : "";
        }
        return text;
    }

    private void createCacheBitmap() {
        // Sized from the measured size minus borderWidth. Bitmap.createBitmap throws when
        // either size is 0 or less, so each size is kept at 1 or more.
        cacheBitmap = Bitmap.createBitmap(Math.max(1, getMeasuredWidth() - borderWidth),
                Math.max(1, getMeasuredHeight() - borderWidth), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
    }

    /*
    画进度条
     */
    private void drawProgress(Canvas canvas) {
        progressPaint.setColor(currentColor);
        // The fill width scales with the full measured width; for example, progress 40 of 100 on a
        // 300px view gives 120px.
        float progressWidth = (progress/maxProgress) * getMeasuredWidth();
        //1.保存进度画布 clip进度区域
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The cache is cleared just before this because it is reused between frames and would
        // otherwise keep the previous, possibly longer, fill. save and restore keep the clip from
        // limiting the flicker draw.
        cacheCanvas.save();
        cacheCanvas.clipRect(0, 0, progressWidth, getMeasuredHeight());
        cacheCanvas.drawColor(currentColor);
        cacheCanvas.restore();

        //2.进度画布取交集 画当前闪光
        progressPaint.setXfermode(xfermode);
        cacheCanvas.drawBitmap(flickerBitmap, flickerX, 0, progressPaint);
        // Cleared so the final drawRoundRect draws normally rather than with SRC_ATOP.
        progressPaint.setXfermode(null);

        //3.进度画布draw到canvas
        shader = new BitmapShader(cacheBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // CLAMP repeats the cache's edge pixels beyond its bounds. The round rect shapes the
        // square fill into the bar's rounded outline.
        progressPaint.setShader(shader);
        canvas.drawRoundRect(progressRect, radius, radius, progressPaint);//进度
    }


    private void drawText(Canvas canvas) {
        if (progress != 0) {
            textPaint.setColor(textColor);
        } else {
            textPaint.setColor(defaultTextColor);
        }

        String text = getProgressText();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int textWidth = textBounds.width();
        int textHeight = textBounds.height();

        // x centers the text bounds' width. y places the baseline so the ascent-to-descent box is
        // centered; for example, height 56, ascent -20 and descent 5 give (56-25)/2+20 = 35.5.
        canvas.drawText(text,
                (getMeasuredWidth() - textWidth) / 2,
                (getMeasuredHeight() - (textPaint.descent() - textPaint.ascent())) / 2.0f - textPaint.ascent(),
                textPaint);
    }


    public float getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);//背景
        // Skipped at exactly 0, leaving only background and text.
        if (progress != 0) {
            drawProgress(canvas);
        }
        drawText(canvas);//文本
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST, as with wrap_content, uses the 28dp default height. EXACTLY and UNSPECIFIED
        // keep the spec size. Width always keeps its spec size.
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                height = dpToPx(defaultHeightDp);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            default:
                height = 0;
                break;
        }
        setMeasuredDimension(width, height);
        // Paints and the cache are built on the first measure, because they need the measured
        // size. Later size changes update the progress rect and rebuild the cache.
        if (cacheBitmap == null) {
            // Only the first measure reaches this, since initPaints creates cacheBitmap.
            initPaints();
        } else if (cacheBitmap.getWidth() != Math.max(1, width - borderWidth)
                || cacheBitmap.getHeight() != Math.max(1, height - borderWidth)) {
            // The size check above uses the same max(1, size - borderWidth) as createCacheBitmap,
            // so an unchanged size reallocates nothing.
            progressRect.set(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
            createCacheBitmap();
        }
    }

    @Override
    public void updateProgress(float progress, CharSequence tips) {
        // Stored unclamped, unlike setProgress, and switches to text mode. A null tips keeps the
        // previous text.
        this.progress = progress;
        showPercent = false;
        if (tips != null)
            this.text = tips.toString();
        invalidate();
    }

    @Override
    public void updateText(CharSequence tips) {
        showPercent = false;
        if (tips != null)
            this.text = tips.toString();
        invalidate();
    }

    @Override
    public void setProgress(float progress) {
        showPercent = true;
        // Values at or above maxProgress are capped; for example, 130 becomes 100. Lower values,
        // negatives included, pass through.
        if (progress <maxProgress)
            this.progress = progress;
        else
            this.progress = maxProgress;
        invalidate();

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setDarkMode(boolean isDarkMode) {
    }
}
