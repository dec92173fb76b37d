package app.net.model;

import androidx.annotation.NonNull;

import com.hjq.http.model.BodyType;
import com.hjq.http.model.CacheMode;

import h.r.a.n.g_2;
import h.r.a.n.n_2;
import h.r.a.n.o_2;

import okhttp3.OkHttpClient;

/**
 * Points requests at the mbi host over plain HTTP with a JSON body. The other settings come from
 * n_2 and g_2, with this config passed in.
 */
public class MbiHttpConfig implements o_2 {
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
