/*
 * A process-wide store, reached through getInstance, that maps string keys to lists of
 * CacheAdBean. addAd pushes an ad onto the front of a key's list, and mergeAds and putAds replace
 * the stored list. takeAd hands out the first non-null entry by nulling its slot, and removeAdById
 * deletes the first entry with a matching id. The map and the lists are a plain HashMap and
 * ArrayLists with no locking.
 */
package app.util;

import com.cydarex.qkvideo.bean.CacheAdBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdCacheManager {
    /**
     * Volatile together with the double-checked lock in getInstance, so the instance is created
     * once and is seen fully built by every thread.
     */
    private static volatile AdCacheManager instance;
    private Map<String, List > cacheMap = new HashMap<>();

    private AdCacheManager() {
        // 私有构造函数，防止外部实例化
    }

    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    public void addAd(String key, CacheAdBean cacheAdBean) {
        List list = cacheMap.get(key);
        if (list == null) {
            list = new ArrayList();
        }
        // Newest first: takeAd scans from index 0, so it returns the ad added most recently.
        list.add(0,cacheAdBean);
        cacheMap.put(key, list);
    }
    // 合并广告数据到已有缓存
    public void mergeAds(String key, List<CacheAdBean> serverAds) {
        List list = cacheMap.get(key);
        if (serverAds != null && list != null) {
            // The cached entries are appended after the server ones, and the server list object
            // itself becomes the stored list: cached [a] and server [b, c] store [b, c, a]. If
            // serverAds is null, the existing list stays.
            serverAds.addAll(list);
        } else if (serverAds == null) {
            serverAds = list;
        }
        cacheMap.put(key, serverAds);
    }

    public List getAds(String key) {
        return cacheMap.get(key);
    }
    public CacheAdBean takeAd(String key) {
        List list = cacheMap.get(key);
        if (list == null) {
            return null;
        }
        CacheAdBean cacheAdBean = null;
        // A taken slot is set to null rather than removed, so the size stays fixed and later calls
        // skip used slots: [a, b] yields a, then b, then null.
        for (int i = 0; i < list.size(); i++) {
            CacheAdBean bean = (CacheAdBean) list.get(i);
            if (bean != null) {
                cacheAdBean = bean;
                list.set(i, null);
                break;
            }
        }
        cacheMap.put(key, list);
        return cacheAdBean;
    }


    public void putAds(String key, List<CacheAdBean> cacheAds) {
        cacheMap.put(key,cacheAds);
    }

    public void removeAdById(String keys, String id) {
        // Removes only the first entry whose id matches, skipping slots that takeAd nulled; a null
        // id changes nothing.
        if (id ==null)return;
        List list = cacheMap.get(keys);
        if (list !=null){
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                CacheAdBean bean = (CacheAdBean) iterator.next();
                if (bean!=null&&id.equals(bean.getId())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }
}
