/*
 * Handles a pick in the source dialog. An empty source is refused. If the current episode is
 * missing from the target source, the user is asked to confirm; otherwise the source is switched
 * at once. The direct switch rebuilds the list, calls switchSource and updates the label and logo
 * exactly as ConfirmSwitchListener does, but it keeps the activity's episode index. M1905 sources
 * skip both the empty check and the confirmation. onDismiss undoes the state that
 * SourceClickListener set when it opened the dialog.
 */
package com.cydarex.qkvideo.ui.video;

import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumPlayerType;
import com.cydarex.qkvideo.bean.EnumVideoChineseType;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.bean.VideoInfoItemType;
import com.cydarex.qkvideo.ui.video.dialog.VideoDetailSourceDialog;

import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

// 源选择回调
public class VideoInfoFragment$AlbumAdapter$SourceClickListener$SourceSelectListener implements VideoDetailSourceDialog.SourceSelectListener {

    /**
     * Click listener that opened the dialog; it holds the adapter, source list, album and views
     * that this class updates.
     */
    public final VideoInfoFragment$AlbumAdapter$SourceClickListener clickListener;

    public VideoInfoFragment$AlbumAdapter$SourceClickListener$SourceSelectListener(
            VideoInfoFragment$AlbumAdapter$SourceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onItemSelected(View view, int index) {
        // A null source list ends the selection with no change to the source, the list or the
        // views.
        if (VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter)).album.getSourceList() == null) {
            return;
        }
        // The model is read from the activity's album, while the rows and label below read
        // clickListener.sources at the same index.
        PlaySourceModel model = VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter)).album
                .getSourceList().get(index);
        // 不支持换源
        if (model.getEpisodes().size() == 0 && model.getPlayType() != EnumPlayerType.M1905.getValue()) {
            // A non-M1905 source with no episodes is refused with a toast; an M1905 source with no
            // episodes goes on to the switch.
            ToastUtils.showShort("所选源为空，无法切换");
            return;
        }
        if (VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter)).episodeIndex >= model.getEpisodes().size()
                && model.getPlayType() != EnumPlayerType.M1905.getValue()) {
            // An out-of-range current episode, such as index 12 against 10 episodes, hands the
            // switch to ConfirmSwitchListener. Nothing changes unless the user confirms.
            new XPopup.Builder(VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter)))
                    .asConfirm("切换源", "目标源没有当前集数，是否切换？",
                            new VideoInfoFragment$AlbumAdapter$SourceClickListener$SourceSelectListener$ConfirmSwitchListener(this, model, index))
                    .show();
        } else {
            String sourceChineseName;
            // On the direct path episodeIndex is left as is, because it is in range or the source
            // is M1905. playSourceIndex is set first because the list rebuild and switchSource
            // read it back.
            VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter).playSourceIndex = index;
            List<VideoInfoItemType> localRecyclerItemTypes = new ArrayList<>();
            for (PlayEpisodesModel playEpisodesModel : ((PlaySourceModel) clickListener.sources
                    .get(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter).playSourceIndex)).getEpisodes()) {
                localRecyclerItemTypes.add(new VideoInfoItemType(playEpisodesModel, 1));
            }
            if (clickListener.album.getModuleReferralList() != null && clickListener.album.getModuleReferralList().size() > 0) {
                AlbumModel.ModuleReferralListBean moduleReferralListBean = clickListener.album.getModuleReferralList().get(0);
                // Episode rows are type 1, and the first referral module, if any, is appended as
                // type 2. An M1905 source with no episodes therefore shows only that referral row.
                localRecyclerItemTypes.add(new VideoInfoItemType(moduleReferralListBean, 2));
            }

            VideoInfoFragment.AlbumAdapter.getEpisodeAdapter(VideoInfoFragment.getAlbumAdapter(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter))).setNewData(localRecyclerItemTypes);
            VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter))
                    .switchSource(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter).playSourceIndex);
            sourceChineseName = EnumVideoChineseType.getString(((PlaySourceModel) clickListener.sources.get(index)).getPlayType(),
                    ((PlaySourceModel) clickListener.sources.get(index)).getName());
            clickListener.sourceText.setText(sourceChineseName);

            // This logo and orientation mapping is the same as the one in ConfirmSwitchListener,
            // so a change to either one has to be made in both.
            switch (EnumPlayerType.getByValue(((PlaySourceModel) clickListener.sources.get(index)).getPlayType())) {
                case WEB:
                    clickListener.logoView.setVisibility(View.VISIBLE);
                    clickListener.logoView.setImageResource(R.drawable.ic_default_head);
                    VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter)).setOrientationEnabled(false);
                    break;
                case WEB2:
                    clickListener.logoView.setVisibility(View.VISIBLE);
                    clickListener.logoView.setImageResource(R.drawable.ic_default_head2);
                    VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter)).setOrientationEnabled(false);
                    break;
                case AIQIYI:
                    clickListener.logoView.setVisibility(View.VISIBLE);
                    clickListener.logoView.setImageResource(R.drawable.logo_iqiyi);
                    VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter)).setOrientationEnabled(false);
                    break;
                case YOUKU:
                    clickListener.logoView.setVisibility(View.VISIBLE);
                    clickListener.logoView.setImageResource(R.drawable.logo_youku);
                    VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter)).setOrientationEnabled(false);
                    break;
                case TX:
                    clickListener.logoView.setVisibility(View.VISIBLE);
                    clickListener.logoView.setImageResource(R.drawable.logo_tx);
                    VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter)).setOrientationEnabled(false);
                    break;
                case MG:
                    clickListener.logoView.setVisibility(View.VISIBLE);
                    clickListener.logoView.setImageResource(R.drawable.logo_mg);
                    VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter)).setOrientationEnabled(true);
                    break;
                case M1905:
                    clickListener.logoView.setVisibility(View.VISIBLE);
                    clickListener.logoView.setImageResource(R.drawable.icon_play_1905_logo);
                    break;
                case OBRILOR:
                    clickListener.logoView.setVisibility(View.VISIBLE);
                    clickListener.logoView.setImageResource(R.drawable.icon_play_fx_logo);
                    VideoInfoFragment.getVideoActivity(VideoInfoFragment.AlbumAdapter.getFragment(clickListener.adapter)).setOrientationEnabled(true);
                    break;
            }
        }
    }

    @Override
    public void onDismiss() {
        // Clears the allLoaded flag and the selected indicator that SourceClickListener.onClick
        // set, whether or not a source was picked.
        VideoInfoFragment.AlbumAdapter.setAllLoaded(clickListener.adapter, false);
        clickListener.indicator.setSelected(false);
    }
}
