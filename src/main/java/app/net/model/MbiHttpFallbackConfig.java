package app.net.model;

import androidx.annotation.NonNull;

import com.hjq.http.model.BodyType;
import com.hjq.http.model.CacheMode;

import h.r.a.n.g_2;
import h.r.a.n.n_2;
import h.r.a.n.o_2;

import okhttp3.OkHttpClient;

/**
 * Gives the same host and settings as MbiHttpConfig, so using it instead changes none of these
 * values.
 */
public class MbiHttpFallbackConfig implements o_2 {
    @NonNull
    @Override
    public String getHost() {
        return "http://mbi.videoapp.example/";
    }
    @Override
    @NonNull
    public BodyType c() {
        return BodyType.JSON;
    }

    @Override
    public CacheMode a() {
        return n_2.b(this);
    }

    @Override
    public long b() {
        return n_2.c(this);
    }

    @Override
    public OkHttpClient d() {
        return g_2.a(this);
    }
}
