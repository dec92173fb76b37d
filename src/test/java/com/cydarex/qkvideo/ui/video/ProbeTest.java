package com.cydarex.qkvideo.ui.video;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import playlist.dialog.*;

@RunWith(TestHost.Runner.class)
public class ProbeTest extends VideoActivityTest {
    @Test
    public void probe() {
        VideoActivity activity = open("a103").get();
        waitPlaying(activity, "第1集");
        tap(activity.findViewById(R.id.av_btn_fullscreen));
        tap(activity.findViewById(R.id.av_btn_speed));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Object vr = d.getWindow().getDecorView().getViewRootImpl();
        dump(d.getWindow().getDecorView(), "DBG1 ");
        System.out.println("DBG vr=" + vr + " showing=" + d.isShowing() + " created=" + org.robolectric.util.ReflectionHelpers.getField(d, "mCreated") + " decor=" + org.robolectric.util.ReflectionHelpers.getField(d, "mDecor") + " same=" + (org.robolectric.util.ReflectionHelpers.getField(d, "mDecor") == d.getWindow().getDecorView()));
        java.util.List<?> views = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (Object o : views) System.out.println("DBG wm view " + o + " attached=" + ((View) o).isAttachedToWindow());
        java.util.List<?> roots = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mRoots");
        Object r = roots.get(roots.size() - 1);
        for (String f : new String[]{"mTraversalScheduled", "mStopped", "mAdded", "mFirst", "mAppVisible", "mIsInTraversal", "mWinFrame", "mViewVisibility", "mLayoutRequested", "mTraversalBarrier", "mPausedForTransition", "mIsDrawing", "mWindowAttributes"}) {
            try { System.out.println("DBG root " + f + "=" + org.robolectric.util.ReflectionHelpers.getField(r, f)); } catch (Throwable t) { System.out.println("DBG root " + f + " ?"); }
        }
        Object ch = org.robolectric.util.ReflectionHelpers.getField(r, "mChoreographer");
        System.out.println("DBG choreo " + ch + " main=" + android.view.Choreographer.getInstance() + " frameScheduled=" + org.robolectric.util.ReflectionHelpers.getField(ch, "mFrameScheduled") + " lastFrame=" + org.robolectric.util.ReflectionHelpers.getField(ch, "mLastFrameTimeNanos") + " now=" + System.nanoTime() + " uptime=" + android.os.SystemClock.uptimeMillis());
        System.out.println("DBG queue " + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle() + " next=" + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
        Object q = android.os.Looper.getMainLooper().getQueue();
        Object m = org.robolectric.util.ReflectionHelpers.getField(q, "mMessages");
        int n = 0;
        while (m != null && n < 15) { System.out.println("DBG msg " + m + " target=" + org.robolectric.util.ReflectionHelpers.getField(m, "target") + " async=" + ((android.os.Message) m).isAsynchronous()); m = org.robolectric.util.ReflectionHelpers.getField(m, "next"); n++; }
        if (vr != null) for (String f : new String[]{"mTraversalScheduled", "mStopped", "mAdded", "mFirst", "mAppVisible", "mWillDrawSoon", "mIsInTraversal", "mWinFrame", "mViewVisibility", "mLayoutRequested"}) {
            try { System.out.println("DBG " + f + "=" + org.robolectric.util.ReflectionHelpers.getField(vr, f)); } catch (Throwable e) { System.out.println("DBG " + f + " ?"); }
        }
        tap(activity.findViewById(R.id.av_btn_select_episodes));
        android.app.Dialog e = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Object vr2 = e.getWindow().getDecorView().getViewRootImpl();
        if (vr2 != null) for (String f : new String[]{"mAppVisible", "mViewVisibility", "mWindowAttributes"}) {
            try { System.out.println("DBG2 " + f + "=" + org.robolectric.util.ReflectionHelpers.getField(vr2, f)); } catch (Throwable t) { System.out.println("DBG2 " + f + " ?"); }
        }
        System.out.println("DBG2 size " + e.getWindow().getDecorView().getWidth() + " " + e.getClass());
        dump(e.getWindow().getDecorView(), "DBG2 ");
    }
    static void dump(View v, String ind) {
        String name = v.getId() != View.NO_ID ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + name + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + " lr=" + v.isLayoutRequested());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
