package common.core.app.util.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * TLS setup of the HTTP client: the platform's trusted certificates and the standard host name
 * check, handed to OkHttp as a matching socket factory / trust manager pair.
 */
public class SslConfig {

    private static X509TrustManager trustManager;

    public static HostnameVerifier createHostnameVerifier() {
        return OkHostnameVerifier.INSTANCE;
    }

    /**
     * The platform's default X509 trust manager (system certificate store).
     */
    public static synchronized X509TrustManager createTrustManager() {
        if (trustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("No X509 trust manager", e);
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509 trust manager");
            }
        }
        return trustManager;
    }

    /**
     * A TLS socket factory backed by {@link #createTrustManager()}.
     */
    public static SSLSocketFactory createSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{createTrustManager()}, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No TLS context", e);
        }
    }
}
