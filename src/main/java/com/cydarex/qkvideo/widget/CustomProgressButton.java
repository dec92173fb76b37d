/*
 * Draws a rounded download button for Baidu ad objects, whose fill grows from left to right with
 * the download percentage. One of two sources drives it, a NativeResponse or an IBasicCPUData. Its
 * bind methods and setProgress turn the source's download status into the shared text and progress
 * fields, and onDraw reads those fields to draw either a solid button or a partly filled one. A
 * tap pauses or resumes the download through the bound source. When touchEnabled is set, holding
 * the finger still for longer than longPressTimeout cancels it instead.
 */
package com.cydarex.qkvideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.baidu.mobads.sdk.api.NativeResponse;

public class CustomProgressButton extends View {

    private static final String TAG = CustomProgressButton.class.getSimpleName();
    private static final String DEFAULT_TEXT = "立即下载";

    private Paint fillPaint, strokePaint;

    /**
     * A negative value or any value at or above maxProgress makes onDraw draw the solid button.
     * Only values from 0 to maxProgress - 1 draw the partial fill.
     */
    private int progress = -1;
    private int backgroundColor;
    /**
     * In the solid look this color fills the whole button. In the progress look it fills the done
     * part and colors the text over the part not yet done.
     */
    private int foregroundColor = Color.parseColor("#3388FF");
    private String text;
    private int strokeColor = Color.parseColor("#3388FF");
    private int strokeWidth = 3;

    private boolean stroke = false;

    private float cornerRadius = 12;
    private float textSize = 36;
    private int textColor = 0xffffffff;
    private Typeface typeface;

    private int maxProgress = 100;
    private String packageName = "";
    /**
     * SRC_IN paints only where the offscreen bitmap already has pixels, so the progress overlay
     * stays inside the rounded shape or inside the text glyphs.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private NativeResponse nativeResponse;
    private IBasicCPUData cpuData;

    /**
     * When this is false, ACTION_UP always toggles the download, and the long-press and move
     * checks are skipped.
     */
    public boolean touchEnabled = false;
    // 0: pressed, 1: long press cancelled the download, 2: moved away from the press point
    public int touchState = 0;
    /**
     * This is the ACTION_DOWN position that isTouchInside measures later pointer positions
     * against.
     */
    public float downX = 0f;
    public float downY = 0f;
    /**
     * This is a hold time in milliseconds, compared with event time minus down time. A hold longer
     * than 2000 ms that stays in place cancels the download.
     */
    public long longPressTimeout = 2000l;

    public boolean pressed = true;

    public CustomProgressButton(Context cxt) {
        super(cxt);
        initPaints();
    }

    public CustomProgressButton(Context cxt, AttributeSet ats) {
        super(cxt, ats);
        initPaints();
    }

    public CustomProgressButton(Context cxt, AttributeSet ats, int defStyleAttr) {
        super(cxt, ats, defStyleAttr);
        initPaints();
    }

