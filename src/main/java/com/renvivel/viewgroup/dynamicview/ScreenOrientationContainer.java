/*
 * Drives an Activity's screen orientation from a container view that fills its parent in landscape
 * and restores its saved size and margins in portrait. setLandScape and setPortrait request the
 * orientation, toggle the window's fullscreen flag, rewrite the layout params and notify the
 * listener; onConfigurationChanged and switchOrientation call them. After a manual switch,
 * rotationPending is set and the accelerometer listener waits for the device to be physically
 * turned to the requested orientation. It then hands control back to the sensor, directly or
 * through a 300 ms handler message. A settings observer on the auto-rotate setting updates
 * systemAutoRotate and chooses between listening to the sensor and pinning the current rotation.
 */
package com.renvivel.viewgroup.dynamicview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.common.util.DeviceUtils2;

import java.lang.ref.WeakReference;

public class ScreenOrientationContainer
  extends FrameLayout
{
  /**
   * Value 1, which is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; it seeds the saved and last
   * orientations and fallbackMode.
   */
  public static final int DEFAULT_ORIENTATION_MODE = 1;
  /**
   * Static, so every instance shares one activity reference; being weak, it does not keep a
   * finished activity alive.
   */
  private static WeakReference<Activity> currentActivity;
  /**
   * Set by the first global layout; onConfigurationChanged ignores configuration changes until
   * then.
   */
  private boolean layoutReady;
  /**
   * The portrait size and margins are captured before going full screen, and setPortrait writes
   * them back.
   */
  public int savedHeight;
  public int savedWidth;
  public int savedLeftMargin;
  public int savedTopMargin;
  public int savedRightMargin;
  public int savedBottomMargin;
  private OrientationHandler orientationHandler;
  private OrientationSensorListener sensorListener;
  private SensorManager sensorManager;
  private Sensor accelerometer;
  private boolean landscape;
  /**
   * Set by switchOrientation and cleared by handler message 1 or refreshOrientation; while it is
   * set, onConfigurationChanged does nothing and sensor readings only schedule the release
   * message.
   */
  public boolean rotationPending;
  /**
   * When true, setLandScape, setPortrait, refreshOrientation, onConfigurationChanged and the
   * sensor listener all return without acting.
   */
  public boolean locked;
  /**
   * SettingsObserver writes DeviceUtils2.isAutoRotateOff here. When true, landscape and portrait
   * requests use the fixed variants instead of the sensor-based ones, and configuration changes
   * are ignored.
   */
  private boolean systemAutoRotate;
  private OnOrientationChangeListener orientationListener;
  private boolean transitionInProgress;
  private boolean sensorRegistered;
  /**
   * Records in pause that the sensor was registered, so that resume re-registers it only in that
   * case.
   */
  private boolean resumeSensorPending;
  private boolean sensorEnabled;
  private int fallbackMode = DEFAULT_ORIENTATION_MODE;

  private ContentObserver rotationObserver;
  private int savedRequestedOrientation = DEFAULT_ORIENTATION_MODE;
  private int lastOrientation = DEFAULT_ORIENTATION_MODE;

  public ScreenOrientationContainer(Context context)
  {
    super(context);
    initContainer();
  }

  public ScreenOrientationContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    initContainer();
  }

  public ScreenOrientationContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initContainer();
  }

  /**
   * Returns early in the layout editor, leaving every field null. Otherwise it creates the
   * handler, sensor listener, accelerometer and settings observer. It also adds a one-shot layout
   * listener that records the initial layout-param size and sets layoutReady.
   */
  private void initContainer() {
    if (isInEditMode()) return;
    orientationHandler = new OrientationHandler(this);
    sensorListener = new OrientationSensorListener(this);
    // "sensor" is the value of Context.SENSOR_SERVICE.
    sensorManager = ((SensorManager)this.getContext().getSystemService("sensor"));
    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    rotationObserver = new SettingsObserver(orientationHandler);
    this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        ScreenOrientationContainer.this.layoutReady = true;
        ScreenOrientationContainer.this.savedWidth = ScreenOrientationContainer.this.getLayoutParams().width;
        ScreenOrientationContainer.this.savedHeight = ScreenOrientationContainer.this.getLayoutParams().height;
        // The listener removes itself, so the size is captured only from the first layout pass;
        // API 16 and later use removeOnGlobalLayoutListener, earlier levels use
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= 16)
          ScreenOrientationContainer.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
          ScreenOrientationContainer.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The observer is registered while attached and removed on detach, so changes to the
    // accelerometer-rotation setting reach SettingsObserver only while the view is in a window.
    if (rotationObserver != null) {
      this.getContext().getContentResolver().registerContentObserver(
          Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, rotationObserver);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    if (rotationObserver != null) {
      this.getContext().getContentResolver().unregisterContentObserver(rotationObserver);
    }
    super.onDetachedFromWindow();
  }

  public boolean hasChildView(View view) {
    return indexOfChild(view) >= 0;
  }

  /**
   * Views that are not children of this container are ignored instead of being passed to
   * FrameLayout.
   */
  @Override
  public void removeView(View view)
  {
    if (hasChildView(view)) {
      super.removeView(view);
    }
  }

  /**
   * Does nothing when locked or when the context is not an Activity.
   */
  public void setLandScape()
  {
    if (locked) return;
    if (!(this.getContext() instanceof Activity)) return;
    boolean wasLandscape = this.landscape;
    this.landscape = true;
    if (!systemAutoRotate) {
      ((Activity)this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    } else
    {
      ((Activity)this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    ((Activity)this.getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // The portrait size is saved only when switching from portrait, so a second landscape call
    // does not overwrite it with the -1 full-screen values.
    if (!wasLandscape) {
      this.savedHeight = this.getLayoutParams().height;
      this.savedWidth = this.getLayoutParams().width;
    }
    // Margins and size are rewritten only under a LinearLayout or RelativeLayout parent; for any
    // other parent the method returns here, so onLandscapeApplied and the listener are not called.
    if (!((this.getParent() instanceof LinearLayout)) && !((this.getParent() instanceof RelativeLayout))) return;
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
    if (!wasLandscape) {
      this.savedLeftMargin = layoutParams.leftMargin;
      this.savedTopMargin = layoutParams.topMargin;
      this.savedRightMargin = layoutParams.rightMargin;
      this.savedBottomMargin = layoutParams.bottomMargin;
    }
    layoutParams.bottomMargin = 0;
    layoutParams.rightMargin = 0;
    layoutParams.topMargin = 0;
    layoutParams.leftMargin = 0;
    // -1 is MATCH_PARENT in both dimensions, so with zero margins the view fills its parent.
    layoutParams.height = -1;
    layoutParams.width = -1;
    setLayoutParams(layoutParams);
    onLandscapeApplied();
    // The listener receives 1 for landscape and 0 for portrait.
    if (orientationListener != null) this.orientationListener.onScreenOrientationChange(1);
  }

  public void setPortrait()
  {
    if (locked) return;
    if (!(this.getContext() instanceof Activity)) return;
    this.landscape = false;
    if (!systemAutoRotate) {
      ((Activity)this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    } else {
      ((Activity)this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    ((Activity)this.getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // The window call above clears only FLAG_FULLSCREEN, because setFlags changes just the bits in
    // its mask and FLAG_FORCE_NOT_FULLSCREEN lies outside it. The size is restored on the existing
    // params object before the parent check, so it applies to any parent. setLayoutParams, the
    // margins, onPortraitApplied and the listener run only under a LinearLayout or RelativeLayout.
    this.getLayoutParams().height = this.savedHeight;
    this.getLayoutParams().width = this.savedWidth;
    if (!((this.getParent() instanceof LinearLayout)) && !((this.getParent() instanceof RelativeLayout))) return;
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
    layoutParams.leftMargin = this.savedLeftMargin;
    layoutParams.topMargin = this.savedTopMargin;
    layoutParams.rightMargin = this.savedRightMargin;
    layoutParams.bottomMargin = this.savedBottomMargin;
    setLayoutParams(layoutParams);
    onPortraitApplied();
    if (orientationListener != null) this.orientationListener.onScreenOrientationChange(0);
  }

  public boolean isLocked() {
    return locked;
  }

  public void setOnScreenOrientationChangeListener(OnOrientationChangeListener orientationChangeListener) {
    this.orientationListener = orientationChangeListener;
  }

  /**
   * Returns the activity set through setCurentActivity while it is still alive, otherwise this
   * view's context.
   */
  public Context getCurentActivity() {
    if ((currentActivity != null) && (currentActivity.get() != null)) return (Context)currentActivity.get();
    return getContext();
  }

  public void setCurentActivity(Activity activity) {
    currentActivity = new WeakReference<>(activity);
  }

  /**
   * Empty hooks for subclasses, called after the new layout params are applied.
   */
  public void onLandscapeApplied()
  {
  }

  public void onPortraitApplied()
  {
  }

  /**
   * Chooses by the new configuration's dp size: wider than tall selects landscape, so 732x411 dp
   * calls setLandScape and 411x732 calls setPortrait. It is skipped before the first layout,
   * during a pending manual rotation, when locked, or when systemAutoRotate is true.
   */
  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
    if (paramConfiguration == null) return;
    if (!(layoutReady)) return;
    if (rotationPending) return;
    if (locked) return;
    if (systemAutoRotate) {
      return;
    }
    if (paramConfiguration.screenWidthDp > paramConfiguration.screenHeightDp)
      setLandScape();
    else
      setPortrait();
  }

  /**
   * Static accessors that let the nested listener and observer reach this instance's state.
   */
  public static OrientationHandler getOrientationHandler(ScreenOrientationContainer instance) {
    return instance.orientationHandler;
  }

  public static boolean setSystemAutoRotate(ScreenOrientationContainer instance, boolean systemAutoRotate) {
    // Returns the value just assigned.
    return instance.systemAutoRotate = systemAutoRotate;
  }

  public static void refreshOrientation(ScreenOrientationContainer instance) {
    instance.refreshOrientation();
  }

  /**
   * Clears rotationPending. With systemAutoRotate false it requests the full sensor orientation
   * and listens to the accelerometer; otherwise it pins the current physical rotation and stops
   * listening.
   */
  private void refreshOrientation() {
    if (locked) return;
    rotationPending = false;
    if (!systemAutoRotate) {
      if (fallbackMode == 1) ((Activity)this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      registerSensor();
    } else {
      applyRotationOrientation();
      unregisterSensor();
    }
  }

  /**
   * Keeps the screen in its current physical rotation. In landscape, a display rotation of 270
   * degrees selects reverse landscape; in portrait, 180 selects reverse portrait; any other
   * rotation selects the normal variant.
   */
  private void applyRotationOrientation() {
    if (isLandscape()) {
      if (getDisplayRotation() == 270)
        ((Activity)this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
      else
        ((Activity)this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    else if (getDisplayRotation() == 180)
      ((Activity)this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    else
      ((Activity)this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  /**
   * Maps Display.getRotation codes 1, 2 and 3 (Surface.ROTATION_90, 180 and 270) to degrees.
   * ROTATION_0, a non-Activity context or any exception yields 0.
   */
  public int getDisplayRotation()
  {
    Context activity = getContext();
    if (activity == null) return 0;
    if ((activity instanceof Activity)) {
      try {
        int rotation = ((Activity)activity).getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == 1)
          return 90;
        if (rotation == 2)
          return 180;
        if (rotation == 3) {
          return 270;
        }
      }
      catch (Exception localException)
      {
      }
    }

    return 0;
  }

  public void registerSensor()
  {
    sensorRegistered = true;
    // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL.
    sensorManager.registerListener(sensorListener, accelerometer, 3);
  }

  public void unregisterSensor() {
    sensorRegistered = false;
    sensorManager.unregisterListener(sensorListener);
  }

  /**
   * Manual toggle: drops any queued release message and sets rotationPending, so that
   * configuration changes and sensor readings do not at once undo the switch; then it flips to the
   * other orientation.
   */
  public void switchOrientation() {
    if (transitionInProgress) return;
    if (orientationHandler != null) orientationHandler.removeMessages(1);
    rotationPending = true;

    if (!(getContext() instanceof Activity)) return;
    if (isLandscape())
      setPortrait();
    else
      setLandScape();
  }

  public boolean isTransitioning()
  {
    return transitionInProgress;
  }

  public boolean isLandscape() {
    return landscape;
  }

  /**
   * Unregisters the settings observer and the sensor.
   */
  public void release() {
    getContext().getContentResolver().unregisterContentObserver(rotationObserver);
    unregisterSensor();
  }

  /**
   * Saves the requested orientation, replaces it with the fixed landscape or portrait value for
   * the current state, and unregisters the sensor, noting this for resume. It pairs with resume; a
   * resume without an earlier pause requests the initial value 1, which is portrait.
   */
  public void pause()
  {
    savedRequestedOrientation = ((Activity)getContext()).getRequestedOrientation();

    if (isLandscape())
      ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    else {
      ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    if (sensorRegistered) {
      resumeSensorPending = true;
      unregisterSensor();
    }
  }

  public void resume() {
    ((Activity)getContext()).setRequestedOrientation(savedRequestedOrientation);
    if (resumeSensorPending) {
      resumeSensorPending = false;
      registerSensor();
    }
  }

  /**
   * Sets transitionInProgress, which makes switchOrientation ignore calls. On the next global
   * layout it switches to landscape, then requests SCREEN_ORIENTATION_LANDSCAPE over whatever
   * setLandScape requested, and stops listening to the sensor.
   */
  public void forceLandscapeOnLayout()
  {
    transitionInProgress = true;
    this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        ScreenOrientationContainer.this.setLandScape();
        ((Activity)ScreenOrientationContainer.this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ScreenOrientationContainer.this.unregisterSensor();
        if (Build.VERSION.SDK_INT >= 16)
          ScreenOrientationContainer.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
          ScreenOrientationContainer.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
  }

  /**
   * Releases a forced orientation back to the sensor once the device is physically held in that
   * orientation. It holds the container weakly and reads gravity along x and y from the
   * accelerometer.
   */
  public static class OrientationSensorListener
  implements SensorEventListener
{
  private WeakReference<ScreenOrientationContainer> weakContainer;

  public OrientationSensorListener(ScreenOrientationContainer containerHost)
  {
    weakContainer = new WeakReference<>(containerHost);
  }

  public void onSensorChanged(SensorEvent sensorEvent)
  {
    ScreenOrientationContainer container = weakContainer.get();
    if (container == null) return;
    if (!(container.getContext() instanceof Activity)) return;
    if (container.locked) return;
    float x = sensorEvent.values[0]; float y = sensorEvent.values[1];
    int requestedOrientation = ((Activity)container.getContext()).getRequestedOrientation();
    // Acts only when the requested orientation is a landscape code (0 landscape, 8 reverse
    // landscape, 6 sensor landscape) or a portrait code (1 portrait, 7 sensor portrait).
    if ((!(requestedOrientation == 0 || requestedOrientation == 8 || requestedOrientation == 6)) && 
      (requestedOrientation != 1) && (requestedOrientation != 7)) return;

    // Upright means gravity mostly along y; for example x=0.5, y=9.6 gives y-x=9.1 > 4.5. A
    // requested portrait is then released to SCREEN_ORIENTATION_SENSOR, or, while a manual switch
    // is pending, the release is deferred 300 ms through handler message 1.
    if ((y > 5.0F) && (y - x > 4.5F))
    {
      if ((requestedOrientation != 1) && (requestedOrientation != 7)) return;
      if (container.rotationPending) {
        ScreenOrientationContainer.getOrientationHandler(container).sendEmptyMessageDelayed(1, 300L);
      } else
        ((Activity)container.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    } else if (((x > 5.0F) && (x - y > 4.5F)) || ((x < -5.0F) && (y - x > 4.0F)))
    {
      // Sideways means x>5 with x-y>4.5, or x<-5 with y-x>4.0; for example x=-9.5, y=0.3 gives
      // y-x=9.8. Only a requested landscape code is released.
      if ((requestedOrientation != 0) && (requestedOrientation != 8) && (requestedOrientation != 6)) return;
      if (container.rotationPending) {
        ScreenOrientationContainer.getOrientationHandler(container).sendEmptyMessageDelayed(1, 300L);
      } else
        ((Activity)container.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
  }

  public void onAccuracyChanged(Sensor sensor, int i)
  {
  }
}

  /**
   * Receives 1 after a switch to landscape and 0 after a switch to portrait.
   */
  public static abstract interface OnOrientationChangeListener
  {
    public abstract void onScreenOrientationChange(int paramInt);
  }

  public class OrientationHandler extends Handler {
    private WeakReference<ScreenOrientationContainer> weakContainer;

    public OrientationHandler(ScreenOrientationContainer containerHost) {
      weakContainer = new WeakReference<>(containerHost);
    }

    /**
     * Message 1 ends a pending manual rotation and returns the activity to
     * SCREEN_ORIENTATION_SENSOR; switchOrientation removes queued ones before each switch.
     */
    public void handleMessage(Message msg)
    {
      switch (msg.what) {
      case 1:
        ScreenOrientationContainer container = weakContainer.get();
        if (container == null) break;
        container.rotationPending = false;
        ((Activity)container.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      }
    }
  }

  /**
   * Dispatched on orientationHandler when the auto-rotate setting changes. It refreshes
   * systemAutoRotate from DeviceUtils2.isAutoRotateOff, then re-applies sensor or pinned mode
   * through refreshOrientation.
   */
  public class SettingsObserver extends ContentObserver {
    public SettingsObserver(Handler handler) {
      super(handler);
    }

    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      ScreenOrientationContainer.setSystemAutoRotate(ScreenOrientationContainer.this, DeviceUtils2.isAutoRotateOff(ScreenOrientationContainer.this.getContext()));
      ScreenOrientationContainer.refreshOrientation(ScreenOrientationContainer.this);
    }
  }
}
