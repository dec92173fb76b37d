/*
 * Fills an album's intro panel from an AlbumModel passed in the fragment arguments: year, title,
 * director, actors, area, score and description. Its close button swaps the panel back to the info
 * fragment. The fragment is meant to be created through newInstance, because initData reads the
 * model from the arguments bundle and fails without it. The host activity must be a VideoActivity,
 * since initData casts to it and the close handler calls its methods.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

public class VideoInfoDetailFragment extends BaseChildFragment {
    /**
     * Bundle key under which newInstance stores the album and initData reads it back.
     */
    private static final String ARG_ALBUM_KEY = "PlayDetailIntroFragment";
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.intro_year)
    public TextView introYear;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.intro_actor)
    public TextView introActor;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.intro_title)
    public TextView introTitle;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.intro_media_type)
    public TextView introType;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.intro_director)
    public TextView introDirector;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.intro_score)
    public TextView introScore;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.intro_desc)
    public TextView introDesc;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.intro_btn_close)
    public LinearLayout introBtnClose;


    /**
     * Kept from initData so the close handler can reach the activity.
     */
    private VideoActivity videoActivity;

    public static VideoInfoDetailFragment newInstance(AlbumModel model) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_ALBUM_KEY, model);
        VideoInfoDetailFragment fragment = new VideoInfoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_info_detail_intro;
    }


    @Override
    public void initData() {
        super.initData();
        // Throws ClassCastException if any other activity hosts this fragment.
        videoActivity = (VideoActivity) activity;
        AlbumModel albumModel = (AlbumModel) getArguments().getSerializable(ARG_ALBUM_KEY);
        introYear.setText(albumModel.getScreenYear());
        introTitle.setText(albumModel.getName());
        introDirector.setText(albumModel.getDirectorName());
        introActor.setText(albumModel.getActorName());
        // The view bound as the media type shows the album's area name.
        introType.setText(albumModel.getAreaName());
        introScore.setText(albumModel.getScore());
        introDesc.setText(albumModel.getDescription());
        introBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enter and exit calls bracket the handler body, so the instrumentation
                // library records the whole click.
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                // The detail panel is hidden first, and then the info panel is shown in its place.
                videoActivity.hideDetailFragment();
                videoActivity.showInfoFragment();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

}
