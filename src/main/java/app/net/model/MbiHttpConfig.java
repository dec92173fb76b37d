package app.net.model;

import androidx.annotation.NonNull;

import com.hjq.http.model.BodyType;
import com.hjq.http.model.CacheMode;

import com.hjq.http.config.IRequestServer;

import okhttp3.OkHttpClient;

/**
 * Points requests at the mbi host over plain HTTP with a JSON body. The other settings come from
 * the IRequestServer defaults.
 */
public class MbiHttpConfig implements IRequestServer {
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
