/*
 * Shows the find screen: a search button and a TabLayout linked to a ViewPager whose pages come
 * from FindFragmentPagerAdapter. initData creates the adapter and connects tabs and pager.
 * initView adds a listener that restyles tab titles and enlarges the selected tab. It then gives
 * the adapter two menu entries, whose names become the tab titles. selectedTab and selectedTabView
 * keep the current selection between listener calls so the previous tab can be shrunk back.
 */
package com.cydarex.qkvideo.ui.find;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseMainFragment;
import com.cydarex.qkvideo.bean.MenuModel;
import com.cydarex.qkvideo.ui.search.SearchActivity;

import app.util.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseMainFragment {
    @BindView(R.id.rank_btn_search)
    public ImageView rankBtnSearch;
    @BindView(R.id.rank_top_tab_box)
    public TabLayout rankTabBoxLayout;
    @BindView(R.id.rank_content_view_pager)
    public ViewPager rankViewPager;

    private FindFragmentPagerAdapter pagerAdapter;
    private int selectedPosition;
    private TabLayout.Tab selectedTab;
    private View selectedTabView;

    public static FindFragment newInstance() {
        Bundle args = new Bundle();
        FindFragment fragment = new FindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    public void initView() {
        super.initView();
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getText() != null) {
                    String text = tab.getText().toString().trim();
                    SpannableString spanText = new SpannableString(text);
                    spanText.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tab.setText(spanText);
                    // Selecting the same Tab object again only restyles its text; the scale
                    // animation runs only when the selection moves to another tab.
                    if (tab != selectedTab) {
                        selectedTab = tab;
                        // Shrinks the previously enlarged view back to normal size before the new
                        // one grows.
                        if (selectedTabView != null) {
                            selectedTabView.animate()
                                    .scaleX(1)
                                    .scaleY(1)
                                    .start();
                        }
                        LinearLayout tabView = tab.view;
                        tabView.setClipChildren(false);
                        tabView.setClipToPadding(false);
                        // The child at index 1 of the tab's view is scaled to 110%, so the tab
                        // view must have at least two children. Clipping is turned off first so
                        // the enlarged child can draw past its bounds.
                        View v = tabView.getChildAt(1);

                        v.animate()
                                .scaleX(1.10f)
                                .scaleY(1.10f)
                                .start();
                        selectedPosition = tab.getPosition();
                        selectedTabView = v;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getText() != null) {
                    String text = tab.getText().toString().trim();
                    SpannableString spanText = new SpannableString(text);
                    // Unselected titles get a sans-serif TypefaceSpan, the same span the adapter
                    // puts on page titles.
                    spanText.setSpan(new TypefaceSpan("sans-serif"), 0, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tab.setText(spanText);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        rankTabBoxLayout.addOnTabSelectedListener(tabListener);
        // Adding a listener does not report a tab that is already selected, so tab 0 is styled by
        // calling the listener directly.
        TabLayout.Tab tabLayoutTab = rankTabBoxLayout.getTabAt(0);
        if (tabLayoutTab != null) {
            tabListener.onTabSelected(tabLayoutTab);
        }
        List<MenuModel> lst = new ArrayList<>();
        MenuModel menuModel = new MenuModel();
        menuModel.setId("1");
        menuModel.setName("专题");
        menuModel.setCode("1");
        lst.add(menuModel);
        menuModel = new MenuModel();
        menuModel.setId("2");
        menuModel.setName("排行榜");
        menuModel.setCode("2");
        lst.add(menuModel);
        // pagerAdapter must already exist here, so initData has to run before initView or this
        // throws NullPointerException. After the call getCount is 2, and positions 0 and 1 take
        // their titles from these names.
        pagerAdapter.updateMenuModels(lst);
    }


    @Override
    public void initData() {
        // Keeps one page on each side of the current one alive.
        rankViewPager.setOffscreenPageLimit(1);
        // Uses the child fragment manager, so the pager's pages belong to this fragment.
        pagerAdapter = new FindFragmentPagerAdapter(getChildFragmentManager());
        rankViewPager.setAdapter(pagerAdapter);
        rankTabBoxLayout.setupWithViewPager(rankViewPager);
        // The debounced listener opens SearchActivity with the ref extra set.
        rankBtnSearch.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("ref", "排行");
                startActivity(intent);
            }
        });
    }
}
