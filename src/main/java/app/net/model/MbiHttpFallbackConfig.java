/*
 * Configures an IRequestServer with the mbi host and a JSON body, and leaves cache mode, cache
 * time and the OkHttp client to the interface defaults. It returns the same values as
 * MbiHttpConfig.
 */
package app.net.model;

import androidx.annotation.NonNull;

import com.hjq.http.model.BodyType;
import com.hjq.http.model.CacheMode;

import com.hjq.http.config.IRequestServer;

import okhttp3.OkHttpClient;

public class MbiHttpFallbackConfig implements IRequestServer {
    @NonNull
    @Override
    public String getHost() {
        return "http://mbi.videoapp.example/";
    }
    @Override
    @NonNull
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public CacheMode getCacheMode() {
        return IRequestServer.super.getCacheMode();
    }

    @Override
    public long getCacheTime() {
        return IRequestServer.super.getCacheTime();
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return IRequestServer.super.getOkHttpClient();
    }
}
