/*
 * Renders the user tab: login header, two horizontal lists of recent plays and favorites, a
 * teen-mode panel swap, feedback entry and an update check. initView wires the click handlers and
 * registers two result launchers. initData builds the adapters, applies cached teen mode and
 * restores a saved login. Screens opened through activityLauncher report back to onActivityResult,
 * which refreshes the header and calls setUserVisibleHint(true) to reload both lists from
 * CacheStore. EventBus events reset the header on logout (ToggleHolderB) and switch the settings
 * panels (ToggleHolderD).
 */
package com.cydarex.qkvideo.ui.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kwad.devTools.ToolsActivity;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseItemHorizontalDecoration;
import com.cydarex.qkvideo.base.BaseMainFragment;
import com.cydarex.qkvideo.base.BindEventBus;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppVersionModel;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.bean.UpdateBean;
import com.cydarex.qkvideo.bean.UserHistoryModel;
import com.cydarex.qkvideo.bean.UserInfoModel;
import com.cydarex.qkvideo.ui.download.DownloadActivity;
import com.cydarex.qkvideo.ui.history.HistoryActivity;
import com.cydarex.qkvideo.ui.login.LoginWechatActivity;
import com.cydarex.qkvideo.ui.setting.SettingAboutActivity;
import com.cydarex.qkvideo.ui.setting.SettingActivity;
import com.cydarex.qkvideo.ui.share.ShareAppActivity;
import com.cydarex.qkvideo.ui.ticket.TicketActivity;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.ui.video.VideoShortActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import app.AppConfig;
import app.api.ApiService;
import app.model.ToggleHolderB;
import app.model.ToggleHolderD;
import app.dialog.ConfirmDialog;
import app.dialog.UpdateDialog;
import app.util.DebouncedClickListener;
import app.util.IpSource;
import app.util.LogUtil;
import app.util.MediaUtils;
import app.video.base.util.download.DownloadInfo;
import app.video.base.util.download.DownloadManager;
import app.video.base.util.download.DownloadObserver;
import app.net.DefaultApiObserver;
import app.dmp.report.DmpReporter;
import store.CacheStore;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import listener.UpdateDownloadListener;

import update.UpdateAppUtils;

@BindEventBus
public class UserFragment extends BaseMainFragment {

  /**
   * Butter Knife fills these fields by view id from fragment_nav_user. Each one is then wired in
   * initView or updated by initData and the event handlers.
   */
  @BindView(R.id.share_app)
  public LinearLayout shareApp;
  /**
   * normalSettings and teenModeSettings are toggled only by updateTeenMode, which always shows one
   * and hides the other.
   */
  @BindView(R.id.normal_settings)
  public ViewGroup normalSettings;
  @BindView(R.id.teenmode_user_setting)
  public ViewGroup teenModeSettings;
  @BindView(R.id.ll_user_info)
  @SuppressLint("NonConstantResourceId")
  public LinearLayout llUserInfo;
  @BindView(R.id.user_history_recycler_view)
  @SuppressLint("NonConstantResourceId")
  public RecyclerView userHistoryRecyclerView;
  @BindView(R.id.user_favorite_recycler_view)
  @SuppressLint("NonConstantResourceId")
  public RecyclerView userFavoriteRecyclerView;
  @BindView(R.id.user_history_btn_more)
  @SuppressLint("NonConstantResourceId")
  public LinearLayout userHistoryBtnMore;
  @BindView(R.id.user_favorite_btn_more)
  @SuppressLint("NonConstantResourceId")
  public LinearLayout userFavoriteBtnMore;
  @BindView(R.id.user_setting)
  @SuppressLint("NonConstantResourceId")
  public ViewGroup userBtnSettingBottom;
  @BindView(R.id.llDownload)
  @SuppressLint("NonConstantResourceId")
  public LinearLayout llDownload;
  @BindView(R.id.ll_order)
  @SuppressLint("NonConstantResourceId")
  public LinearLayout llOrder;
  @BindView(R.id.user_about)
  @SuppressLint("NonConstantResourceId")
  public LinearLayout userBtnAbout;
  @BindView(R.id.user_update)
  @SuppressLint("NonConstantResourceId")
  public LinearLayout userBtnUpdate;
  @BindView(R.id.tv_user_phone)
  public TextView tvUserPhone;
  @BindView(R.id.iv_user_plc)
  public ImageView ivUserPlc;
  @BindView(R.id.user_problem_feedback)
  public LinearLayout userProblemFeedback;
  /**
   * Both adapters are created in initData. setUserVisibleHint does nothing until both exist. The
   * history adapter shows progress subtitles and the favorites adapter does not.
   */
  public UserItemAdapter historyAdapter;
  public UserItemAdapter favoriteAdapter;
  /**
   * Every screen started through this launcher returns to onActivityResult, which refreshes the
   * header and reloads both lists.
   */
  private ActivityResultLauncher<Intent> activityLauncher;
  /**
   * The callback ignores the grant map and always calls gotoFb, so feedback opens whether the user
   * grants or denies.
   */
  private ActivityResultLauncher<String[]> permissionLauncher;
  /**
   * Checked before feedback opens; the confirm dialog shown before the request says they are for
   * uploading screenshots.
   */
  private final String[] storagePermissions = new String[]{
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
  };

