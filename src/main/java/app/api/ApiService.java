/*
 * Declares the backend HTTP endpoints as a Retrofit interface. Each method maps to one GET or POST
 * path, with @Query arguments sent as URL query parameters and @Body arguments serialized into the
 * request body. Every method returns an RxJava Observable. Its payload is a ResponseBean for
 * single objects or lists, or a PageResponseBean for endpoints that take page and size. App
 * content lives under /app/v1, ads under /ads/v1, and login, user info, collect and play lists
 * under /uc.
 */
package app.api;

import com.cydarex.qkvideo.bean.AdIdBean;
import com.cydarex.qkvideo.bean.AdListBean;
import com.cydarex.qkvideo.bean.AdPositionBean;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.AppVersionModel;
import com.cydarex.qkvideo.bean.DrawerBean;
import com.cydarex.qkvideo.bean.FilterBean;
import com.cydarex.qkvideo.bean.FilterMenuBean;
import com.cydarex.qkvideo.bean.IPAddressBean;
import com.cydarex.qkvideo.bean.InstantCategoryBean;
import com.cydarex.qkvideo.bean.LoginBean;
import com.cydarex.qkvideo.bean.MenuModel;
import com.cydarex.qkvideo.bean.PageResponseBean;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlayRecordBean;
import com.cydarex.qkvideo.bean.PlayRecordDeleteBean;
import com.cydarex.qkvideo.bean.RequestVideoBean;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.bean.SearchHotBean;
import com.cydarex.qkvideo.bean.ShareBean;
import com.cydarex.qkvideo.bean.ThemeItemBean;
import com.cydarex.qkvideo.bean.UpdateBean;
import com.cydarex.qkvideo.bean.UserInfoModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every path starts with a slash, so Retrofit resolves it against the host root of the base URL
 * and drops any path segment the base URL carries. Removing the slash would make the paths
 * relative to that segment instead.
 */
public interface ApiService {

   /**
    * AuthCodeFetcher calls this with the App uid as channel, or with the Android ID when the uid
    * is empty.
    */
   @GET("/app/v1/boot")
    Observable<ResponseBean<AppConfigBean>> getBootConfig(@Query("channel") String channel);

    /**
     * Shares its path with checkAppVersion. This variant sends no version parameter and decodes
     * the reply as UpdateBean rather than AppVersionModel, so changing the path affects both.
     */
    @GET("/app/v1/checkVersion")
    Observable<ResponseBean<UpdateBean>> checkUpdate();

    @GET("/app/v1/checkVersion")
    Observable<ResponseBean<AppVersionModel>> checkAppVersion(@Query("version") String version);

    @GET("/uc/user/login")
    Observable<ResponseBean<LoginBean>> login(@Query("code") String code);

    @GET("/uc/user/info")
    Observable<ResponseBean<UserInfoModel>> getUserInfo();

    @GET("/app/v1/special")
    Observable<ResponseBean<List<ThemeItemBean>>> getSpecialThemes();

    /**
     * Paged endpoints like this take page and size as primitive ints, which Retrofit always sends;
     * pageType is also always present.
     */
    @GET("/app/v1/page")
    Observable<PageResponseBean<DrawerBean>> getDrawerPage(@Query("code") String code, @Query("page") int page, @Query("size") int size, @Query("pageType") int pageType);

    @GET("/app/v1/special_info")
    Observable<PageResponseBean<DrawerBean>> getSpecialInfo(@Query("code") String code, @Query("page") int page, @Query("size") int size);

    @GET("/app/v1/detail")
    Observable<ResponseBean<AlbumModel>> getAlbumDetail(@Query("albumId") String albumId, @Query("web") String web);

    @GET("/app/v1/recommend")
    Observable<ResponseBean<List<AlbumModel>>> getRecommendations(@Query("albumId") String albumId);

    @GET("/app/v1/rank")
    Observable<ResponseBean<List<AlbumModel>>> getRank(@Query("id") String id);

    /**
     * Takes the same seven parameters as getFilteredAlbums but calls a different path and yields
     * FilterBean.ListBean items. The Java names areaArgs and screenYearArgs go out as areaName and
     * screenYear. Retrofit leaves a null string argument out of the URL, so unused filters can be
     * passed as null.
     */
    @GET("/app/v1/filter")
    Observable<PageResponseBean<FilterBean.ListBean>> getFilteredPage(@Query("page") int page, @Query("size") int size, @Query("sortType") String sortType, @Query("videoType") String videoType, @Query("tagsName") String tagsName, @Query("areaName") String areaArgs, @Query("screenYear") String screenYearArgs);

    @GET("/app/v1/filter/detail")
    Observable<PageResponseBean<AlbumModel>> getFilteredAlbums(@Query("page") int page, @Query("size") int size, @Query("sortType") String sortType, @Query("videoType") String videoType, @Query("tagsName") String tagsName, @Query("areaName") String areaArgs, @Query("screenYear") String screenYearArgs);

