/*
 * Holds a video view weakly so this wrapper does not keep it alive, and forwards frame clock,
 * render state, size and listener calls to it. Once the view has been collected, setters do
 * nothing and queries return false or 0.
 */
package app.adx;

import com.hunantv.media.widget.IVideoView;

import java.lang.ref.WeakReference;

public class PlayerViewRef {
    public WeakReference<IVideoView> view2;

    public PlayerViewRef(IVideoView view) {
        this.view2 = new WeakReference<>(view);
    }

    public void setFrameClockMs(long time) {
        if (this.view2 != null && this.view2.get() != null) {
            // The long time is narrowed to int for the view call.
            this.view2.get().setVideoFrameClockNotifyMs((int) time);
        }
    }

    public boolean isRendered2() {
        if (this.view2 != null && this.view2.get() != null) {
            return this.view2.get().isRendered();
        }
        return false;
    }

    public int getRenderWidth() {
        if (this.view2 != null && this.view2.get() != null) {
            // The size comes from the view's render view, not from the video view itself.
            return this.view2.get().getRenderView().getWidth();
        }
        return 0;
    }

    public int getRenderHeight() {
        if (this.view2 != null && this.view2.get() != null) {
            return this.view2.get().getRenderView().getHeight();
        }
        return 0;
    }

    public void setOnFrameListener2(IVideoView.OnFrameListener listener) {
        if (this.view2 != null && this.view2.get() != null) {
            this.view2.get().setOnFrameListener(listener);
        }
    }

    public void setOnAVPlayListener2(IVideoView.OnAVPlayListener listener) {
        if (this.view2 != null && this.view2.get() != null) {
            this.view2.get().setOnAVPlayListener(listener);
        }
    }
}
