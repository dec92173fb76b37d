/*
 * Shows recent search terms as a wrapping row of text chips and keeps them matched with a
 * SearchHistoryModel saved through CacheStore. On construction it loads the saved model and
 * inflates one chip per stored term. After that, adding a term, long-pressing a chip to delete it,
 * or clearing all updates both the child views and the model's list. Adding a term and
 * long-pressing both save the model right away. Child order follows list order, newest first,
 * which lets addHistory use a list index to remove the matching view. Taps on a chip go to an
 * optional HistoryItemClickListener.
 */
package com.cydarex.qkvideo.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.SearchHistoryModel;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import store.CacheStore;

import java.util.ArrayList;
import java.util.List;

@QAPMInstrumented
public class SearchHistoryView extends FlexboxLayout implements View.OnClickListener, View.OnLongClickListener {

    @LayoutRes
    private static final int ITEM_LAYOUT = R.layout.item_search_history_text;
    private static final String SEARCH_HISTORY_KEY = "KEY_SEARCH_HISTORY";

    /**
     * Upper bound on stored terms. It is checked only when addHistory inserts a term, so lowering
     * it does not trim a list that is already longer.
     */
    private int MAX_COUNT = 10;

    /**
     * Model whose list mirrors the chips. It is saved after each add or removal.
     */
    private SearchHistoryModel historyModel;

    private HistoryItemClickListener onItemClickListener;

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchHistoryView(Context context) {
        super(context);
        init();
    }

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Chips run left to right, wrap onto new lines when a line is full, and pack toward the
        // start.
        setAlignItems(AlignItems.FLEX_START);

        //换行显示
        setFlexWrap(FlexWrap.WRAP);

        //水平显示
        setFlexDirection(FlexDirection.ROW);

        setJustifyContent(JustifyContent.FLEX_START);

        //默认显示最近搜索

        bindHistory(CacheStore.getInstance().getSearchHistory(""));

    }

    private void bindHistory(SearchHistoryModel model) {
        // A missing saved model is replaced with an empty one, so later calls have a model to work
        // with.
        if (model == null) {
            model = new SearchHistoryModel();
        }
        this.historyModel = model;

        // A null list is replaced with an empty one and no chips are made. Otherwise, one chip is
        // added per term in list order.
        if (model.getHistoryList() == null) {
            model.setHistoryList(new ArrayList<>());
        } else {

            List<String> txtList = model.getHistoryList();

            for (String txt : txtList) {
                // Inflating with this view as parent but not attached gives the chip FlexboxLayout
                // layout params; addView attaches it afterwards.
                TextView item = (TextView) LayoutInflater.from(getContext()).inflate(ITEM_LAYOUT, this, false);
                item.setText(txt);
                item.setOnClickListener(this);
                item.setOnLongClickListener(this);
                this.addView(item);
            }
        }
    }

    /**
     * 添加历史记录，如果重复，移到顶部
     *
     * @param text 搜索词
     * @return 是否已添加
     */
    public boolean addHistory(String text) {
        // Returns false and changes nothing when there is no model or list yet.
        if (this.historyModel == null || this.historyModel.getHistoryList() == null) {
            return false;
        }

        // A repeated term is removed from its old place first, so it moves to the front rather
        // than showing twice. Example: with [a, b, c], adding c removes the view and entry at
        // index 2, then inserts c at 0, giving [c, a, b]. The child count check keeps removeViewAt
        // within the views present.
        if (this.historyModel.getHistoryList().contains(text)) {
            int index = this.historyModel.getHistoryList().indexOf(text);
            if (this.getChildCount() >= (index + 1)) {
                this.removeViewAt(index);
                this.historyModel.getHistoryList().remove(text);
            }
        }

        TextView item = (TextView) LayoutInflater.from(getContext()).inflate(ITEM_LAYOUT, this, false);
        item.setText(text);
        item.setOnClickListener(this);
        item.setOnLongClickListener(this);
        this.addView(item, 0);
        this.historyModel.getHistoryList().add(0, text);

        // After one insert, the list can be at most one over the limit. Removing index MAX_COUNT
        // drops the oldest term and its chip. Example: with a limit of 10, an 11th term leaves
        // indexes 0 to 9.
        if (this.historyModel.getHistoryList().size() > MAX_COUNT) {
            this.historyModel.getHistoryList().remove(MAX_COUNT);
            this.removeViewAt(MAX_COUNT);
        }
        CacheStore.getInstance().saveSearchHistory(this.historyModel);
        return true;
    }

    public void clearHistory() {
        if (this.getChildCount() > 0) {
            // Chip removal is posted and runs after the current message on this view's thread. The
            // list is cleared right away.
            this.post(this::removeAllViews);
        }
        if (historyModel.getHistoryList().size() > 0) {
            historyModel.getHistoryList().clear();
        }
        // A new empty model is saved rather than the cleared in-memory one.
        CacheStore.getInstance().saveSearchHistory(new SearchHistoryModel());
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        // Only chips inflated from ITEM_LAYOUT register this class as click listener, so the cast
        // to TextView holds.
        TextView item = (TextView) v;
        String text = item.getText().toString();
        ToastUtils.showShort(text);
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, text);
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onLongClick(View v) {
        QAPMActionInstrumentation.onLongClickEventEnter(v, this);
        // Always returns true, which marks the long press as handled, so it is not passed on.
        if (this.historyModel == null || this.historyModel.getHistoryList() == null) {
            QAPMActionInstrumentation.onLongClickEventExit();
            return true;
        }
        String text = ((TextView) v).getText().toString();
        // Removes the first entry equal to the chip's text, saves, and then removes the pressed
        // chip itself.
        this.historyModel.getHistoryList().remove(text);
        CacheStore.getInstance().saveSearchHistory(this.historyModel);
        this.removeView(v);
        QAPMActionInstrumentation.onLongClickEventExit();
        return true;
    }


    public int getMAX_COUNT() {
        return MAX_COUNT;
    }

    public void setMAX_COUNT(int MAX_COUNT) {
        this.MAX_COUNT = MAX_COUNT;
    }

    public HistoryItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(HistoryItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public SearchHistoryModel getHistoryModel() {
        return historyModel;
    }

    /**
     * Only swaps the model reference and leaves the current chips as they are. Later adds and
     * removals act on the new list.
     */
    public void setHistoryModel(SearchHistoryModel historyModel) {
        this.historyModel = historyModel;
    }

    public interface HistoryItemClickListener {
        void onItemClick(View view, String txt);
    }
}
