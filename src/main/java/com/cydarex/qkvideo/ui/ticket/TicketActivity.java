/*
 * Shows a ticket-booking page in a WebView, appending the cached coordinates to its URL. When the
 * config's ad switch is 1, it asks for storage, phone and location permissions through a confirm
 * dialog, at most once a day. A custom web client keeps http(s) links inside the WebView and hands
 * every other scheme to the system. It shows the header bar only when the page has back history.
 * If fine location is granted after the permission result, a location request updates the app's
 * city, and when the city changed it reports the change, posts a sticky event and reloads the
 * page. The lifecycle overrides only wrap the base calls with QAPM instrumentation.
 */
package com.cydarex.qkvideo.ui.ticket;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.LocationBean;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.qapmsdk.impl.instrumentation.QAPMWebViewClient;

import app.model.EmptyHolder;
import app.util.IpSource;
import app.util.IpLocator;
import app.util.LogUtil;
import store.CacheStore;
import app.dmp.report.DmpReporter;
import app.dialog.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

@QAPMInstrumented
public class TicketActivity extends BaseActivity {
   @BindView(R.id.web_view)
   public WebView webView;

   @BindView(R.id.image_back)
   public ImageView imageBack;

   @BindView(R.id.fl_head)
   public FrameLayout flHead;

   /**
    * Requested as one list. If any one of them is missing, hasPermissions returns false and the
    * dialog may appear.
    */
   private final String[] permissions =
       new String[] {
         Manifest.permission.WRITE_EXTERNAL_STORAGE,
         Manifest.permission.READ_PHONE_STATE,
         Manifest.permission.READ_EXTERNAL_STORAGE,
         Manifest.permission.ACCESS_FINE_LOCATION,
         Manifest.permission.ACCESS_COARSE_LOCATION
       };

