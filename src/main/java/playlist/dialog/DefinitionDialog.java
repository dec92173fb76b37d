/*
 * Shows a full-screen list dialog, aligned to the right, that lets the user pick one entry from
 * the caller's definition list for the hosting VideoActivity. onCreate sets up the window and
 * builds a DefinitionAdapter over that list. A row click reports the chosen entry to the activity
 * through onDefinitionSelected and closes the dialog, and a tap on the background only closes it.
 * The adapter reads the dialog's selectedIndex on every bind to colour the current row, so the
 * click handler must update that field before calling notifyDataSetChanged.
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
import com.fun.xm.Definition;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.util.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class DefinitionDialog extends Dialog {

    /**
     * Held weakly so the dialog does not keep the activity reachable. The constructor casts the
     * context, so it must be a VideoActivity or construction throws ClassCastException.
     */
    private final WeakReference<VideoActivity> activityRef;
    /**
     * A value of -1 means the caller gave no selection. The adapter then highlights row 0 instead.
     */
    private int selectedIndex = -1;
    /**
     * Entries may be Definition objects or Strings. Convert sets row text only for these two types
     * and leaves any other type's text untouched.
     */
    private List<Object> definitions;
    private DefinitionAdapter adapter;

    public DefinitionDialog(@NonNull Context context, int selectedIndex, List<Object> definitions) {
        super(context, R.style.PlayListDialogStyle);
        activityRef = new WeakReference<>((VideoActivity) context);
        this.selectedIndex = selectedIndex;
        this.definitions = definitions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play_list);
        RecyclerView recyclerView = findViewById(R.id.select_episodes_recycler);
        View bgView = findViewById(R.id.bg_content);
        // Adds 60 dp of right padding inside the background view, so the list sits inset from the
        // right edge of the full-screen window.
        bgView.setPadding(0, 0, DensityUtils.dp2px(60.0F), 0);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The window fills the screen, and its content is centred vertically and pushed to the
        // right.
        attributes.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        window.setBackgroundDrawableResource(R.drawable.xml_bg_gradient_video);
        window.setAttributes(attributes);
        // 沉浸式状态栏实现
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        adapter = new DefinitionAdapter(R.layout.item_play_list_dialog, definitions, this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A click reports a selection only when it hits a row other than selectedIndex and
                // there are at least two entries. For example, with selectedIndex -1 and three
                // entries, tapping row 0 still reports entry 0, even though row 0 was drawn
                // highlighted. With a single entry, nothing is reported.
                if (selectedIndex != position && definitions.size() > 1) {
                    selectedIndex = position;
                    activityRef.get().onDefinitionSelected(definitions.get(position));
                    // Rebinds every row so the orange highlight moves to the new selectedIndex.
                    DefinitionDialog.this.adapter.notifyDataSetChanged();
                }
                // Runs for every click, so even a repeat or single-entry tap closes the dialog.
                dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click instrumentation enter and exit calls bracket the dismiss, so the tap
                // is recorded as one action.
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Keeps a reference to its dialog so convert can read selectedIndex, which the click handler
     * changes.
     */
    public static class DefinitionAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

        private final DefinitionDialog dialog;

        public DefinitionAdapter(int item_play_list_dialog, @Nullable List<Object> definitions, DefinitionDialog dialog) {
            super(item_play_list_dialog, definitions);
            this.dialog = dialog;
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, Object definition) {
            // The layout position is compared against the dialog's selectedIndex, which the click
            // handler also stores as an adapter position.
            int position = holder.getLayoutPosition();
            if (definition instanceof Definition) {
                holder.setText(R.id.item_select_episodes, ((Definition) definition).getDefinitionText());
            } else if (definition instanceof String) {
                holder.setText(R.id.item_select_episodes, (String) definition);
            }
            // Each row is redrawn with 20 dp top and bottom padding, a transparent content
            // background and 16 sp text, overriding what the shared item layout provides.
            holder.itemView.setPadding(0, ConvertUtils.dp2px(20), 0, ConvertUtils.dp2px(20));
            holder.setBackgroundColor(com.fun.sdk.R.id.content, Color.TRANSPARENT);
            TextView textView = holder.getView(R.id.item_select_episodes);
            textView.setTextSize(16);
            // With no selection (-1), row 0 is orange. Otherwise only the row equal to
            // selectedIndex is orange and all others are white; for example, selectedIndex 2
            // colours row 2 orange and rows 0, 1 and 3 white.
            if (dialog.selectedIndex == -1 && position == 0) {
                holder.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(R.color.default_font_orange));
            } else {
                if (position == dialog.selectedIndex) {
                    holder.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(R.color.default_font_orange));
                } else {
                    holder.setTextColor(R.id.item_select_episodes, ColorUtils.getColor(com.fun.sdk.R.color.white));
                }
            }
        }
    }
}
