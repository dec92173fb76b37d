/*
 * Carries out a source switch once the user confirms the prompt shown when the chosen source has
 * no episode at the current index. It moves the activity's episode index into range and stores the
 * new source index on the fragment. It then rebuilds the episode adapter from that source plus the
 * album's first referral module and asks the activity to switch source. Last, it updates the
 * source label, logo and orientation setting. It reaches the fragment, activity and views through
 * the parent SourceSelectListener and its SourceClickListener.
 */
package com.cydarex.qkvideo.ui.video;

import android.view.View;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumPlayerType;
import com.cydarex.qkvideo.bean.EnumVideoChineseType;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.bean.VideoInfoItemType;

import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.ArrayList;
import java.util.List;

// 源确认回调
public class VideoInfoFragment$AlbumAdapter$SourceClickListener$SourceSelectListener$ConfirmSwitchListener implements OnConfirmListener {

    /**
     * Parent listener; its clickListener supplies the adapter, source list, album and views used
     * below.
     */
    public final VideoInfoFragment$AlbumAdapter$SourceClickListener$SourceSelectListener selectListener;
    /**
     * Source chosen in the dialog; only its episode count is read here.
     */
    public final PlaySourceModel model;
    /**
     * Position of the chosen source, stored as the fragment's playSourceIndex and used to pick the
     * label and logo.
     */
    public final int index;

    public VideoInfoFragment$AlbumAdapter$SourceClickListener$SourceSelectListener$ConfirmSwitchListener(
            VideoInfoFragment$AlbumAdapter$SourceClickListener$SourceSelectListener selectListener,
            PlaySourceModel model, int index) {
        this.selectListener = selectListener;
        this.model = model;
        this.index = index;
    }

    @Override
    public void onConfirm() {
        String sourceChineseName;
        //切换要播放的视频源
        if (VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter)).episodeIndex >= model.getEpisodes().size()) {
            // A past-the-end index is clamped to the last episode, so an index of 12 with 10
            // episodes becomes 9. SourceSelectListener only builds this listener for a non-M1905
            // source with at least one episode, so the result there is 0 or more.
            VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter)).episodeIndex = model.getEpisodes().size() - 1;
        } else {
            // An index already in range restarts at the first episode on this path, unlike the
            // direct path in SourceSelectListener, which keeps it.
            VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter)).episodeIndex = 0;
        }
        // Stored before the list is rebuilt and switchSource is called, because both read
        // playSourceIndex back from the fragment.
        VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter).playSourceIndex = index;
        List<VideoInfoItemType> localRecyclerItemTypes = new ArrayList<>();
        for (PlayEpisodesModel playEpisodesModel : ((PlaySourceModel) selectListener.clickListener.sources
                .get(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter).playSourceIndex)).getEpisodes()) {
            // Each episode of the new source becomes a row of view type 1.
            localRecyclerItemTypes.add(new VideoInfoItemType(playEpisodesModel, 1));
        }
        if (selectListener.clickListener.album.getModuleReferralList() != null
                && selectListener.clickListener.album.getModuleReferralList().size() > 0) {
            // Only the first referral module is appended, as view type 2, after all episode rows.
            AlbumModel.ModuleReferralListBean moduleReferralListBean = selectListener.clickListener.album.getModuleReferralList().get(0);
            localRecyclerItemTypes.add(new VideoInfoItemType(moduleReferralListBean, 2));
        }

        // setNewData replaces the episode adapter's rows with the rebuilt list.
        VideoInfoFragment.AlbumAdapter.getEpisodeAdapter(VideoInfoFragment.getAlbumAdapter(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter))).setNewData(localRecyclerItemTypes);
        VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter))
                .switchSource(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter).playSourceIndex);
        // The label and logo come from clickListener.sources at index, the same list the episode
        // rows were built from.
        sourceChineseName = EnumVideoChineseType.getString(((PlaySourceModel) selectListener.clickListener.sources.get(index)).getPlayType(),
                ((PlaySourceModel) selectListener.clickListener.sources.get(index)).getName());
        selectListener.clickListener.sourceText.setText(sourceChineseName);

        // MG and OBRILOR force landscape only, and the other listed web types clear it. M1905
        // leaves the landscape setting as it was. An unlisted type leaves the logo unchanged.
        switch (EnumPlayerType.getByValue(((PlaySourceModel) selectListener.clickListener.sources.get(index)).getPlayType())) {
            case WEB:
                selectListener.clickListener.logoView.setVisibility(View.VISIBLE);
                selectListener.clickListener.logoView.setImageResource(R.drawable.ic_default_head);
                VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter)).setOrientationEnabled(false);
                break;
            case WEB2:
                selectListener.clickListener.logoView.setVisibility(View.VISIBLE);
                selectListener.clickListener.logoView.setImageResource(R.drawable.ic_default_head2);
                VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter)).setOrientationEnabled(false);
                break;
            case AIQIYI:
                selectListener.clickListener.logoView.setVisibility(View.VISIBLE);
                selectListener.clickListener.logoView.setImageResource(R.drawable.logo_iqiyi);
                VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter)).setOrientationEnabled(false);
                break;
            case YOUKU:
                selectListener.clickListener.logoView.setVisibility(View.VISIBLE);
                selectListener.clickListener.logoView.setImageResource(R.drawable.logo_youku);
                VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter)).setOrientationEnabled(false);
                break;
            case TX:
                selectListener.clickListener.logoView.setVisibility(View.VISIBLE);
                selectListener.clickListener.logoView.setImageResource(R.drawable.logo_tx);
                VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter)).setOrientationEnabled(false);
                break;
            case MG:
                selectListener.clickListener.logoView.setVisibility(View.VISIBLE);
                selectListener.clickListener.logoView.setImageResource(R.drawable.logo_mg);
                VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter)).setOrientationEnabled(true);
                break;
            case M1905:
                selectListener.clickListener.logoView.setVisibility(View.VISIBLE);
                selectListener.clickListener.logoView.setImageResource(R.drawable.icon_play_1905_logo);
                break;
            case OBRILOR:
                selectListener.clickListener.logoView.setVisibility(View.VISIBLE);
                selectListener.clickListener.logoView.setImageResource(R.drawable.icon_play_fx_logo);
                VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(selectListener.clickListener.adapter)).setOrientationEnabled(true);
                break;
        }
    }
}
