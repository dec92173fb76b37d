/*
 * Hosts the same ticket-booking page as TicketActivity inside a main-screen fragment. It uses the
 * same URL and location suffix, Referer header, link routing and header-bar rule. Unlike the
 * activity, it requests no permissions and shows no toast on load errors. Its back handling always
 * reports the back event as consumed. loadTicketUrl reloads the page from the currently cached
 * location.
 */
package com.cydarex.qkvideo.ui.ticket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseMainFragment;
import com.cydarex.qkvideo.bean.LocationBean;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMWebViewClient;

import app.util.LogUtil;
import store.CacheStore;

import java.util.HashMap;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

public class TicketFragment extends BaseMainFragment {
   @BindView(R.id.web_view)
   public WebView webView;

   @BindView(R.id.image_back)
   public ImageView imageBack;

   @BindView(R.id.fl_head)
   public FrameLayout flHead;

   /**
    * Returns a fresh fragment with no arguments; all setup happens in initData.
    */
   public static SupportFragment newInstance() {
      return new TicketFragment();
   }

   @Override
   public void initData() {
      // On the first page the arrow does nothing, and it never leaves the fragment.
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
                // For instance, "#/pages/movie/index" as the first page hides the bar because
                // there is no history. The same page reached through a link shows the bar.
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
                   // A failing pay intent, such as one with no app to handle it, is caught and
                   // shown as a short toast.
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
                // Web schemes stay in the WebView. Any other scheme goes to the system and is
                // consumed even if launching it fails.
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
                // Only the base handler runs here, so load failures are not shown to the user.
                super.onReceivedError(webView, request, error);
             }
          });

      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
      webSettings.setUseWideViewPort(true);
      webSettings.setDomStorageEnabled(true);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setLoadsImagesAutomatically(true);
      webSettings.setBuiltInZoomControls(true);
      webSettings.setDisplayZoomControls(false);

      // Sent only with this initial load, not with later in-page navigation.
      Map<String, String> map = new HashMap<>();
      map.put("Referer", "https://www.youpiaopiao.cn");

      String location;
      LocationBean locationBean = CacheStore.getInstance().getLocation("");
      // A zero latitude or a missing city code counts as no location, and the page then loads
      // without coordinates.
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

   @Override
   public boolean onBackPressedSupport() {
      if (webView.canGoBack()) {
         webView.goBack();
      } else {
         super.onBackPressedSupport();
      }
      // Returns true in both branches, so the back event counts as handled whether it went back in
      // the page or was passed to the base.
      return true;
   }

   /**
    * Repeats the end of initData without touching the client or settings, so callers can reload
    * the page after the cached location changes.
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

   @Override
   public int getLayoutId() {
      return R.layout.fragment_ticket;
   }
}
