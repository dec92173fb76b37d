/*
 * Receives the app server's IP lookup result for IpLocator. A successful response with a non-null
 * city code is saved as a type-3 location and reported with the locator's current lastCode.
 * Otherwise, including on a request failure, it schedules IpLookupRetryTask on an IO thread, which
 * passes the same bean, IP and callback to the Baidu stage.
 */
package app.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.ThreadUtils;
import com.cydarex.qkvideo.bean.IPAddressBean;
import com.cydarex.qkvideo.bean.LocationBean;
import com.cydarex.qkvideo.bean.ResponseBean;

import app.analytics.EventTracker;
import app.net.DefaultApiObserver;
import store.CacheStore;

public class IpLookupCallback extends DefaultApiObserver<ResponseBean<IPAddressBean>> {
    final LocationBean bean;
    final Context context;
    final IpLocator.LocationCallback callback;
    final String ip;
    final IpLocator locator;
    final AMapLocation location;

    public IpLookupCallback(IpLocator locator, LocationBean bean, String ip, Context context, IpLocator.LocationCallback callback, AMapLocation location) {
        this.locator = locator;
        this.bean = bean;
        this.ip = ip;
        this.context = context;
        this.callback = callback;
        this.location = location;
    }

    @Override
    public void onSuccess(ResponseBean<IPAddressBean> data) {
        IPAddressBean response = data.getData();
        // A city name alone is not enough: without city_num the response counts as a miss and
        // falls through to the Baidu lookup.
        if (data.isSuccessful() && response != null && response.getCity_num() != null) {
            bean.setCityCode(response.getCity_num());
            bean.setProvince(response.getProvince());
            bean.setType(3);
            bean.setIp(ip);
            String city = response.getCity();
            bean.setCity(city);
            CacheStore.getInstance().saveLocation(bean);
            EventTracker.trackLocError(context, 0);
            callback.onLocated(bean, locator.lastCode);
        }else {
            ThreadUtils.executeByIo(new IpLookupRetryTask(this));
        }
    }

    @Override
    public void onFailure(Throwable e) {
        super.onFailure(e);
        // IP 查询失败，改用百度地图查询
        ThreadUtils.executeByIo(new IpLookupRetryTask(this));
    }
}
