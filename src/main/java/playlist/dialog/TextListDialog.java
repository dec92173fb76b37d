/*
 * Shows a fixed list of six text entries in a full-screen dialog aligned to the right. The window
 * setup matches the definition list dialog: 60 dp right inset, gradient background and a
 * full-screen decor. Clicking a different row stores its index, passes that row's string to the
 * activity's onSpeedSelected, redraws and closes. Clicking the current row does nothing, and a tap
 * on the background closes the dialog. TextAdapter reads selectedIndex from the dialog on every
 * bind to colour the rows.
 */
package playlist.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.util.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TextListDialog extends Dialog {

    /**
     * Weak reference to the activity cast from the constructor's context, which must therefore be
     * a VideoActivity.
     */
    private WeakReference<VideoActivity> activityRef;
    /**
     * Filled in the constructor and handed to the adapter, so row positions index directly into
     * this list.
     */
    private List<String> items = new ArrayList<>();
    /**
     * A value of -1 leaves every row white; unlike the definition dialog, there is no fallback
     * highlight on row 0.
     */
    private int selectedIndex = -1;
    private TextAdapter adapter;

    public TextListDialog(@NonNull Context context, int selectedIndex) {
        super(context, R.style.PlayListDialogStyle);
        activityRef = new WeakReference<>((VideoActivity) context);
        this.selectedIndex = selectedIndex;
        // Six entries are added, so valid positions and meaningful selectedIndex values are 0 to
        // 5.
        items.add("");
        items.add("");
        items.add("");
        items.add("");
        items.add("");
        items.add("");
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play_list);
        RecyclerView recyclerView = findViewById(R.id.select_episodes_recycler);

        View bgView = findViewById(R.id.bg_content);
        // 60 dp of right padding on the background view insets the list from the right edge.
        bgView.setPadding(0, 0, DensityUtils.dp2px(60.0F), 0);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Fills the screen with content vertically centred and pushed to the right.
        attributes.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        window.setAttributes(attributes);
        window.setBackgroundDrawableResource(R.drawable.xml_bg_gradient_video);

        // 沉浸式状态栏实现
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        adapter = new TextAdapter(R.layout.item_play_list_dialog, items, this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The dismiss sits inside this check, so a tap on the already-selected row leaves
                // the dialog open.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    // Passes the clicked row's string, not its index, to the activity.
                    activityRef.get().onSpeedSelected(items.get(position));
                    // Rebinds all rows so the orange highlight moves to the new selectedIndex.
                    TextListDialog.this.adapter.notifyDataSetChanged();
                    dismiss();
                }

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Keeps its dialog to read selectedIndex.
     */
    public static class TextAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        private final TextListDialog dialog;

        public TextAdapter(int item_play_list_dialog, @Nullable List<String> definitions, TextListDialog dialog) {
            super(item_play_list_dialog, definitions);
            this.dialog = dialog;
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, String definition) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            holder.itemView.setLayoutParams(layoutParams);
            // Only the row equal to selectedIndex is orange. With the initial -1, no row matches.
            if (holder.getLayoutPosition() == dialog.selectedIndex) {
                holder.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(R.color.default_font_orange));
            } else {
                holder.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(com.fun.sdk.R.color.white));
            }
            // Rows get 15 dp vertical padding, a transparent content background and 16 sp text,
            // all reapplied on each bind.
            holder.itemView.setPadding(0, ConvertUtils.dp2px(15), 0, ConvertUtils.dp2px(15));
            holder.setText(R.id.item_select_episodes, definition);
            holder.setBackgroundColor(com.fun.sdk.R.id.content, Color.TRANSPARENT);
            TextView textView = holder.getView(R.id.item_select_episodes);
            textView.setTextSize(16);
        }
    }
}
