package app.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import app.AppConfig;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * IP addresses of the device.
 */
public class IpSource {

    /**
     * Path on the app's backend that answers with the caller's address as the backend sees it.
     */
    public static final String PUBLIC_IP_PATH = "app/v1/ip/self";

    private static OkHttpClient client;

    /**
     * The device's own address: the first IPv4 address of an interface that is up and not a
     * loopback, else its first such IPv6 address, else "" (never null, it goes into a header).
     */
    public static String getIp() {
        String ipv6 = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                        continue;
                    }
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                    if (address instanceof Inet6Address && ipv6.isEmpty()) {
                        String host = address.getHostAddress();
                        int scope = host.indexOf('%');
                        ipv6 = scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logErrorAlways("IpSource", "getIp: " + e);
        }
        return ipv6;
    }

    /**
     * The device's address as seen from outside, asked of the app's backend
     * ({@link AppConfig#baseUrl} + {@link #PUBLIC_IP_PATH}); the answer is the plain address, or
     * JSON {code, msg, data} with data the address (or an object with "ip"). Blocking: call it off
     * the main thread. When the backend cannot tell, the local address of {@link #getIp()} is
     * returned (never null).
     */
    public static String getPublicIp() {
        Request request = new Request.Builder()
                .url(AppConfig.baseUrl + PUBLIC_IP_PATH)
                .header("Connection", "close")
                .build();
        try (Response response = getClient().newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                String ip = parse(response.body().string());
                if (!ip.isEmpty()) {
                    return ip;
                }
            }
        } catch (Exception e) {
            LogUtil.logErrorAlways("IpSource", "getPublicIp: " + e);
        }
        return getIp();
    }

    private static String parse(String body) {
        String text = body == null ? "" : body.trim();
        if (!text.startsWith("{")) {
            return text;
        }
        try {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            if (json.has("code") && json.get("code").getAsInt() != 0) {
                return "";
            }
            JsonElement data = json.get("data");
            if (data == null || data.isJsonNull()) {
                return "";
            }
            if (data.isJsonObject()) {
                JsonElement ip = data.getAsJsonObject().get("ip");
                return ip == null || ip.isJsonNull() ? "" : ip.getAsString().trim();
            }
            return data.getAsString().trim();
        } catch (Exception e) {
            return "";
        }
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
