package com.cydarex.qkvideo.bean;

/**
 * Login result holding a token string and an expiresAt long; neither is checked here, so comparing
 * the expiry against the current time is left to callers.
 */
public class LoginBean {

    private long expiresAt;
    private String token;

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getToken() {
        return token;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