   @Override
   public void initView() {
      // A null config skips the permission prompt entirely, and so does any ad switch value other
      // than 1.
      AppConfigBean config = CacheStore.getInstance().getAppConfig("");

      if (config != null && config.getAdSwitch() == 1) {
         // The saved prompt time limits the dialog to at most once per calendar day.
         // requestLocationPermission checks the same time again before showing it.
         if (!TimeUtils.isToday(config.getTicketPermissionTime())) {
            requestLocationPermission(
                this,
                "恭喜您获得了电影票优惠特权，授权位置权限即可享受，快去授权吧~",
                100,
                permissions,
                config);
         }
      }

      // The back arrow only steps back in the page history. On the first page it does nothing,
      // whereas the system back key leaves the activity there.
      imageBack.setOnClickListener(
          new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                if (webView.canGoBack()) {
                   webView.goBack();
                }
                QAPMActionInstrumentation.onClickEventExit();
             }
          });

      webView.setWebViewClient(
          new QAPMWebViewClient(0) {
             @Override
             public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar shows only for pages with history whose URL fragment does not end in
                // "city". For example, "#/pages/movie/index" as the first page hides it because
                // canGoBack is false. A later "#/pages/city" also hides it.
                String fragment = Uri.parse(url).getFragment();
                if (webView == null) {
                   return;
                }
                if (webView.canGoBack()) {
                   if (fragment != null && fragment.endsWith("city")) {
                      flHead.setVisibility(View.GONE);
                   } else {
                      flHead.setVisibility(View.VISIBLE);
                   }
                } else {
                   flHead.setVisibility(View.GONE);
                }
             }

             @Override
             public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                   // Checked on every page start, before the super call. A URL with this prefix is
                   // passed to the system as an ACTION_VIEW intent. A failure such as
                   // ActivityNotFoundException shows a short toast instead of crashing.
                   if (url.startsWith("weixin://wap/pay?")) {
                      Intent intent = new Intent();
                      intent.setAction(Intent.ACTION_VIEW);
                      intent.setData(Uri.parse(url));
                      startActivity(intent);
                   }
                } catch (Exception e) {
                   e.printStackTrace();
                   ToastUtils.showShort("调用微信支付失败！");
                }
                super.onPageStarted(view, url, favicon);
             }

             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https itself. Any other scheme is
                // given to the system, and returning true stops the WebView from trying it, even
                // when startActivity fails and the failure is only logged.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                   return false;
                } else {
                   try {
                      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                      startActivity(intent);
                   } catch (Exception e) {
                      Log.e(tag, " Exception is ==== >>> " + e);
                   }
                   return true;
                }
             }

             @Override
             public void onReceivedError(
                 WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // Runs for each failing request that reaches this callback, which can include
                // subresources as well as the main page.
                ToastUtils.showShort("加载失败");
             }
          });

      WebSettings webSettings = webView.getSettings();
      // Scripts, DOM storage and script-opened windows are enabled for the hosted page. Pinch zoom
      // works while the on-screen zoom buttons stay hidden.
      webSettings.setJavaScriptEnabled(true);
      webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
      webSettings.setUseWideViewPort(true);
      webSettings.setDomStorageEnabled(true);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setLoadsImagesAutomatically(true);
      webSettings.setBuiltInZoomControls(true);
      webSettings.setDisplayZoomControls(false);

      // Extra headers passed to loadUrl go only with this first request, not with links the page
      // follows later.
      Map<String, String> map = new HashMap<>();
      map.put("Referer", "https://www.youpiaopiao.cn");
      String location;
      LocationBean locationBean = CacheStore.getInstance().getLocation("");
      // Coordinates are added only when a cached location has a city code and a non-zero latitude.
      // For latitude 31.2 and longitude 121.4 the suffix is "&lat=31.2&lng=121.4". Otherwise
      // nothing is appended.
      if (locationBean == null
          || locationBean.getCityCode() == null
          || locationBean.getLatitude() == 0) {
         location = "";
      } else {
         location = "&lat=" + locationBean.getLatitude() + "&lng=" + locationBean.getLongitude();
      }
      LogUtil.logError("ticket", "location:" + location);
      webView.loadUrl(
          "https://www.youpiaopiao.cn/h10/#/pages/movie/index?entid=ENT_ID_PLACEHOLDER&source=SOURCE_ID_PLACEHOLDER"
              + location,
          map);
   }

   /**
    * Repeats the URL building from initView, so the page can be reloaded after a city change
    * without setting the client or settings again.
    */
   public void loadTicketUrl() {
      Map<String, String> map = new HashMap<>();
      map.put("Referer", "https://www.youpiaopiao.cn");
      String location;
      LocationBean locationBean = CacheStore.getInstance().getLocation("");
      if (locationBean == null
          || locationBean.getCityCode() == null
          || locationBean.getLatitude() == 0) {
         location = "";
      } else {
         location = "&lat=" + locationBean.getLatitude() + "&lng=" + locationBean.getLongitude();
      }
      LogUtil.logError("ticket", "location:" + location);
      webView.loadUrl(
          "https://www.youpiaopiao.cn/h10/#/pages/movie/index?entid=ENT_ID_PLACEHOLDER&source=SOURCE_ID_PLACEHOLDER"
              + location,
          map);
   }

   /**
    * 请求位置权限
    *
    * @param activity 当前请求位置的Activity
    * @param message 提示信息
    * @param requestCode 请求码
    * @param permissions 需要请求的权限列表
    */
   public void requestLocationPermission(
       final Activity activity,
       final String message,
       final int requestCode,
       final String[] permissions,
       final AppConfigBean config) {
      // Does nothing when every permission in the list is already granted.
      if (!hasPermissions(activity, permissions)) {
         ConfirmDialog dialog = new ConfirmDialog(this, message);
         dialog.setListener(
             new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                   // 请求授权；若已勾选不再提示，则在结果回调中引导用户跳转到APP权限设置页。
                   ActivityCompat.requestPermissions(TicketActivity.this, permissions, requestCode);
                }
             });
         // The time is stamped right after show(), so a later call on the same day skips the
         // dialog even if the user never confirms. The config is written back through CacheStore
         // so that later reads of it see the stamp.
         if (!TimeUtils.isToday(config.getTicketPermissionTime())) {
            dialog.show();
            config.setTicketPermissionTime(System.currentTimeMillis());
            CacheStore.getInstance().saveAppConfig(config);
         }
      }
   }

   /**
    * Returns the result of EasyPermissions.hasPermissions for the given list unchanged.
    */
   public static boolean hasPermissions(Activity activity, String[] perms) {
      return EasyPermissions.hasPermissions(activity, perms);
   }

   @Override
   public void onBackPressedSupport() {
      if (webView.canGoBack()) {
         webView.goBack();
      } else {
         super.onBackPressedSupport();
      }
   }

   @Override
   public void onRequestPermissionsResult(
       int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Any request code leads here. Fine location granted starts locating; otherwise, when no
      // rationale is due, the app settings page opens.
      if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
         // Every callback path calls release(), so the locator is freed whether locating fails,
         // falls back to a recent fix or succeeds.
         IpLocator.getInstance()
             .startLocation(
                 getApplicationContext(),
                 true,
                 new IpLocator.LocationCallback() {
                    @Override
                    public void onFailure(int errorCode, int interval) {
                       // Failures are reported under the same 13 and "index" pair as the other
                       // outcomes, carrying the error code and interval as strings.
                       DmpReporter.reportLocationEvent(
                           13,
                           String.valueOf(errorCode),
                           "index",
                           String.valueOf(interval));
                       IpLocator.getInstance().release();
                    }

                    @Override
                    public void onUseRecent() {
                       // The recent-fix path reports "-1" in place of an error code and an empty
                       // interval.
                       DmpReporter.reportLocationEvent(13, "-1", "index", "");
                       IpLocator.getInstance().release();
                    }

                    @Override
                    public void onLocated(LocationBean location, int interval) {
                       // Released before the city comparison, so it is freed even when the city is
                       // unchanged and nothing else runs.
                       IpLocator.getInstance().release();
                       // A changed city code is stored, reported and reloaded as MainActivity does.
                       if (!Objects.equals(
                           location.getCityCode(), App.getWeakInstance().getCityCode())) {
                          App.getWeakInstance().setCityCode(location.getCityCode());
                          App.getWeakInstance().setProvince(location.getProvince());
                          App.getWeakInstance().setCity(location.getCity());

                          DmpReporter.reportLocationEvent(
                              13,
                              String.valueOf(location.getType()),
                              "index",
                              String.valueOf(interval));

                          // Because the event is sticky, subscribers that register later still
                          // receive this change notice.
                          EventBus.getDefault().postSticky(new EmptyHolder());

                          loadTicketUrl();
                          // For type 1 locations only, the public IP is fetched on a background
                          // single thread. On success it is set on the location, and the location
                          // is saved to the cache on the main thread.
                          if (location.getType() == 1) {
                             ThreadUtils.executeBySingle(
                                 new ThreadUtils.SimpleTask<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                       location.setIp(result);
                                       CacheStore.getInstance().saveLocation(location);
                                    }

                                    @Override
                                    public String doInBackground() throws Throwable {
                                       return IpSource.getPublicIp();
                                    }
                                 });
                          }
                       }
                    }
                 });
      } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
          this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
         // 否则引导用户跳转到APP权限设置页
         Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
         // The package URI opens the settings screen on this app's own details page.
         Uri uri = Uri.fromParts("package", getPackageName(), null);
         intent.setData(uri);
         startActivity(intent);
      }
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_ticket;
   }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the base class setup falls inside the traced
        // span.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor hears of start and stop before the base class runs.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