    /**
     * This stores the color for the part of the bar not yet done in the progress look. It does not
     * call super, so the view's own background is left unchanged.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, with maxProgress 100, a progress of -1 or 100 draws the solid button, and
        // 40 draws the partial fill.
        if (progress < 0 || progress >= maxProgress) {
            fillPaint.setColor(foregroundColor);
            drawRoundRect(canvas, 0, 0, getWidth(), getHeight(), cornerRadius, fillPaint);
            if (stroke) {
                // The outline is inset by 1px on each side so the stroke is not cut off at the
                // view edges.
                drawRoundRect(canvas, 1, 1, getWidth() - 1, getHeight() - 1, cornerRadius, strokePaint);
            }

            // The text reuses fillPaint, and drawText sets that paint's color to textColor first.
            drawText(canvas, text, fillPaint, textColor, textSize, typeface);
        } else {
            drawProgressBackground(canvas);
            if (!TextUtils.isEmpty(text)) {
                drawProgressText(canvas);
            }
        }
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTypeFace(Typeface typeFace) {
        this.typeface = typeFace;
    }

    /**
     * The background is drawn into a temporary bitmap first so the SRC_IN overlay can clip the
     * square-cornered progress bar to the rounded shape. The bitmap is created for each frame and
     * recycled after it is copied to the screen.
     */
    private void drawProgressBackground(Canvas canvas) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmap);
        fillPaint.setColor(backgroundColor);
        drawRoundRect(canvasTemp, 0, 0, getWidth(), getHeight(), cornerRadius, fillPaint);
        int color = foregroundColor;
        drawProgressOverlay(canvasTemp, fillPaint, color);
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The text is drawn in foregroundColor, and then the overlay repaints only the glyph pixels
     * left of the progress edge in textColor. As a result, the text changes color where the fill
     * passes under it.
     */
    private void drawProgressText(Canvas canvas) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmap);
        drawText(canvasTemp, text, fillPaint, foregroundColor, textSize, typeface);
        int color = textColor;
        drawProgressOverlay(canvasTemp, fillPaint, color);
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * This method takes the shared paint and returns it with no xfermode, because fillPaint is
     * used again for the next draws.
     */
    private void drawProgressOverlay(Canvas canvasTemp, Paint paint, int textColor) {
        paint.setXfermode(xfermode);
        paint.setColor(textColor);
        // The multiplication is done before the integer division, so the edge is not truncated to
        // 0. For example, progress 40, width 300 and maxProgress 100 give an edge at 12000 / 100 =
        // 120px.
        drawRoundRect(canvasTemp, 0, 0, (progress) * getWidth() / maxProgress, getHeight(), 0, paint);
        paint.setXfermode(null);
    }

    private void drawRoundRect(Canvas canvas, int left, int top, int right, int bottom, float cornerRadius, Paint paint) {
        paint.setAntiAlias(true);
        // API 21 added the drawRoundRect overload that takes plain float coordinates. Older
        // versions need a RectF.
        if (Build.VERSION.SDK_INT >= 21) {
            canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, paint);
        } else {
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }
    }

    private void drawText(Canvas canvas, String text, Paint paint, int textColor, float textSize, Typeface typeface) {
        if (canvas == null) return;
        if (paint == null) return;
        if (TextUtils.isEmpty(text)) return;

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Half the width left over after measuring the text gives the x offset that centers it
        // horizontally.
        float baseX = (getMeasuredWidth() - paint.measureText(text)) / 2;
        // This centers the text vertically. For example, with height 100, ascent -30 and descent
        // 8, baseY is 50 - 8 + 19 = 61.
        float baseY = getHeight() / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
        canvas.drawText(text, baseX, baseY, paint);
    }

    public void setForegroundColor(int color) {
        this.foregroundColor = color;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * The caller must pass a non-null cpuData because its status is read at once. A status of -1
     * or 0 keeps the current progress. A status from 1 to 100 sets progress and shows the
     * percentage, and 101 shows the install text. Any other status leaves the text unchanged.
     */
    public void bindCpuData(IBasicCPUData cpuData) {
        this.cpuData = cpuData;
        int status = cpuData.getDownloadStatus();
        if (status == -1 || status == 0) {
            text = DEFAULT_TEXT;
        } else if (status > 0 && status < 101) {
            progress = status;
            text = status + "%";
        } else if (status == 101) {
            text = "点击安装";
        }
        invalidate();
    }

    /**
     * cpuData is checked before nativeResponse. When neither source is bound, nothing changes and
     * the view is not redrawn.
     */
    public void setProgress() {
        if (cpuData != null) {
            updateCpuProgress(cpuData);
        } else if (nativeResponse != null) {
            updateNativeProgress(nativeResponse);
        }
    }

    /**
     * A negative status or status 101 sets progress to maxProgress, which gives the solid look. A
     * status from 0 to 100 shows the percentage, so 0 draws an empty bar. 102 changes only the
     * text, and 104 resets the fill. Any other code leaves text and progress unchanged.
     */
    private void updateCpuProgress(IBasicCPUData cpuData) {
        int status = cpuData.getDownloadStatus();
        if (status < 0) {
            progress = maxProgress;
            text = DEFAULT_TEXT;
        } else if (status < 101) {
            text = status + "%";
            progress = status;
        } else if (status == 101) {
            progress = maxProgress;
            text = "点击安装";
        } else if (status == 102) {
            text = "继续下载";
        } else if (status == 104) {
            text = "重新下载";
            progress = maxProgress;
        }
        invalidate();
    }

    public void bindNativeResponse(NativeResponse nativeResponse) {
        this.nativeResponse = nativeResponse;
        // With no response bound, the button only shows a details label and has no download to
        // track.
        if (nativeResponse == null) {
            text = "查看详情";
        } else {
            int status = nativeResponse.getDownloadStatus();
            // Negative statuses and statuses of 101 or more go to updateNativeProgress. Statuses
            // from 0 to 100 set only the label: the default download text when the action type is
            // 2, otherwise the details text. A non-empty button string from the ad overrides
            // either label.
            if (status < 0 || status >= 101) {
                updateNativeProgress(nativeResponse);
            } else {
                if (nativeResponse.getAdActionType() == 2) {
                    text = DEFAULT_TEXT;
                } else {
                    text = "查看详情";
                }
                String btName = nativeResponse.getActButtonString();
                if (!TextUtils.isEmpty(btName)) {
                    text = btName;
                }
            }
        }
    }

    /**
     * This maps statuses in the same way as updateCpuProgress. The difference is that the negative
     * and 101 cases also depend on the ad's action type, and a non-empty button string replaces
     * the label only in the negative case.
     */
    public void updateNativeProgress(NativeResponse nr) {
        int status = nr.getDownloadStatus();
        if (status < 0) {
            progress = maxProgress;
            if (nr.getAdActionType() == 2) {
                text = DEFAULT_TEXT;
            } else {
                text = "去看看";
            }
            String btName = nr.getActButtonString();
            if (!TextUtils.isEmpty(btName)) {
                text = btName;
            }
        } else if (status < 101) {
            text = status + "%";
            progress = status;
        } else if (status == 101) {
            progress = maxProgress;
            if (nr.getAdActionType() == 2) {
                text = "点击安装";
            } else {
                text = "去看看";
            }
        } else if (status == 102) {
            text = "继续下载";
        } else if (status == 104) {
            text = "重新下载";
            progress = maxProgress;
        }
        // postInvalidate schedules a redraw that can be requested from any thread, not only the UI
        // thread.
        postInvalidate();
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Values of zero or less are ignored, so the divisor in drawProgressOverlay never becomes
     * zero.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.maxProgress = max;
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Every event returns true, so this view keeps receiving the rest of the gesture after
     * ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean res = true;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!touchEnabled) {
                    break;
                }
                // A new press resets touchState and records the down point that isTouchInside
                // compares against.
                touchState = 0;
                downX = e.getX();
                downY = e.getY();
                pressed = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!touchEnabled) {
                    break;
                }
                // Only a press still in state 0 is checked. Once the long-press cancel fires
                // (state 1) or the finger drifts away (state 2), later moves are ignored.
                if (touchState == 0) {
                    boolean isTouchInside = isTouchInside(e);
                    if (isTouchInside) {
                        // Holding in place longer than longPressTimeout cancels the download
                        // during the move itself. Setting state 1 then stops a second cancel and
                        // stops ACTION_UP from toggling.
                        if ((e.getEventTime() - e.getDownTime()) > longPressTimeout) {
                            cancelDownload();
                            touchState = 1;
                        }
                    } else {
                        touchState = 2;
                    }
                }
                break;

            // In state 0, the release either cancels, after a long hold in place, or toggles.
            // State 2 toggles. State 1 does nothing, because the cancel already happened while
            // moving.
            case MotionEvent.ACTION_UP:
                if (touchEnabled) {
                    if (touchState == 0) {
                        boolean isTouchInSide = isTouchInside(e);
                        if (isTouchInSide && e.getEventTime() - e.getDownTime() > longPressTimeout) {
                            cancelDownload();
                        } else {
                            toggleDownload();
                        }
                    } else if (touchState == 2) {
                        toggleDownload();
                    }
                } else {
                    toggleDownload();
                }
            // ACTION_UP falls through to this case, and the single break ends both cases.
            case MotionEvent.ACTION_CANCEL:
                // 不做特殊处理
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                break;

            case MotionEvent.ACTION_POINTER_UP:

                break;
        }
        return true;
    }

    /**
     * This is measured from the recorded down point, not from the view bounds. Both offsets must
     * be strictly below 20px, so a move of 15px across and 25px down counts as outside.
     */
    public boolean isTouchInside(MotionEvent e) {
        if (e == null) return false;
        boolean isTouchInside = false;
        try {
            int threshold = 20;
            float offsetX = Math.abs(downX - e.getX());
            float offsetY = Math.abs(downY - e.getY());
            isTouchInside = (offsetX < threshold) && (offsetY < threshold);
        } catch (Throwable th) {
            th.printStackTrace();
            isTouchInside = false;
        }
        return isTouchInside;
    }

    /**
     * nativeResponse is checked before cpuData. When neither source is bound, a tap does nothing.
     */
    private void toggleDownload() {
        if (nativeResponse != null) {
            int status = nativeResponse.getDownloadStatus();
            // A status from 1 to 100 means a download is running, so the tap pauses it. Any other
            // status runs performClick, so a click listener fires, and then resumes the download
            // or hands the view to the data object.
            if (status > 0 && status < 101) {
                nativeResponse.pauseAppDownload();
                updateNativeProgress(nativeResponse);
            } else {
                performClick();
                nativeResponse.resumeAppDownload();
                updateNativeProgress(nativeResponse);
            }
        } else if (cpuData != null) {
            int status = cpuData.getDownloadStatus();
            if (status > 0 && status < 101) {
                cpuData.pauseAppDownload();
                updateCpuProgress(cpuData);
            } else {
                performClick();
                cpuData.handleCreativeView(this);
                updateCpuProgress(cpuData);
            }
        }
    }

    /**
     * nativeResponse is checked before cpuData. After the cancel, the text and progress are read
     * again from the source.
     */
    private void cancelDownload() {
        if (nativeResponse != null) {
            nativeResponse.cancelAppDownload();
            updateNativeProgress(nativeResponse);
        } else if (cpuData != null) {
            cpuData.cancelAppDownload();
            updateCpuProgress(cpuData);
        }
    }

    /**
     * strokePaint takes strokeColor and strokeWidth as they are when the view is built. fillPaint
     * gets its color from each draw call.
     */
    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(3);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }
}
