package app.core.player.render.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import xyz.doikki.videoplayer.player.AbstractPlayer;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.render.IRenderView;
import xyz.doikki.videoplayer.render.RenderViewFactory;
import xyz.doikki.videoplayer.render.TextureRenderView;

/**
 * Render views for the full-page short-video feed: portrait videos fill the page (centre crop),
 * landscape ones keep their whole picture.
 */
public class ShortRenderViewFactory extends RenderViewFactory {

    public static ShortRenderViewFactory create() {
        return new ShortRenderViewFactory();
    }

    @Override
    public IRenderView createRenderView(Context context) {
        return new ShortRenderView(new TextureRenderView(context));
    }

    static final class ShortRenderView implements IRenderView {

        private final IRenderView renderView;

        ShortRenderView(IRenderView renderView) {
            this.renderView = renderView;
        }

        @Override
        public void attachToPlayer(AbstractPlayer player) {
            renderView.attachToPlayer(player);
        }

        @Override
        public void setVideoSize(int videoWidth, int videoHeight) {
            if (videoWidth > 0 && videoHeight > 0) {
                renderView.setVideoSize(videoWidth, videoHeight);
                renderView.setScaleType(videoHeight > videoWidth
                        ? VideoView.SCREEN_SCALE_CENTER_CROP : VideoView.SCREEN_SCALE_DEFAULT);
            }
        }

        @Override
        public void setVideoRotation(int degree) {
            renderView.setVideoRotation(degree);
        }

        /** The scale follows the video's shape; requests from the video view are ignored. */
        @Override
        public void setScaleType(int scaleType) {
        }

        @Override
        public View getView() {
            return renderView.getView();
        }

        @Override
        public Bitmap doScreenShot() {
            return renderView.doScreenShot();
        }

        @Override
        public void release() {
            renderView.release();
        }
    }
}
