/*
 * Connects a SearchActivity to the views in its layout. The constructor looks up each required
 * view by resource id, casts it to the type the activity field expects and stores it in that
 * field. It attaches click listeners to five of those views, and each listener forwards to a
 * handler method on the activity. Those five views are also kept in fields here, so unbind can
 * detach their listeners after the activity's fields are cleared. Binding must run once the
 * activity's content is in place, because every lookup searches from the given root. A second
 * unbind throws.
 */
package com.cydarex.qkvideo.ui.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.flyco.tablayout.SlidingTabLayout;
import com.cydarex.qkvideo.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private SearchActivity target;

  /**
   * This field and the next four keep the clickable views, so unbind can remove their listeners
   * without going through the activity's already-cleared fields.
   */
  private View btnBackView;

  private View btnSearchView;

  private View btnClearView;

  private View btnAllClearView;

  private View btnRefreshView;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    // Uses the window's decor view as the search root, so every id lookup covers the whole window,
    // including the content set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout. The description string names both
    // the field and the handler method, so the error says which binding failed.
    view = Utils.findRequiredView(source, R.id.search_top_btn_back_box, "field 'searchBtnBack' and method 'onClickBtnBack'");
    target.searchBtnBack = Utils.castView(view, R.id.search_top_btn_back_box, "field 'searchBtnBack'", ViewGroup.class);
    btnBackView = view;
    // The debouncing listener drops further clicks on debounced views until the main thread posts
    // back, so rapid repeated taps run the handler once rather than several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The enter and exit calls bracket the handler so the instrumentation records the click
        // around the activity's own work.
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        target.onClickBtnBack();
        QAPMActionInstrumentation.onClickEventExit();
      }
    });
    // Views with no click handler are found and cast in a single call; a view of the wrong type in
    // the layout throws, naming the field.
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_top_edit_text, "field 'searchEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_top_btn_search, "field 'searchBtnSearch' and method 'onClickBtnSearch'");
    target.searchBtnSearch = Utils.castView(view, R.id.search_top_btn_search, "field 'searchBtnSearch'", LinearLayout.class);
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        target.onClickBtnSearch();
        QAPMActionInstrumentation.onClickEventExit();
      }
    });
    target.searchBtnSearchText = Utils.findRequiredViewAsType(source, R.id.search_top_btn_search_text, "field 'searchBtnSearchText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search_top_btn_close, "field 'searchBtnClear' and method 'onClickBtnClearSearchText'");
    target.searchBtnClear = Utils.castView(view, R.id.search_top_btn_close, "field 'searchBtnClear'", LinearLayout.class);
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        target.onClickBtnClearSearchText();
        QAPMActionInstrumentation.onClickEventExit();
      }
    });
    // This clear-history control and the refresh control below follow the same pattern: bind the
    // field, keep the view, and forward debounced clicks.
    view = Utils.findRequiredView(source, R.id.search_content_btn_clear, "field 'searchBtnAllClear' and method 'onClickBtnClearHistory'");
    target.searchBtnAllClear = Utils.castView(view, R.id.search_content_btn_clear, "field 'searchBtnAllClear'", ImageView.class);
    btnAllClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        target.onClickBtnClearHistory();
        QAPMActionInstrumentation.onClickEventExit();
      }
    });
    // The history container and the history view are bound separately. The history view loads
    // saved terms while it is being constructed, so it already has content by the time this field
    // is set.
    target.searchHistoryParentView = Utils.findRequiredViewAsType(source, R.id.search_content_view, "field 'searchHistoryParentView'", NestedScrollView.class);
    target.searchHistoryView = Utils.findRequiredViewAsType(source, R.id.search_content_history_view, "field 'searchHistoryView'", SearchHistoryView.class);
    target.searchContentRecommendText = Utils.findRequiredViewAsType(source, R.id.search_content_recommend_text, "field 'searchContentRecommendText'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.search_content_btn_refresh, "field 'searchContentBtnRefresh' and method 'onClickBtnRefresh'");
    target.searchContentBtnRefresh = Utils.castView(view, R.id.search_content_btn_refresh, "field 'searchContentBtnRefresh'", ImageView.class);
    btnRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        target.onClickBtnRefresh();
        QAPMActionInstrumentation.onClickEventExit();
      }
    });
    target.searchRecommendRecycleView = Utils.findRequiredViewAsType(source, R.id.search_recommend_recycle_view, "field 'searchRecommendRecycleView'", RecyclerView.class);
    // From here on, lookups only fill fields. The order does not matter, because each lookup
    // stands alone against the same source view.
    target.rlHistory = Utils.findRequiredViewAsType(source, R.id.rl_history, "field 'rlHistory'", RelativeLayout.class);
    target.rlRecommend = Utils.findRequiredViewAsType(source, R.id.rl_recommend, "field 'rlRecommend'", RelativeLayout.class);
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    target.llSearchNoData = Utils.findRequiredViewAsType(source, R.id.ll_search_no_data, "field 'llSearchNoData'", LinearLayout.class);
    target.searchConnectView = Utils.findRequiredViewAsType(source, R.id.search_connect_view, "field 'searchConnectView'", RecyclerView.class);
    target.tvRequestVideo = Utils.findRequiredViewAsType(source, R.id.tv_request_video, "field 'tvRequestVideo'", TextView.class);
    target.btRequestVideo = Utils.findRequiredViewAsType(source, R.id.bt_request_video, "field 'btRequestVideo'", TextView.class);
    target.llRequestVideo = Utils.findRequiredViewAsType(source, R.id.ll_request_video, "field 'llRequestVideo'", LinearLayout.class);
    target.imageRequestVideo = Utils.findRequiredViewAsType(source, R.id.image_request_video, "field 'imageRequestVideo'", ImageView.class);
    target.searchContentResultViewpager = Utils.findRequiredViewAsType(source, R.id.search_content_result_viewpager, "field 'searchContentResultViewpager'", ViewPager.class);
    target.searchContentResultTab = Utils.findRequiredViewAsType(source, R.id.search_content_result_tab, "field 'searchContentResultTab'", SlidingTabLayout.class);
    target.llSearchContentResult = Utils.findRequiredViewAsType(source, R.id.ll_search_content_result, "field 'llSearchContentResult'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // Reading the field into a local first lets the rest of unbind work on the activity after the
    // field itself is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to views from the layout.
    target.searchBtnBack = null;
    target.searchEditText = null;
    target.searchBtnSearch = null;
    target.searchBtnSearchText = null;
    target.searchBtnClear = null;
    target.searchBtnAllClear = null;
    target.searchHistoryParentView = null;
    target.searchHistoryView = null;
    target.searchContentRecommendText = null;
    target.searchContentBtnRefresh = null;
    target.searchRecommendRecycleView = null;
    target.rlHistory = null;
    target.rlRecommend = null;
    target.flContainer = null;
    target.llSearchNoData = null;
    target.searchConnectView = null;
    target.tvRequestVideo = null;
    target.btRequestVideo = null;
    target.llRequestVideo = null;
    target.imageRequestVideo = null;
    target.searchContentResultViewpager = null;
    target.searchContentResultTab = null;
    target.llSearchContentResult = null;

    // The anonymous listeners capture the activity, so detaching them stops each view from keeping
    // a reference to it after unbind.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    btnAllClearView.setOnClickListener(null);
    btnAllClearView = null;
    btnRefreshView.setOnClickListener(null);
    btnRefreshView = null;
  }
}
