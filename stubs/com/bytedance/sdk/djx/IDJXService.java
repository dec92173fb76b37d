/*
 * Stand-in for the ByteDance short-drama SDK (DJX): content service. Lists come from the replacement
 * backend's drama list (/backend/dramas.json on the class path); watch history and unlocks are kept
 * per install in SharedPreferences. Every answer is delivered on the main looper.
 */
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.model.DJXUser;

import java.util.List;
import java.util.Map;

public interface IDJXService {

    /** Recommendation feed: pages (1-based) of {@code count} dramas, rotating through the catalog. */
    void requestAllDramaByRecommend(int page, int count, IDJXDramaCallback callback);

    /** The whole catalog in pages (1-based); {@code ascending} false walks it from the end. */
    void requestAllDrama(int page, int count, boolean ascending, IDJXDramaCallback callback);

    /** The dramas with these ids, in this order; unknown ids are skipped. */
    void requestDrama(List<Long> ids, IDJXDramaCallback callback);

    /** Dramas whose title (or, when {@code fuzzy}, also type or description) contains the keyword. */
    void searchDrama(String keyword, boolean fuzzy, int page, int count, IDJXDramaCallback callback);

    /** Watch history, latest first; each drama's index is the last episode watched. Page 0 and 1 are the first page. */
    void getDramaHistory(int page, int count, IDJXDramaCallback callback);

    void clearDramaHistory(IDJXDramaCallback callback);

    /** Signs the login parameters with HMAC-SHA256 under {@code secureKey}. */
    String getSignString(String secureKey, String nonce, long timestamp, Map<String, String> params);

    /** Logs in with a string made by getSignString. */
    void login(String signString, IDJXCallback<DJXUser> callback);

    interface IDJXDramaCallback {
        void onSuccess(List<? extends DJXDrama> list, Map<String, Object> extra);

        void onError(int code, String msg);
    }

    interface IDJXCallback<T> {
        void onSuccess(T data, DJXOthers others);

        void onError(int code, String msg);
    }
}
