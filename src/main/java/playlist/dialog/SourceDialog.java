/*
 * Shows a list of play sources by name in a dialog that wraps its content and is centred on
 * screen. Clicking a different row stores its index, calls the activity's switchSource with it,
 * redraws and closes. Clicking the current row does nothing and leaves the dialog open. No
 * background tap handler or status bar setup is installed, so closing without a choice relies on
 * the Dialog's own behaviour.
 */
package playlist.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.ui.video.VideoActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * SourceAdapter reads selectedIndex directly from this dialog on every bind, so changing the field
 * must be followed by a notify call for the colours to update.
 */
public class SourceDialog extends Dialog {

    private WeakReference<VideoActivity> activityRef;
    private int itemCount = 4;
    /**
     * Compared against adapter layout positions, so it is an index into sources.
     */
    private int selectedIndex;
    private List<PlaySourceModel> sources;
    private SourceAdapter adapter;

    public SourceDialog(@NonNull Context context, int selectedIndex, List<PlaySourceModel> sources) {
        super(context, R.style.PlayListDialogStyle);
        // The context is cast to VideoActivity, and the activity is held weakly.
        activityRef = new WeakReference<>((VideoActivity) context);
        this.selectedIndex = selectedIndex;
        this.sources = sources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play_list);
        RecyclerView recyclerView = findViewById(R.id.select_episodes_recycler);
        Window window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();

        // Unlike the other list dialogs, this window wraps its content and is centred, so its size
        // follows the list.
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);

        adapter = new SourceAdapter(R.layout.item_play_list_dialog, sources, this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // For example, with selectedIndex 1, tapping row 1 is ignored, while tapping row 3
                // sets selectedIndex to 3 and passes 3 to switchSource before closing.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    activityRef.get().switchSource(position);
                    SourceDialog.this.adapter.notifyDataSetChanged();
                    dismiss();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public static class SourceAdapter extends BaseQuickAdapter<PlaySourceModel, BaseViewHolder> {

        private SourceDialog dialog;

        /**
         * Keeps the dialog so convert can read the current selectedIndex.
         */
        public SourceAdapter(int item_play_list_dialog, @Nullable List<PlaySourceModel> sources, SourceDialog dialog) {
            super(item_play_list_dialog, sources);
            this.dialog = dialog;
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, PlaySourceModel source) {
            // Only the row equal to selectedIndex is orange; all others are white. Both colours
            // are set on every bind so recycled rows never keep an old colour.
            if (holder.getLayoutPosition() == dialog.selectedIndex) {
                holder.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(R.color.default_font_orange));

            } else {
                holder.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(com.fun.sdk.R.color.white));
            }
            // The row text is the source's name.
            holder.setText(R.id.item_select_episodes, source.getName());
        }
    }
}