  /**
   * Creates the fragment with an empty argument bundle; nothing in this class reads the arguments.
   */
  public static UserFragment newInstance() {
    Bundle args = new Bundle();
    UserFragment fragment = new UserFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onRetry() {
    super.onRetry();
  }

  @Override
  public void initView() {
    super.initView();

    // Launchers must be registered before the fragment is started, so they are created here once
    // rather than inside click handlers.
    activityLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      this::onActivityResult
    );
    permissionLauncher = registerForActivityResult(
      new ActivityResultContracts.RequestMultiplePermissions(),
      result -> gotoFb()
    );

    llUserInfo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The login screen opens only while the token is empty; for a logged-in user this click
        // does nothing.
        if (App.getWeakInstance().getToken().isEmpty()) {
          activityLauncher.launch(new Intent(getContext(), LoginWechatActivity.class));
        }
      }
    });


    userBtnSettingBottom.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SettingActivity.startActivity(getActivity());
      }
    });

    teenModeSettings.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SettingActivity.startActivity(getActivity());
      }
    });

    userBtnAbout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SettingAboutActivity.startActivity(getActivity());
      }
    });

    // Listeners are attached to historyAdapter and favoriteAdapter here, so initData must already
    // have assigned both when initView runs, or this dereference throws.
    historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        AlbumModel albumModel = (AlbumModel) adapter.getItem(position);
        // Tags the item as coming from this tab before it is passed to VideoActivity under the
        // extra key "VideoActivity".
        albumModel.setmRefer("我的");
        if (albumModel != null) {
          Intent intent = new Intent(getContext(), VideoActivity.class);
          intent.putExtra("VideoActivity", albumModel);
          // Going through activityLauncher rather than startActivity means that on return
          // onActivityResult reloads the history list, picking up the title just played.
          activityLauncher.launch(intent);
        }
      }
    });

    favoriteAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        AlbumModel albumModel = (AlbumModel) adapter.getItem(position);
        albumModel.setmRefer("我的");
        if (albumModel != null) {

          // Routes instant items to VideoShortActivity unless their current play source has media
          // type "2". For example, an instant item with type "1" opens the short player with mode
          // 2, while a type "2" or non-instant item opens VideoActivity. UserItemAdapter.convert
          // uses the same test to choose cover and title.
          boolean isTypeTwo = false;
          if (albumModel.getmCurrPlaySource() != null) {
            isTypeTwo = albumModel.getmCurrPlaySource().getMediaType().equals("2");
          }

          if (albumModel != null && albumModel.isInstant() && !isTypeTwo) {
            // Started directly, not through activityLauncher, so returning from the short player
            // does not trigger the list reload.
            VideoShortActivity.startActivity(getContext(), albumModel, 2);
          } else {
            Intent intent = new Intent(getContext(), VideoActivity.class);
            intent.putExtra("VideoActivity", albumModel);
            activityLauncher.launch(intent);
          }

        }
      }
    });

    userHistoryBtnMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activityLauncher.launch(new Intent(getContext(), HistoryActivity.class));
      }
    });

    userFavoriteBtnMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activityLauncher.launch(new Intent(getContext(), UserFavoriteActivity.class));
      }
    });

    userBtnUpdate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkUpdate();
      }
    });

    llDownload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DownloadActivity.startActivity(getActivity());
      }
    });

    llOrder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Plain startActivity, so returning from TicketActivity runs no result handling.
        startActivity(new Intent(getContext(), TicketActivity.class));
      }
    });

    shareApp.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onSingleClick(View v) {
        ShareAppActivity.startActivity(getContext());
      }
    });

  }

  /**
   * Handles returns from the login, video, history and favorites screens. The header is updated
   * only for RESULT_OK with an int extra "state" equal to 1. A missing extra defaults to 0 and
   * leaves the header unchanged.
   */
  private void onActivityResult(ActivityResult result) {
    if (result.getResultCode() == Activity.RESULT_OK) {
      Intent data = result.getData();
      int state = data.getIntExtra("state", 0);
      if (state == 1) {
        if (App.getWeakInstance().getUserInfo() != null) {
          tvUserPhone.setText(App.getWeakInstance().getUserInfo().getUserInfo().getNickName());
          MediaUtils.getInstance().loadRoundedImage(App.getWeakInstance().getUserInfo().getUserInfo().getAvatar(), ivUserPlc, getContext(), 100);
        }

      }
    }
    // Runs for every result, including cancellation, so both lists reflect whatever the launched
    // screen changed in CacheStore.
    setUserVisibleHint(true);
  }

  @Override
  public void initData() {
    // Paired with the unregister in onDestroy.
    EventBus.getDefault().register(this);

    String channel;
    if (App.getWeakInstance().uid.isEmpty()) {
      channel = AppConfig.DEFAULT_CHANNEL;
    } else {
      channel = App.getWeakInstance().uid;
    }

    // Applies teen mode from the cached app config at startup; later changes arrive through
    // onUpdateTeenMode.
    updateTeenMode(CacheStore.getInstance().getAppConfig("").isTeenMode());

    //最近播放
    LinearLayoutManager historyLayout = new LinearLayoutManager(getContext());
    historyLayout.setOrientation(RecyclerView.HORIZONTAL);
    userHistoryRecyclerView.setLayoutManager(historyLayout);
    userHistoryRecyclerView.addItemDecoration(new BaseItemHorizontalDecoration(8, 1, getContext()));
    // Passing true enables the progress subtitle in convert. The favorites adapter below passes
    // false, so its items show only the title.
    historyAdapter = new UserItemAdapter(R.layout.box_user_item_horizontal, true);
    userHistoryRecyclerView.setAdapter(historyAdapter);
    //我的收藏
    LinearLayoutManager favoriteLayout = new LinearLayoutManager(getContext());
    favoriteLayout.setOrientation(RecyclerView.HORIZONTAL);
    userFavoriteRecyclerView.setLayoutManager(favoriteLayout);
    userFavoriteRecyclerView.addItemDecoration(new BaseItemHorizontalDecoration(8, 1, getContext()));
    favoriteAdapter = new UserItemAdapter(R.layout.box_user_item_horizontal, false);
    userFavoriteRecyclerView.setAdapter(favoriteAdapter);

    // Restores a persisted login: the token under the SPUtils key "token" goes into App, and
    // cached user info from CacheStore fills the header. With no saved token, App's token is
    // untouched and the header keeps its layout defaults.
    String token = SPUtils.getInstance().getString("token");
    if (token != null && !token.isEmpty()) {
      App.getWeakInstance().setToken(token);
      UserInfoModel model = CacheStore.getInstance().getUserInfo("");
      App.getWeakInstance().setUserInfo(model);
      if (App.getWeakInstance().getUserInfo() != null) {
        tvUserPhone.setText(App.getWeakInstance().getUserInfo().getUserInfo().getNickName());
        MediaUtils.getInstance().loadRoundedImage(App.getWeakInstance().getUserInfo().getUserInfo().getAvatar(), ivUserPlc, getContext(), 100);
      }
    }

  }

  /**
   * Butter Knife binds only the feedback view to this method, so the switch has one live case.
   */
  @OnClick(R.id.user_problem_feedback)
  public void onBindClick(View v) {

    switch (v.getId()) {
      case R.id.user_problem_feedback:
        //检查权限
        if (checkStoragePermission(getActivity(), storagePermissions)) {
          if (App.getWeakInstance().debuggable) {
            try {
              // Failures starting ToolsActivity are caught and printed so the tap cannot crash the
              // tab.
              startActivity(new Intent(getContext(), ToolsActivity.class));
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            //使用阿里云意见反馈组件
            gotoFb();
          }


        } else {
          ConfirmDialog dialog = new ConfirmDialog(getActivity(), "反馈时可能需要上传截图，需要您同意授权相关权限");
          dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
              permissionLauncher.launch(storagePermissions);
            }
          });
          dialog.show();

        }
        break;
      default:
        break;
    }
  }

  /**
   * 使用阿里云意见反馈组件
   */
  private void gotoFb() {
    // On Wi-Fi the label is "wifi"; otherwise it is the carrier name from MediaUtils. It is sent
    // as "netop" in the feedback extra info.
    String netTypeName;
    if (NetworkUtils.isWifiConnected()) {
      netTypeName = "wifi";
    } else {
      netTypeName = MediaUtils.getInstance().getCarrierName(getContext());
    }


    try {
      // Copied to a final local because the anonymous consumer below captures it.
      final String finalNetTypeName = netTypeName;
      // Subscribed on Schedulers.io() with no observeOn, so both the IP lookup and the accept
      // callback run off the main thread.
      Observable.create(new ObservableOnSubscribe<String>() {
        @Override
        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
          String ip = IpSource.getPublicIp();// 获取当前外网 IP
          // Emits one value and completes, so accept runs once per gotoFb call. If getPublicIp
          // throws, the error consumer prints it and feedback does not open.
          emitter.onNext(ip);
          emitter.onComplete();
        }
      }).subscribeOn(Schedulers.io()).subscribe(new Consumer<String>() {
        @SuppressLint("CheckResult")
        @Override
        public void accept(String s) throws Exception {
          // Builds the extra info: "code" from App's city code, "channel", "uuid" from the device
          // hash, plus "netop", "ip" and "city".
          String cityName = DmpReporter.getCity();

          JSONObject extInfo = new JSONObject();
          String updataVerCode = App.getWeakInstance().getCityCode();//应用版本
          // An empty uid falls back to AppConfig.DEFAULT_CHANNEL, the same rule initData applies.
          String updateChannel = App.getWeakInstance().uid.isEmpty() ? AppConfig.DEFAULT_CHANNEL : App.getWeakInstance().uid;
          String updateUA = DmpReporter.getDeviceHash();//手机唯一标识

          extInfo.put("code", updataVerCode);
          extInfo.put("channel", updateChannel);
          extInfo.put("uuid", updateUA);

          extInfo.put("netop", finalNetTypeName);
          extInfo.put("ip", s);
          extInfo.put("city", cityName);

          // accept runs on an io thread, so the FeedbackAPI calls are posted to the main looper.
          // The extra info is set before the screen opens so that the screen carries it.
          new Handler(Looper.getMainLooper()).post(() -> {
            FeedbackAPI.setAppExtInfo(extInfo);
            FeedbackAPI.openFeedbackActivity();
          });
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
          throwable.printStackTrace();
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }


  }


  /**
   * Only a disabled event resets the header to the not-logged-in text and default avatar. An
   * enabled event changes nothing here, because login display is refreshed in onActivityResult and
   * initData.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoginEvent(ToggleHolderB event) {
    if (!event.getEnabled()) {
      tvUserPhone.setText("未登录");
      Glide.with(getContext()).load(R.drawable.icon_user_avatar_normal).into(ivUserPlc);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);

  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_nav_user;
  }

  @Override
  public void onResume() {
    super.onResume();

  }


  /**
   * Delivered on the main thread, so updateTeenMode can touch views directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateTeenMode(ToggleHolderD event) {
    updateTeenMode(event.getEnabled());
  }

  /**
   * true shows the teen panel and hides the normal settings; false does the reverse.
   */
  private void updateTeenMode(boolean enabled) {
    if (enabled) {
      normalSettings.setVisibility(View.GONE);
      teenModeSettings.setVisibility(View.VISIBLE);
    } else {
      normalSettings.setVisibility(View.VISIBLE);
      teenModeSettings.setVisibility(View.GONE);
    }
  }


  /**
   * Serves both horizontal lists. convert picks the cover, title and optional subtitle for each
   * AlbumModel.
   */
  public static class UserItemAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {

    /**
     * Set only by the constructor. When false, the non-instant branch always hides the subtitle.
     */
    private boolean showProgress = false;

    public UserItemAdapter(int resId, boolean showProgress) {
      super(resId);
      this.showProgress = showProgress;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, AlbumModel data) {
      AppCompatImageView imgPoster = holder.getView(R.id.user_item_cover);
      TextView imgSubtitle = holder.itemView.findViewById(R.id.user_item_subtitle);
      // Same instant test as the favorites click. Instant items with media type other than "2"
      // show the current episode's cover and name, and their subtitle is hidden.
      boolean isTypeTwo = false;
      if (data.getmCurrPlaySource() != null) {
        isTypeTwo = data.getmCurrPlaySource().getMediaType().equals("2");
      }
      if (data != null && data.isInstant() && !isTypeTwo) {
        PlayEpisodesModel episodesModel = data.getmCurrPlayEpisodes();
        MediaUtils.getInstance().loadImage(episodesModel.getPicW(), imgPoster, holder.itemView.getContext());
        imgSubtitle.setVisibility(View.GONE);
        holder.setText(R.id.user_item_title, episodesModel.getName());
      } else {
        MediaUtils.getInstance().loadImage(data.getPicW(), imgPoster, holder.itemView.getContext());
        // Builds the progress subtitle. The path depends on whether a current episode model is
        // present.
        if (showProgress) {
          String curVideoTitle = "";
          PlayEpisodesModel episodesModel = data.getmCurrPlayEpisodes();
          if (episodesModel != null) {
            imgSubtitle.setVisibility(View.VISIBLE);
            // showType "1" gives "第N集" from the episode number; "3" gives the episode name; other
            // types hide the subtitle. For example, showType "1", episode "5", videoType "1" and
            // 40 percent produce "第5集  已看 40%".
            if (data.getShowType().equals("1") && data.getmCurrPlayEpisodes().getEpisode() != null) {
              curVideoTitle = "第" + data.getmCurrPlayEpisodes().getEpisode() + "集";
            } else if (data.getShowType().equals("3") && data.getmCurrPlayEpisodes().getEpisode() != null) {
              curVideoTitle = data.getmCurrPlayEpisodes().getName();
            } else {
              imgSubtitle.setVisibility(View.GONE);
            }

            // videoType "2" forces the subtitle visible and appends without the two-space gap. 98
            // percent or more counts as finished ("已看完"), so 98 shows finished while 97 shows "已看
            // 97%".
            if (data.getVideoType().equals("2") && data.getmCurrPlayEpisodes().getEpisode() != null) {
              imgSubtitle.setVisibility(View.VISIBLE);
              if (data.getmCurPercent() >= 98) {
                curVideoTitle = curVideoTitle + "已看完";
              } else {
                curVideoTitle = curVideoTitle + "已看 " + data.getmCurPercent() + "%";
              }
            } else {
              if (data.getmCurPercent() >= 98) {
                curVideoTitle = curVideoTitle + "  已看完";
              } else {
                curVideoTitle = curVideoTitle + "  已看 " + data.getmCurPercent() + "%";
              }
            }

            imgSubtitle.setText(curVideoTitle);
          } else {
            // With no episode model, the number is getCurIndex() + 1, so index 2 shows as 3. A
            // numeric getCurrentEpisode() overrides it: "4" becomes 5, giving "第5集" for showType
            // "1" or "第5期" for "3".
            imgSubtitle.setVisibility(View.VISIBLE);
            int index = data.getCurIndex() + 1;    //当前播放第几集

            if (data.getCurrentEpisode() != null && MediaUtils.isInt(data.getCurrentEpisode())) {
              int currentEpisode = Integer.parseInt(data.getCurrentEpisode());
              index = currentEpisode + 1;
            }

            if (data.getShowType().equals("1")) {
              curVideoTitle = "第" + index + "集";
            } else if (data.getShowType().equals("3")) {
              curVideoTitle = "第" + index + "期";
            } else {
              imgSubtitle.setVisibility(View.GONE);
            }

            // Unlike the branch above, videoType "2" here does not also require an episode number
            // before forcing the subtitle visible.
            if (data.getVideoType().equals("2")) {
              imgSubtitle.setVisibility(View.VISIBLE);
              if (data.getmCurPercent() >= 98) {
                curVideoTitle = curVideoTitle + "已看完";
              } else {
                curVideoTitle = curVideoTitle + "已看 " + data.getmCurPercent() + "%";
              }
            } else {
              if (data.getmCurPercent() >= 98) {
                curVideoTitle = curVideoTitle + "  已看完";
              } else {
                curVideoTitle = curVideoTitle + "  已看 " + data.getmCurPercent() + "%";
              }
            }

            imgSubtitle.setText(curVideoTitle);

          }

        } else {
          imgSubtitle.setVisibility(View.GONE);
        }
        // Non-instant items are titled by album name; instant items use the episode name set
        // above.
        holder.setText(R.id.user_item_title, data.getName());
      }
    }
  }


  /**
   * Whenever the tab becomes visible, both lists are reloaded from CacheStore, and a null cache
   * clears the list to empty. Until initData creates both adapters, the call is ignored entirely,
   * including the super call.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {

    if (historyAdapter != null && favoriteAdapter != null) {

      if (isVisibleToUser) {
        // 刷新 Data 数据
        UserHistoryModel historyModel = CacheStore.getInstance().getPlayHistory();
        if (historyModel != null) {
          historyAdapter.setNewData(historyModel.getHistoryList());
        } else {
          historyAdapter.setNewData(new ArrayList<AlbumModel>());
        }
        // Favorites are also read as a UserHistoryModel, so the same variable and getHistoryList
        // are reused.
        historyModel = CacheStore.getInstance().getFavorite();
        if (historyModel != null) {
          favoriteAdapter.setNewData(historyModel.getHistoryList());
        } else {
          favoriteAdapter.setNewData(new ArrayList<AlbumModel>());
        }
      }
      super.setUserVisibleHint(isVisibleToUser);
    }

  }

  /**
   * Returns true only when every listed permission is already granted.
   */
  public static boolean checkStoragePermission(Activity context, String[] permissions) {
    return EasyPermissions.hasPermissions(context, permissions);
  }


  /**
   * Reached from the update button. The request is bound to lifecycleSubject and ends at DESTROY.
   * A negative compareVersion(current, server) result is treated as the server version being newer
   * and shows UpdateDialog. Any other result toasts that the app is current, and an unsuccessful
   * response toasts that no version was found.
   */
  private void checkUpdate() {
    final String versionName = AppUtils.getAppVersionName();
    HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class).checkUpdate(),
      ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<ResponseBean<UpdateBean>>() {
        @Override
        public void onSuccess(ResponseBean<UpdateBean> response) {
          if (response.isSuccessful()) {
            final UpdateBean update = response.getData();
            if (MediaUtils.getInstance().compareVersion(versionName, update.getNewVersion()) < 0) {
              showUpdateDialog(update);
            } else {
              ToastUtils.showShort("当前已经是最新版本，无需更新");
            }
          } else {
            ToastUtils.showShort("没有获取到新版本");
          }
        }
      });
  }

  /**
   * On completion, installs the file named by the observer's info from the app's files directory,
   * so the install path assumes DownloadManager saved it directly there. If info is null, nothing
   * is installed and no toast appears.
   */
  private void downloadApk(String downloadUrl) {
    DownloadManager.getInstance().download(downloadUrl, new DownloadObserver() {
      @Override
      public void onNext(DownloadInfo tips) {
        super.onNext(tips);
      }

      @Override
      public void onComplete() {
        super.onComplete();
        if (this.info != null) {
          ToastUtils.showShort("下载完成");
          AppUtils.installApp(App.getInstance().getFilesDir().getPath() + "/" + this.info.getFileName());
        }
      }
    });
  }

  /**
   * 显示 dialog 升级
   */
  private void showUpdateDialog(UpdateBean update) {
    // Receives the whole UpdateBean and styles itself with update_style.
    UpdateDialog dialog = new UpdateDialog(getContext(), R.style.update_style, update);
    dialog.show();
  }

  /**
   * onStart disposes any earlier subscription still held in disposable before storing the new one,
   * so only the latest request can deliver a result.
   */
  private void checkAppVersion() {
    HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class).checkAppVersion(AppUtils.getAppVersionName()),
      ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<ResponseBean<AppVersionModel>>() {
        @Override
        public void onStart(Disposable d) {
          if (UserFragment.this.disposable != null && !UserFragment.this.disposable.isDisposed()) {
            UserFragment.this.disposable.dispose();
          }
          UserFragment.this.disposable = d;
        }

        @Override
        public void onSuccess(ResponseBean<AppVersionModel> response) {
          if (response.isSuccessful()) {
            final AppVersionModel version = response.getData();
            if (version != null) {
              // throws if either version is not purely numeric apart from the dots
              Integer.parseInt(version.getNewVersion().replace(".", ""));
              Integer.parseInt(AppUtils.getAppVersionName().replace(".", ""));
              // A newer server version prompts a confirm popup, and confirming downloads the APK
              // from the response's URL via downloadApk.
              if (MediaUtils.getInstance().compareVersion(AppUtils.getAppVersionName(), version.getNewVersion()) < 0) {
                new XPopup.Builder(UserFragment.this.getContext())
                  .asConfirm("版本更新", "发现新版本【" + version.getNewVersion() + "】,是否更新?", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                      downloadApk(version.getUrl());
                    }
                  }).show();
              } else {
                ToastUtils.showShort("当前已经是最新版本，无需更新");
              }
            } else {
              // An unsuccessful response is dropped without a toast, unlike in checkUpdate.
              ToastUtils.showShort("没有获取到新版本");
            }
          }
        }
      });
  }

  /**
   * 使用 UpdateAppUtils 升级
   */
  private void startAppUpdate(UpdateBean update) {
    // A state of -1 makes the update forced and 1 makes it optional, with both using the
    // dialog_update layout. Any other state leaves the config defaults.
    model.UpdateConfig uiConfig = new model.UpdateConfig();
    model.UiConfig dialogBuilder = new model.UiConfig();
    dialogBuilder.setUiType("CUSTOM");

    if (update.getState() == -1) {
      uiConfig.setForce(true);
      dialogBuilder.setCustomLayoutId(R.layout.dialog_update);

    } else if (update.getState() == 1) {
      uiConfig.setForce(false);
      dialogBuilder.setCustomLayoutId(R.layout.dialog_update);
    }

    String customPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/update";
    String customName = "update" + update.getNewVersion() + System.currentTimeMillis();
    // Passes the URL, title, content and both configs to UpdateAppUtils, then update() starts the
    // flow.
    UpdateAppUtils.getInstance()
      .uiConfig(dialogBuilder)
      .updateConfig(uiConfig)
      .apkUrl(update.getUrl())
      .updateTitle("版本升级")
      .updateContent(update.getText())
      .setUpdateDownloadListener(new UpdateDownloadListener() {
        // Each download stage is only logged through LogUtil.logError under tag; no UI reacts to
        // progress, errors or completion.
        @Override
        public void onDownload(int i) {
          LogUtil.logError(tag, "UpdateDownloadListener onDownload:" + i);

        }

        @Override
        public void onError(@NonNull Throwable throwable) {
          LogUtil.logError(tag, "UpdateDownloadListener onError");
        }

        @Override
        public void onFinish() {
          LogUtil.logError(tag, "UpdateDownloadListener onFinish");
        }

        @Override
        public void onStart() {
          LogUtil.logError(tag, "UpdateDownloadListener onStart");
        }
      })
      .update()
    ;
  }


}
