/*
 * Keeps one cookie per host in a process-wide singleton: saveCookies records a cookie taken from a
 * response's headers, and getCookie hands it back for the next request to that host. Both methods
 * act only for hosts listed in cookieHosts and do nothing otherwise.
 */
package net.jalvovia.client;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;

/**
 * <p> Cookie本地存储,包括从服务器返回Cookie进行本地存储,以及http请求的时候将Cookie添加到头部 </p>
 **/
public class CookieStore {
    private static CookieStore instance = new CookieStore();

    public static CookieStore getInstance() {
        return instance;
    }

    //主机与cookie的映射
    private ConcurrentHashMap<String, String> cookies = new ConcurrentHashMap<>();

    //需要存储cookie的域名
    private HashSet<String> cookieHosts = new HashSet<>();

    public String getCookie(String host) {
        if (cookieHosts.contains(host)) {
            return cookies.get(host);
        }
        return null;
    }

    /**
     * Only the first Set-Cookie value is kept, cut at its first ';', so "sid=abc; Path=/" stores
     * "sid=abc" and replaces any earlier value for the host; an empty result is not stored.
     */
    public void saveCookies(String host, Headers headers) {
        if (!cookieHosts.contains(host)) {
            return;
        }
        if (headers != null) {
            List<String> list = headers.values("set-cookie");
            if (list != null && list.size() != 0) {
                String temp = list.get(0);
                temp = temp.split(";")[0];
                if (temp.length() != 0) {
                    cookies.put(host, temp);
                }
            }
        }
    }
}
