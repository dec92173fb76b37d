/*
 * Runs the Baidu IP stage on an IO thread with the arguments held by the given IpLookupCallback;
 * its result callback does nothing.
 */
package app.util;

import com.blankj.utilcode.util.ThreadUtils;

public class IpLookupRetryTask extends ThreadUtils.SimpleTask<Object> {
    private final IpLookupCallback outer;

    public IpLookupRetryTask(IpLookupCallback outer) {
        this.outer = outer;
    }

    @Override
    public Object doInBackground() throws Throwable {
        // 百度地图 IP 查询接口
        outer.locator.queryBaiduIp(outer.ip,outer.bean,outer.context,outer.callback,outer.location);
        return null;
    }
    @Override
    public void onSuccess(Object result) {

    }
}