    @GET("/app/v1/search/hot")
    Observable<ResponseBean<List<SearchHotBean>>> getHotSearches();

    @GET("/app/v1/search/recommend")
    Observable<ResponseBean<List<SearchHotBean>>> getRecommendedSearches();

    @GET("/app/v1/search/assoc")
    Observable<ResponseBean<List<AlbumModel>>> getSearchSuggestions(@Query("keyword") String keyword);

    @GET("/app/v1/search")
    Observable<PageResponseBean<AlbumModel>> searchAlbums(@Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    /**
     * The RequestVideoBean is serialized by the converter Retrofit was built with. The reply data
     * is typed as Object because its content is not modelled.
     */
    @POST("/app/v1/search/feedback")
    Observable<ResponseBean<Object>> postSearchFeedback(@Body RequestVideoBean requestVideoBean);

    @GET("/app/v1/jointShortVideo")
    Observable<PageResponseBean<PlayEpisodesModel>> getJointShortVideos(@Query("albumId") String albumId, @Query("page") int page, @Query("size") int size);

    @GET("/app/v1/clipShortAlbum")
    Observable<ResponseBean<AlbumModel>> getClipShortAlbum(@Query("vid") String vid, @Query("sid") String sid);
    @GET("/app/v1/clipShortVideo")
    Observable<PageResponseBean<PlayEpisodesModel>> getClipShortVideos(@Query("page") int page, @Query("size") int size, @Query("tag") String tag);

    @GET("/app/v1/clipShortCategory")
    Observable<ResponseBean<List<InstantCategoryBean>>> getClipShortCategories();

    @GET("/app/v1/pageLabel")
    Observable<ResponseBean<List<MenuModel>>> getPageLabels();

    @GET("/app/v1/rankLabel")
    Observable<ResponseBean<List<MenuModel>>> getRankLabels();

    @GET("/app/v1/source")
    Observable<ResponseBean<AlbumModel>> getSource(@Query("vodId") String vodId);

    @GET("/app/v1/page/list")
    Observable<PageResponseBean<AlbumModel>> getAlbumPage(@Query("page") int page, @Query("size") int size, @Query("mid") String mid);

    @GET("/uc/collect/list")
    Observable<ResponseBean<List<AlbumModel>>> getCollectList();

    /**
     * Uploads send a whole list of records in one body, while the matching destroy call takes a
     * single PlayRecordDeleteBean. The play record endpoints below follow the same pattern.
     */
    @POST("/uc/collect/record")
    Observable<ResponseBean<PlayRecordBean>> uploadCollectRecords(@Body List<PlayRecordBean> playRecordBeans);

    @POST("/uc/collect/destroy")
    Observable<ResponseBean<PlayRecordBean>> deleteCollectRecord(@Body PlayRecordDeleteBean playRecordDeleteBean);

    @GET("/uc/play/list")
    Observable<ResponseBean<List<PlayRecordBean>>> getPlayRecords();

    @POST("/uc/play/record")
    Observable<ResponseBean<PlayRecordBean>> uploadPlayRecords(@Body List<PlayRecordBean> playRecordBeans);

    @POST("/uc/play/destroy")
    Observable<ResponseBean<PlayRecordBean>> deletePlayRecord(@Body PlayRecordDeleteBean playRecordDeleteBean);

    /**
     * The payload is a bare Integer rather than a model.
     */
    @GET("/app/v1/clipShortHistory")
    Observable<ResponseBean<Integer>> getClipShortHistory(@Query("authorId") String authorId, @Query("playLink") String playLink);

    @GET("/app/v1/filter/menu")
    Observable<ResponseBean<List<FilterMenuBean>>> getFilterMenu();

    /**
     * Shares page, size, position and provider with getAdIds. This one returns a list of ad
     * content items, the other a single AdIdBean.
     */
    @GET("/ads/v1/content/list")
    Observable<ResponseBean<List<AdListBean.ListBean>>> getAdContents(@Query("page") int page, @Query("size") int size, @Query("position") String position, @Query("provider") String provider);

    @GET("/ads/v1/adid/list")
    Observable<ResponseBean<AdIdBean>> getAdIds(@Query("page") int page, @Query("size") int size, @Query("position") String position, @Query("provider") String provider);

    @GET("/ads/v1/position/list")
    Observable<ResponseBean<List<AdPositionBean.ListBean>>> getAdPositions();

    @GET("/app/v1/share")
    Observable<ResponseBean<ShareBean>> getShareInfo();

    @GET("/app/v1/ip")
    Observable<ResponseBean<IPAddressBean>> getIpAddress(@Query("ip") String ip);

    @GET("/app/v1/authorHome")
    Observable<PageResponseBean<PlayEpisodesModel>> getAuthorHome(@Query("page") int page, @Query("size") int size, @Query("authorId") String authorId);
}
