/*
 * Shows a full-width popup that offers to resume the last item the user watched. On creation it
 * reads "video_len" from the "init" preferences. When that value is 2 and the DJX SDK started
 * successfully, it asks the SDK for the newest history entry and fills the title, subtitle, cover
 * and play button asynchronously from the result. Otherwise it fills them at once from the
 * AlbumModel given to the constructor. On either branch, the play button opens the matching screen
 * and then dismisses the popup.
 */
package com.cydarex.qkvideo.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.lxj.xpopup.core.PositionPopupView;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.ui.drama.DramaApiDetailActivity;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.album.ui.AlbumTextUtils;
import app.util.MediaUtils;
import app.util.SharedPrefsHelper;

import java.util.List;
import java.util.Map;

public class HomeLastRecordDialog extends PositionPopupView {

    /**
     * Read only on the local branch of onCreate, where it must be non-null.
     */
    public AlbumModel album;

    public HomeLastRecordDialog(@NonNull Context context, AlbumModel album) {
        super(context);
        this.album = album;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TextView dialog_title = findViewById(R.id.dialog_title);
        TextView dialog_subtitle = findViewById(R.id.dialog_subtitle);

        // Falls back to 1 when the key is unset, which selects the local album branch.
        int videoLen = (int) new SharedPrefsHelper(getContext(), "init")
                .getValue("video_len", 1);

        if (videoLen == 2 && DJXSdk.isStartSuccess()) {
            // Asks for page 1 with a page size of 1, so at most the single most recent history
            // entry comes back.
            DJXSdk.service().getDramaHistory(1, 1, new IDJXService.IDJXDramaCallback() {
                @Override
                public void onSuccess(List<? extends DJXDrama> list, Map<String, Object> map) {
                    // If the history is empty, the views keep their layout defaults and the play
                    // button gets no listener.
                    if (list.size() > 0) {
                        DJXDrama drama = list.get(0);
                        dialog_title.setText(drama.title);
                        // The subtitle shows the episode the user reached (drama.index) and the
                        // total number of episodes.
                        dialog_subtitle.setText("观看至第" + drama.index + "集 · " + drama.total + "集全");
                        MediaUtils.getInstance().loadImage(drama.coverImage, findViewById(R.id.dialog_cover), getActivity());
                        findViewById(R.id.dialog_btn_play).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                QAPMActionInstrumentation.onClickEventEnter(view, this);
                                // The drama reaches DramaApiDetailActivity through a static setter
                                // on its companion, not through the intent, so it must be set
                                // before startActivity.
                                DramaApiDetailActivity.Companion.setDrama(drama);
                                Intent intent = new Intent(getActivity(), DramaApiDetailActivity.class);
                                getActivity().startActivity(intent);
                                dismiss();
                                QAPMActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                }

                @Override
                public void onError(int i, String s) {
                }
            });
        } else {
            dialog_title.setText(album.getName());
            dialog_subtitle.setText(album.getAreaName());
            // Fills the current-episode and update-status views from the album's play progress.
            AlbumTextUtils.bindPlayProgress((TextView) findViewById(R.id.dialog_curIndex), (TextView) findViewById(R.id.dialog_update), album);
            MediaUtils.getInstance().loadImage(album.getPicH(), (ImageView) findViewById(R.id.dialog_cover), getActivity());
            findViewById(R.id.dialog_btn_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    // Labels the album with a referrer string before the player is launched.
                    album.setmRefer("首页");
                    VideoActivity.showLaunch(getActivity(), album);
                    dismiss();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public int getPopupWidth() {
        // Returns the full screen width, so the popup spans the screen edge to edge.
        return ScreenUtils.getScreenWidth();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_user_last_record;
    }

}
