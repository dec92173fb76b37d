/*
 * Builds a short list of episodes for each clip category and preloads their streams one after
 * another. loadCategories fetches the categories, requests the first page of each category whose
 * type is not 10, and keeps up to two episodes from each page in episodesByCategory and in the
 * flat preloadList. Once every page has been filed, preloadEpisode(0) queues the first episode on
 * FxPreloadManager. Each answer for a bean tagged with TAG, success or failure, bumps
 * requestCounter and queues the next index. preloadList is walked this way until its end, or until
 * pause is called.
 */
package app.preload;

import android.content.Context;

import com.fun.xm.Definition;
import com.obrilor.playsdk.constant.FSError;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.bean.FxPlayerBean;
import com.cydarex.qkvideo.bean.InstantCategoryBean;
import com.cydarex.qkvideo.bean.PageResponseBean;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import app.api.ApiService;
import app.net.DefaultApiObserver;
import common.core.app.util.net.Logger2;
import app.player.fx.PlayerFxController;
import app.util.LogUtil;

import app.core.player.cache.PreloadManager;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstantPreLoadManager {
    private static volatile InstantPreLoadManager instance;

    /**
     * Used only by loadEpisodes, and each call replaces it with a new controller.
     */
    private PlayerFxController loader;

    /**
     * Number of pages filed during the current loadCategories run; it is reset to 0 before the
     * merged requests are subscribed.
     */
    public int categoryIndex = 0;

    /**
     * Episodes in the order their pages arrived, up to two per page; indexes here match
     * requestCounter. Example: pages with 20, 1 and 20 episodes add 2, 1 and 2 entries, five in
     * all.
     */
    public List<PlayEpisodesModel> preloadList = new ArrayList<>();

    private final Context context;

    /**
     * Set by pause and checked only in preloadEpisode, so a bean already queued is not withdrawn.
     */
    private boolean paused = false;

    /**
     * Counts answers received for this manager's beans. It is used both as the preload task index and
     * as the next preloadList index.
     */
    private int requestCounter = 0;

    private InstantPreLoadManager() {
        context = App.getWeakInstance().getContext();
        // Registered as a cache listener because enqueue marks beans non-urgent, and
        // FxPreloadManager sends results for those beans to cacheListeners.
        FxPreloadManager.getInstance().addCacheFxResponseListener(new FxPreloadManager.FxResponseListener() {
            @Override
            public void onFailed2(FxPlayerBean bean) {
                // Only beans this manager enqueued carry TAG, so results for other callers' beans
                // are ignored. A failure still advances the chain, so one bad link does not stop
                // it.
                if ((TAG).equals(bean.getTag())) {
                    requestCounter++;
                    preloadEpisode(requestCounter);
                }
            }

            @Override
            public void onDefinition2(FxPlayerBean bean) {

            }

            @Override
            public void onReceiveUrl2(FxPlayerBean bean) {
                if ((TAG).equals(bean.getTag())) {
                    LogUtil.logError("TAG", "onReceiveUrl" + bean.getUrl());
                    // Only the first episode with the same play link receives the URL.
                    for (PlayEpisodesModel model : preloadList) {
                        if (model.getPlayLink().equals(bean.getPlayLink())) {
                            model.setRealUrl(bean.getUrl());
                            break;
                        }
                    }
                    // Example: preloadEpisode(0) queues preloadList[0]. When its URL arrives, the
                    // counter goes from 0 to 1, the URL becomes preload task 1, and preloadList[1]
                    // is queued.
                    requestCounter++;
                    PreloadManager.getInstance(context).addPreloadTask(bean.getUrl(), requestCounter);
                    preloadEpisode(requestCounter);
                }
            }
        });
    }

    public static InstantPreLoadManager getInstance() {
        if (instance == null) {
            synchronized (InstantPreLoadManager.class) {
                if (instance == null) {
                    instance = new InstantPreLoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps each category code to its collected episodes; loadCategories and loadEpisodes fill it,
     * and getEpisodes reads it.
     */
    private Map<String, List<PlayEpisodesModel>> episodesByCategory = new HashMap<>();


    /**
     * Marks the beans made here, so their results can be told apart from other beans reported to
     * cacheListeners.
     */
    private static final String TAG = "InstantPreLoadManager";

    private void preloadEpisode(int index) {
        // Past the end of preloadList the chain stops and nothing more is queued.
        if (index >= preloadList.size()) {
            return;
        }
        if (paused) {
            return;
        }
        PlayEpisodesModel model = preloadList.get(index);
        FxPlayerBean bean = new FxPlayerBean();
        bean.setPlayLink(model.getPlayLink());
        bean.setVideoId(model.getVideoId());
        bean.setTag(TAG);
        // enqueue marks the bean non-urgent and appends it to FxPreloadManager's normal queue,
        // which its timer picks up.
        FxPreloadManager.getInstance().enqueue(bean);
    }

    public List<PlayEpisodesModel> getEpisodes(String categoryCode) {
        // Returns null for a code with no collected episodes, as HashMap.get does.
        return episodesByCategory.get(categoryCode);
    }

    @Deprecated
    public void loadEpisodes(String categoryCode) {
        // Requests the first 20 clips of one category and resolves only the first episode, through
        // its own controller rather than through FxPreloadManager.
        HttpUtils.INSTANCE.toSubscribe(
                HttpUtils.INSTANCE.createByGson(ApiService.class).getClipShortVideos(0, 20, categoryCode),
                ActivityLifeCycleEvent.DESTROY,
                PublishSubject.create(),
                new DefaultApiObserver<PageResponseBean<PlayEpisodesModel>>() {
                    @Override
                    public void onSuccess(PageResponseBean<PlayEpisodesModel> responseBean) {
                        if (responseBean.isSuccessful()) {
                            List<PlayEpisodesModel> episodes = responseBean.getData().getList();
                            // An unsuccessful or empty page ends the call here, and loadCategories
                            // is not started.
                            if (episodes.size() > 0) {
                                final PlayEpisodesModel episode = episodes.get(0);
                                loader = new PlayerFxController();
                                loader.setListener(new PlayerFxController.PlayerCallback() {
                                    @Override
                                    public void onReceiveUrl(String url) {
                                        episode.setRealUrl(url);
                                        List<PlayEpisodesModel> setHolder = new ArrayList<>();
                                        setHolder.add(episode);
                                        // Replaces any list already stored for this category with
                                        // this single resolved episode.
                                        episodesByCategory.put(categoryCode, setHolder);
                                        PreloadManager.getInstance(context).addPreloadTask(url, 0);
                                        // The load of all categories starts only after this first
                                        // URL arrives. On failure the error is only logged, and
                                        // loadCategories is not started from here.
                                        loadCategories();
                                    }

                                    @Override
                                    public void onFailed(FSError fsError) {
                                        LogUtil.logError("TAG", fsError.errorMessage);
                                    }

                                    @Override
                                    public void onDefinition(List<Definition> list, Definition definition) {

                                    }
                                });
                                loader.initPlayer(context);
                                loader.requestAndPrepareForUid(episode.getPlayLink(), episode.getVideoId());
                            }
                        }
                    }
                });
    }

    public void loadCategories() {
        // One ApiService is created and reused for every category request below.
        ApiService inst = HttpUtils.INSTANCE.createByGson(ApiService.class);
        HttpUtils.INSTANCE.toSubscribe(inst.getClipShortCategories(),
                ActivityLifeCycleEvent.DESTROY,
                PublishSubject.create(),
                new DefaultApiObserver<ResponseBean<List<InstantCategoryBean>>>() {
                    @Override
                    public void onSuccess(ResponseBean<List<InstantCategoryBean>> responseBean) {
                        if (responseBean.isSuccessful()) {
                            final List<InstantCategoryBean> data = responseBean.getData();
                            List<Observable<PageResponseBean<PlayEpisodesModel>>> cache = new ArrayList<>();
                            // codes and cache grow together, so each holds one entry per requested
                            // category, in the same order.
                            final List<String> codes = new ArrayList<>();
                            for (InstantCategoryBean bean : data) {
                                ObservableTransformer<PageResponseBean<PlayEpisodesModel>, PageResponseBean<PlayEpisodesModel>> transformer =
                                        Logger2.bindUntilEvent(
                                                ActivityLifeCycleEvent.DESTROY,
                                                PublishSubject.create(),
                                                3,
                                                10);
                                // Categories of type 10 are skipped
                                if (bean.getType() != 10) {
                                    codes.add(bean.getCode());
                                    cache.add(
                                            inst.getClipShortVideos(0, 20, bean.getCode())
                                                    .compose(transformer));
                                }
                            }
                            // Nothing is requested when no category of a type other than 10 is in
                            // the response.
                            if (cache.isEmpty()) {
                                return;
                            }
                            // The requests for the separate categories are merged, so their pages
                            // are delivered as each request answers.
                            Observable<PageResponseBean<PlayEpisodesModel>> merged = cache.get(0);
                            for (int i = 1; i < cache.size(); i++) {
                                merged = merged.mergeWith(cache.get(i));
                            }
                            // Reset before subscribing, so the pages of this run are filed
                            // starting from the first code.
                            categoryIndex = 0;
                            merged.observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new DefaultApiObserver<PageResponseBean<PlayEpisodesModel>>() {
                                        @Override
                                        public void onSuccess(PageResponseBean<PlayEpisodesModel> episodesResponseBean) {
                                            if (episodesResponseBean.isSuccessful()) {
                                                // Keeps codes.get in range if more pages arrive than
                                                // categories were requested.
                                                if (categoryIndex >= codes.size()) {
                                                    return;
                                                }
                                                // Each page is filed under codes.get(categoryIndex).
                                                // The category is chosen by the order pages arrive,
                                                // not by which request answered.
                                                String categoryCode = codes.get(categoryIndex);
                                                List<PlayEpisodesModel> episodes = episodesResponseBean.getData().getList();

                                                List<PlayEpisodesModel> models = episodesByCategory.get(categoryCode);
                                                // An existing list is extended, so episodes from
                                                // earlier loads stay in front.
                                                if (models == null) {
                                                    models = new ArrayList<>();
                                                }
                                                // Up to the first two episodes of each page are taken.
                                                for (int i = 0; i < Math.min(2, episodes.size()); i++) {
                                                    models.add(episodes.get(i));
                                                    // The same episodes are appended to preloadList, so
                                                    // the preload order follows the order pages arrived.
                                                    preloadList.add(episodes.get(i));
                                                }
                                                episodesByCategory.put(categoryCode, models);

                                                // Only successful pages advance the count. If any
                                                // page fails, categoryIndex stays below cache.size()
                                                // and this run does not start the preload chain.
                                                categoryIndex++;
                                                // With 4 merged requests, preloading starts after
                                                // the fourth successful page.
                                                if (categoryIndex == cache.size()) {
                                                    preloadEpisode(0);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    public void pause() {
        // Stops the chain at the next answer, because preloadEpisode returns before it enqueues
        // anything.
        paused = true;
    }
}
