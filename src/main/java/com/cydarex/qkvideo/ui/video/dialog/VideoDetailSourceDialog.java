/*
 * Shows a popup, attached to an anchor view, that lists a video's play sources, highlights the
 * source the fragment is using now, and reports a different choice through a listener. onCreate
 * builds a vertical list whose adapter copies the fragment's playSourceIndex once, so the
 * highlight stays fixed while the popup is open. A tap on another row calls onItemSelected and
 * then dismisses the popup. A tap on the current row only dismisses it. setListener must be called
 * before the popup is shown, since the click handler and onDismiss both call the listener without
 * a null check.
 */
package com.cydarex.qkvideo.ui.video.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lxj.xpopup.core.AttachPopupView;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.EnumVideoChineseType;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.ui.video.VideoInfoFragment;

import java.util.List;

@SuppressLint("ViewConstructor")
public class VideoDetailSourceDialog extends AttachPopupView {
    private final List<PlaySourceModel> sources;
    private final VideoInfoFragment fragment;
    private SourceSelectListener listener;

    public VideoDetailSourceDialog(@NonNull Context context, List<PlaySourceModel> sources, VideoInfoFragment fragment) {
        super(context);
        this.sources = sources;
        this.fragment = fragment;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_play_detail_source;
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RecyclerView rv = findViewById(R.id.play_detail_source_dialog_recycler);
        BaseQuickAdapter<PlaySourceModel, BaseViewHolder>
            adapter = new SourceAdapter(R.layout.item_play_source_dialog, fragment.playSourceIndex);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Example: with playSourceIndex 1, tapping row 1 just closes the popup, while
                // tapping row 2 first calls onItemSelected(view, 2) and then closes it.
                if (fragment.playSourceIndex != position) {
                    VideoDetailSourceDialog.this.listener.onItemSelected(view, position);
                }
                dismiss();
            }
        });
        adapter.setNewData(sources);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Runs however the popup was closed, so the listener gets onDismiss after any
        // onItemSelected from a tap.
        listener.onDismiss();
    }

    /**
     * Returns this so the call can be chained onto the constructor before the popup is shown.
     */
    public VideoDetailSourceDialog setListener(SourceSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public interface SourceSelectListener {
        void onItemSelected(View view, int position);

        void onDismiss();
    }

    public static class SourceAdapter extends BaseQuickAdapter<PlaySourceModel, BaseViewHolder> {
        private final int selectedIndex;

        public SourceAdapter(int layoutResId, int selectedIndex) {
            super(layoutResId);
            this.selectedIndex = selectedIndex;
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, PlaySourceModel item) {
            // The row's layout position is compared with the index copied at construction. Both
            // branches set a colour, because recycled rows would otherwise keep the colour from
            // their last item.
            if (selectedIndex == helper.getLayoutPosition()) {
                helper.setTextColor(R.id.item_source_text, ColorUtils.getColor(R.color.default_font_orange));
            } else {
                helper.setTextColor(R.id.item_source_text, ColorUtils.getColor(R.color.default_font_gray_small));
            }
            helper.setText(R.id.item_source_text,
                EnumVideoChineseType.getString(item.getPlayType(), item.getName()));
        }
    }
}
