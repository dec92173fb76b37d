/*
 * Shows a filterable album grid: four filter rows (sort, category, region, year) sit as full-width
 * items above the album results in a three-column grid, and a collapsible header at the top
 * repeats the same rows once they scroll away. A pick in either place writes to the shared
 * whichSelected array, then applySelection sums up the choices, goes back to page 1 and calls
 * onRetry. onRetry turns the picks into query values and requests one page of albums. Its observer
 * rebuilds screeningItems as the four filter rows plus the albums, or adds to it for later pages.
 * initData must run before initView, since initView dereferences the adapter that initData
 * creates.
 */
package com.cydarex.qkvideo.ui.screening;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.FilterMenuBean;
import com.cydarex.qkvideo.bean.PageResponseBean;
import com.cydarex.qkvideo.bean.ScreeningItemType;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.api.ApiService;
import app.util.DensityUtils;
import app.util.LogUtil;
import app.net.DefaultApiObserver;
import app.drawable.LoadingDrawable2;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ScreeningFragment extends BaseChildFragment {

  @BindView(R.id.iv_refresh) public SmartRefreshLayout ivRefresh;

  @BindView(R.id.progress) public ProgressBar progress;

  @BindView(R.id.recyclerView)
  public RecyclerView recyclerView;
  /**
   * Shared by the span lookup in initData and the scroll listener, which reads the first visible
   * position to decide when the collapsed header appears.
   */
  private GridLayoutManager gridLayoutManager;
  /**
   * Kept as a field so a scroll can cancel an expand or collapse that is still running.
   */
  private ValueAnimator headAnimator;
  @BindView(R.id.tv_selected)
  public TextView tvSelected;
  @BindView(R.id.screening_selected_head)
  public RelativeLayout screeningSelectedHead;
  @BindView(R.id.screening_selected_item)
  public LinearLayout screeningSelectedItem;
  private ScreeningAdapter screeningAdapter;
  /**
   * Backing list of screeningAdapter: positions 0–3 are the filter rows, followed by albums (type
   * 5) or the placeholder item (type 6).
   */
  private final List<ScreeningItemType> screeningItems = new ArrayList<>();
  /**
   * Filled in row order by addrecyItems, so index n is the header row for whichSelected[n].
   */
  private List<ScreeningChildAdapter> childAdapters = new ArrayList<>();
  /**
   * One slot per filter row (sort, category, region, year); an empty string means that row has no
   * filter, otherwise it holds the chosen option's display text.
   */
  private String[] whichSelected = { "", "","",""};
  private List<String> sortOptions;
  private List<String> categoryOptions;
  private List<String> placeholderList;
  private List<String> regionOptions;
  private List<String> yearOptions;
  /**
   * One-based page number sent to the server; load-more raises it and every new filter or refresh
   * resets it to 1.
   */
  private int pageIndex = 1;
  /**
   * A single shared instance, so indexOf and remove can find the placeholder by identity after it
   * has been added.
   */
  private final ScreeningItemType loadingItem = new ScreeningItemType<>(6);
  /**
   * Set when an animation starts: true means the header rows are collapsing, false means they are
   * expanding.
   */
  private boolean isHomeHeadUp=true;

  private List<FilterMenuBean> filterMenuBeans;
  private FilterMenuBean filterMenu;
  private Disposable requestDisposable;

  /**
   * Linear search of filterMenuBeans by name that returns the first match's code, or "-1" when no
   * name matches.
   */
  private String getFilterType(String type){
    for (FilterMenuBean filterMenuBean : filterMenuBeans) {
      if (Objects.equals(type, filterMenuBean.getName())) {
        return filterMenuBean.getCode();
      }
    }
    return "-1";
  }

  /**
   * Appends the four filter rows as item types 1–4 and rebuilds each option list. Option 0 of
   * every row stands for no filter; for sort, that option is "最新". Callers clear screeningItems
   * first so the rows stay at positions 0–3.
   */
  private void initski(){
    sortOptions = new ArrayList<>();
    sortOptions.add("最新");
    sortOptions.add("好评");
    screeningItems.add(new ScreeningItemType(sortOptions,1));
    categoryOptions = new ArrayList<>();
    categoryOptions.add("全部");
    // Category options come from the current menu's sub-list, so their names can be matched back
    // to codes in onRetry.
    for (int i = 0; i < filterMenu.getList().size(); i++) {
      categoryOptions.add(filterMenu.getList().get(i).getName());
    }
    screeningItems.add(new ScreeningItemType(categoryOptions,2));

    regionOptions = new ArrayList<>();
    regionOptions.add("全部");
    regionOptions.add("内地");
    regionOptions.add("美国");
    regionOptions.add("欧洲");
    regionOptions.add("日韩");
    regionOptions.add("中国台湾");
    regionOptions.add("中国香港");
    regionOptions.add("其他");
    screeningItems.add(new ScreeningItemType(regionOptions,3));

    yearOptions = new ArrayList<>();
    yearOptions.add("全部");
    yearOptions.add("2023");
    yearOptions.add("2022");
    yearOptions.add("2021");
    yearOptions.add("2020");
    yearOptions.add("2019");
    yearOptions.add("2018-2010");
    yearOptions.add("2009-2000");
    yearOptions.add("更早");
    screeningItems.add(new ScreeningItemType(yearOptions,4));
  }

  /**
   * Builds the horizontal header row for filter i (0–3) inside screeningSelectedItem, using the
   * option list initski built for that row. It must be called for 0..3 in order, so that
   * childAdapters lines up with whichSelected.
   */
  private void addrecyItems(int i){
    RecyclerView recyclerView = new RecyclerView(getActivity());
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    int padding = DensityUtils.dp2px(5);
    recyclerView.setPadding(0, padding, 0, padding);
    recyclerView.setLayoutParams(lp);
    screeningSelectedItem.addView(recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(layoutManager);
    List<String> options=new ArrayList<>();
    switch (i){
      case 0:
        options=sortOptions;
        break;
      case 1:
        options=categoryOptions;
        break;
      case 2:
        options=regionOptions;
        break;
      case 3:
        options=yearOptions;
        break;
    }
    ScreeningChildAdapter secondLevelAdapter = new ScreeningChildAdapter(options);
    childAdapters.add(secondLevelAdapter);
    // A local copy the click listener can capture; the listener keeps reading this list even if
    // initski later replaces the field.
    List<String> finalOptions = options;
    secondLevelAdapter.setOnItemClickListener(new ScreeningChildAdapter.OnItemClickListener() {
      @Override public void onItemClick(int position) {
        // Position 0 clears the filter; any other position stores its display text, e.g. tapping
        // "美国" in row 2 sets whichSelected[2] to "美国".
        if (position == 0) {
          whichSelected[i]="";
        } else {
          whichSelected[i]= finalOptions.get(position);
        }
        applySelection();
      }
    });
    recyclerView.setAdapter(secondLevelAdapter);

  }

  /**
   * newInstance copies the menu list into an ArrayList because putParcelableArrayList requires
   * one; initData reads both arguments back.
   */
  public static ScreeningFragment newInstance(
      FilterMenuBean type, List<FilterMenuBean> filterMenuBeans) {
    ScreeningFragment fragment = new ScreeningFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("type", type);
    bundle.putParcelableArrayList("filterMenuBeanList", new ArrayList<>(filterMenuBeans));
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Joins the non-empty selections with " · ", e.g. {"", "A", "美国", ""} gives "A · 美国". If nothing
   * is selected it shows "综合". It then hands the array to the adapter and reloads from page 1.
   */
  private void applySelection() {
    StringBuilder displayText = new StringBuilder();
    for (int j = 0; j < whichSelected.length; j++) {
      if(!whichSelected[j].isEmpty()){
        if (displayText.length() == 0) {
          displayText.append(whichSelected[j]);
        } else {
          displayText.append(" · ").append(whichSelected[j]);
        }
      }
    }
    String selectedText = displayText.toString();
    if (selectedText.isEmpty()) {
      tvSelected.setText("综合");
    } else {
      tvSelected.setText(selectedText);
    }
    // The reset must come before onRetry so the response replaces the list instead of being
    // appended to it.
    pageIndex=1;
    screeningAdapter.setFilterValues(whichSelected);
    onRetry();
  }
  private void applyProgressVisibility(boolean visibiliy){
    if (visibiliy)
      progress.setVisibility(View.VISIBLE);
    else
      progress.setVisibility(View.GONE);
  }

  @Override public int getLayoutId() {
    return R.layout.activity_screening;
  }

  /**
   * Requests page pageIndex (100 items) for the current filters. The observer's branches read
   * pageIndex when the response arrives, so they decide between replacing the list and appending
   * to it.
   */
  @Override
  public void onRetry() {
    super.onRetry();
    // The centre spinner is only for first-page loads; later pages use the refresh layout's own
    // footer.
    if (pageIndex == 1) {
      applyProgressVisibility(true);
    }
    ApiService service = HttpUtils.INSTANCE.createByGson(ApiService.class);
    DefaultApiObserver<PageResponseBean<AlbumModel>> r=new DefaultApiObserver<PageResponseBean<AlbumModel>>(){
      @Override
      public void onSuccess(PageResponseBean<AlbumModel> pageResponseBeanResponseBean) {
        applyProgressVisibility(false);
        if (pageResponseBeanResponseBean.isSuccessful()) {
          List<AlbumModel> updateItems = pageResponseBeanResponseBean.getData().getList();
          // A null list ends paging on later pages. On page 1 it resets to just the filter rows,
          // and the placeholder is appended after the notify call.
          if(updateItems==null){
            if (pageIndex > 1) {
              ivRefresh.finishLoadMoreWithNoMoreData();
            }else {
              screeningItems.clear();
              initski();
              screeningAdapter.notifyDataSetChanged();
              screeningItems.add(loadingItem);
              ivRefresh.finishRefresh();
            }
          }else {
            // A page-1 response replaces everything after the filter rows. Later pages append, so
            // the list grows by up to 100 albums per page.
            if(pageIndex==1){
              screeningItems.clear();
              initski();
            }
            for (int i = 0; i < updateItems.size(); i++) {
              screeningItems.add(new ScreeningItemType(updateItems.get(i),5));
            }
            if (screeningAdapter != null){
              if (pageIndex==1){
                if(screeningItems.indexOf(loadingItem)!=-1){
                  screeningItems.remove(loadingItem);
                }
                screeningAdapter.setNewData(screeningItems);
                ivRefresh.finishRefresh();
                ivRefresh.resetNoMoreData();
                screeningAdapter.notifyDataSetChanged();
              }else {
                screeningAdapter.setNewData(screeningItems);
                // An empty later page marks the end, so load-more stops firing; otherwise the
                // footer is reset for the next page.
                if (updateItems.size()==0){
                  ivRefresh.finishLoadMoreWithNoMoreData();
                }else {
                  ivRefresh.finishLoadMore();
                }
                screeningAdapter.notifyLoadMoreToLoading();
              }
            }
          }
        }
      }

      // Disposes of the previous request if it is still running, so a slower earlier response
      // can't write into the list after a newer filter change.
      @Override
      public void onStart(Disposable disposable) {
        if (requestDisposable != null) {
          if (!requestDisposable.isDisposed()) {
            requestDisposable.dispose();
          }
        }
        requestDisposable = disposable;
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        applyProgressVisibility(false);
        // A failed later page gives its index back, so the next load-more asks for the same page.
        if (pageIndex > 1) {
          pageIndex--;
          ivRefresh.finishLoadMore(false);
        } else {
          // A failed first page only ends the refresh in its failed state, and the current list
          // stays as it was.
          ivRefresh.finishRefresh(false);
        }
      }
    };
    // Any sort choice maps to "score"; no choice, which includes picking option 0, maps to
    // "update_time".
    String sort=whichSelected[0].isEmpty()?"update_time":"score";
    String category="-1";
    // Maps the chosen category name back to its code in the menu's sub-list. If the name occurs
    // more than once, the last match wins; "-1" means all categories.
    if(!whichSelected[1].isEmpty()){
      for(FilterMenuBean.ListBean bean:filterMenu.getList()){
          if (bean.getName().equals(whichSelected[1])){
            category=bean.getCode();
          }
      }
    }
    // Region and year are sent as their display text, with "-1" when no filter is chosen.
    String area=whichSelected[2].isEmpty()?"-1":whichSelected[2];
    String year=whichSelected[3].isEmpty()?"-1":whichSelected[3];
    // The first filter argument is the code of the top-level menu whose name matches this
    // fragment's menu. The subscription is tied to the DESTROY lifecycle event through
    // lifecycleSubject.
    HttpUtils.INSTANCE.toSubscribe(service.getFilteredAlbums(pageIndex,100,
        sort,getFilterType(filterMenu.getName()),
        category,area,year), ActivityLifeCycleEvent.DESTROY, lifecycleSubject,r);
  }

  @Override
  public void initView() {
    super.initView();
    this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)  //监听滑动状态
      {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
      {
        // Position 3 is the last filter row, so the collapsed header shows once it is the first
        // visible item or later.
        if (gridLayoutManager.findFirstVisibleItemPosition() >= 3) {
          screeningSelectedHead.setVisibility(View.VISIBLE); // 显示筛选头部
        } else {
          screeningSelectedHead.setVisibility(View.GONE); // 隐藏筛选头部
        }
        // Any scroll cancels a running animation; its cancel callback collapses the rows, and the
        // check below collapses them when they are fully expanded (topMargin 0).
        if(headAnimator!=null && headAnimator.isRunning()){
          headAnimator.cancel();
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
        // 如果当前位置没有top属性，则设置它
        if (layoutParams.topMargin == 0) {
          layoutParams.topMargin = -screeningSelectedItem.getHeight(); // 隐藏位置
          screeningSelectedItem.setLayoutParams(layoutParams);
        }
        super.onScrolled(recyclerView, dx, dy);
      }
    });
    ivRefresh.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh starts over from page 1 with the current filters.
        pageIndex = 1;
        onRetry();
      }
    });
    ivRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more asks for the next page; the error path in onRetry lowers the index again if
        // that page fails.
        pageIndex++;
        onRetry();
      }
    });
    this.screeningAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object itemType = adapter.getItem(position);
        if (itemType instanceof ScreeningItemType) {
          ScreeningItemType item = (ScreeningItemType) itemType;
          // Only album items (type 5) open the player; taps on filter rows and the placeholder are
          // ignored here.
          if (item.getItemType() == 5) {
            AlbumModel niceVideo = (AlbumModel) item.getT();
            niceVideo.setmRefer("筛选");
            VideoActivity.showLaunch(getActivity(), niceVideo);
          }
        }
      }
    });
    // Tapping the header animates the rows between hidden (topMargin -height) and shown (topMargin
    // 0), choosing the direction from the margin at start.
    screeningSelectedHead.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int height = screeningSelectedItem.getHeight();
        headAnimator = ValueAnimator.ofInt(0, height);
        headAnimator.setDuration(400);
        headAnimator.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
            // A margin of 0 means the rows are fully shown, so this run hides them. Otherwise the
            // head is hidden while the rows slide in, and onAnimationEnd shows it again once they
            // are hidden.
            if(layoutParams.topMargin==0){
              isHomeHeadUp=true;
            }else {
              screeningSelectedHead.setVisibility(View.GONE); // 隐藏筛选头部
              isHomeHeadUp=false;
            }

          }

          @Override
          public void onAnimationEnd(Animator animation) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
            if(layoutParams.topMargin!=0){
              screeningSelectedHead.setVisibility(View.VISIBLE); // 显示筛选头部
            }
          }

          @Override
          public void onAnimationCancel(Animator animation) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
            layoutParams.topMargin = -screeningSelectedItem.getHeight();
            screeningSelectedItem.setLayoutParams(layoutParams);
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }
        });
        headAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            int animatedValue = (int) animation.getAnimatedValue();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) screeningSelectedItem.getLayoutParams();
            // With a height of 120, collapsing moves topMargin from 0 down to -120, while
            // expanding moves it from -120 up to 0.
            layoutParams.topMargin = isHomeHeadUp ? -animatedValue : animatedValue -height;
            screeningSelectedItem.setLayoutParams(layoutParams);
          }
        });
        headAnimator.start();
      }
    });
  }

  /**
   * Reads the arguments, sets up the grid, builds the filter rows and header rows, then creates
   * the adapter and fires the first request. initski must run before addrecyItems, because the
   * header rows read the option lists.
   */
  @Override public void initData() {
    super.initData();
    if (getArguments() != null) {
      filterMenu = getArguments().getParcelable("type");
      filterMenuBeans = getArguments().getParcelableArrayList("filterMenuBeanList");
    }
    gridLayoutManager=new GridLayoutManager(getActivity(), 3);
    gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // Albums take one of three columns; filter rows and the placeholder span the full width.
        if(screeningAdapter.getItem(position).getItemType()==5){
          return 1;
        }else {
          return 3;
        }
      }
    });

    initski();
    for (int i = 0; i < 4; i++) {
      addrecyItems(i);
    }

    recyclerView.setLayoutManager(gridLayoutManager);
    recyclerView.addItemDecoration(new ScreeningDecoration());

    screeningAdapter=new ScreeningAdapter(screeningItems);
    screeningAdapter.setListener(new ScreeningAdapter.OnSelectListener() {
      @SuppressLint("NotifyDataSetChanged")
      @Override
      public void onSelect(int position,int which) {
        // which is the row's item type from initski (1–4), so slot and header adapter index are
        // which-1. Updating the header row keeps the selection in both places matched.
        switch (which){
          case 1:
            LogUtil.logWarning(tag,sortOptions.get(position));
            if (position == 0) {
              whichSelected[0]="";
            } else {
              whichSelected[0]=sortOptions.get(position);
            }
            childAdapters.get(0).setSelectedPosition(position);
            childAdapters.get(0).notifyDataSetChanged();
            break;
          case 2:
            LogUtil.logWarning(tag,categoryOptions.get(position));
            if (position == 0) {
              whichSelected[1]="";
            } else {
              whichSelected[1]=categoryOptions.get(position);
            }
            childAdapters.get(1).setSelectedPosition(position);
            childAdapters.get(1).notifyDataSetChanged();
            break;
          case 3:
            LogUtil.logWarning(tag,regionOptions.get(position));
            if (position == 0) {
              whichSelected[2]="";
            } else {
              whichSelected[2]=regionOptions.get(position);
            }
            childAdapters.get(2).setSelectedPosition(position);
            childAdapters.get(2).notifyDataSetChanged();
            break;
          case 4:
            LogUtil.logWarning(tag,yearOptions.get(position));
            if (position == 0) {
              whichSelected[3]="";
            } else {
              whichSelected[3]=yearOptions.get(position);
            }
            childAdapters.get(3).setSelectedPosition(position);
            childAdapters.get(3).notifyDataSetChanged();
            break;
        }
        applySelection();
      }
    });
    screeningAdapter.setChildAdapters(childAdapters);
    recyclerView.setAdapter(screeningAdapter);

    // The loading drawable is sized to 40dp square and tinted orange before it replaces the
    // spinner's indeterminate drawable.
    int size45 = DensityUtils.dp2px(40);
    LoadingDrawable2 d = new LoadingDrawable2();
    d.setBounds(0, 0, size45, size45);
    d.setColor(getResources().getColor(R.color.default_font_orange));
    progress.setIndeterminateDrawable(d);
      onRetry();
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // More than four items means something beyond the four filter rows, either albums or the
    // placeholder, has arrived, so the spinner is no longer needed.
    if (screeningItems.size()>4){
      applyProgressVisibility(false);
    }
  }
}
