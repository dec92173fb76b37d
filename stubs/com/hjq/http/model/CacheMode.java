// Stand-in for EasyHttp (com.hjq.http.model.CacheMode): how responses are cached. DEFAULT follows
// the HTTP cache headers.
package com.hjq.http.model;

public enum CacheMode {
    DEFAULT
}
