/*
 * Wraps one FSIVideoPlayer. initPlayer creates it with an FSCallback that records the offered
 * definition list and the recommended definition, then forwards each event to the single
 * PlayerCallback given to setListener. Each request method builds an FSVideoReqData for a video id
 * and passes it to the player, either as a pre-request or through requestAndPrepare. Most of them
 * store it in reqData, so getReqData returns the latest one. The lifecycle methods forward
 * activity pause, resume and destroy when a player exists. preRequest and notifyMediaPrepared need
 * initPlayer to have created the player first.
 */
package app.player.fx;

import android.content.Context;

import com.fun.xm.Definition;
import com.fun.xm.FSCallback;
import com.fun.xm.FSIVideoPlayer;
import com.fun.xm.FSPlayer;
import com.fun.xm.FSVideoReqData;
import com.obrilor.playsdk.constant.FSError;
import com.obrilor.playsdk.constant.FSPlayerConstants;
import com.cydarex.qkvideo.bean.FXMediaEntity;

import app.AppConfig;
import app.util.LogUtil;
import app.util.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PlayerFxController {
	private static final String TAG = "PlayerFXController";

	/**
	 * Receives the three player events, relayed from inside the FSCallback that initPlayer passes
	 * to FSPlayer.create.
	 */
	public interface PlayerCallback{
		void onDefinition(List<Definition> definitionList, Definition recommend);
		void onReceiveUrl(String url);
		void onFailed(FSError error);
	}

	private List<FXMediaEntity> mediaEntities = new ArrayList<>();
	private FSVideoReqData reqData;
	/**
	 * Holds the recommended definition from the latest onDefinition; definitionIndex is its
	 * position in definitions, and -1 until then or when it is not found.
	 */
	private Definition definition;
	private int definitionIndex = -1;

	private FSIVideoPlayer player;
	private PlayerCallback listener;
	private List<Definition> definitions;//清晰度列表

	//返回fx列表中当前清晰度的索引
	private int indexOfSelectedDefinition() {
		// Matches on the mDefinition field rather than on object identity and returns the first
		// match, so mDefinition values [1, 2, 3] with a selected value of 3 give 2.
		int index = 0;
		if (definitions == null || definition == null) {
			return -1;
		}
		for (Definition tmp : definitions) {
			if (tmp.mDefinition != definition.mDefinition) {
				index++;
			} else {
				return index;
			}
		}
		return -1;
	}
	//初始化播放器
	public void initPlayer(Context context) {
		// && binds tighter than ||, so a player is created when none exists, or when more than 300
		// whole seconds have passed since requestAndPrepareTimed last ran and PLAYER_STATE is 2.
		// Because of integer division, an elapsed 300999 ms gives 300 and does not qualify. The if
		// guards only the try block below.
		if(player==null || (System.currentTimeMillis() - FSPlayerConstants.LAST_PLAY_REQUEST_TIME) / 1000L > 300 && FSPlayerConstants.PLAYER_STATE == 2)
		try {
			player = FSPlayer.create(context, new FSCallback() {
				@Override
				public void onDefinition(List<Definition> definitionList, Definition recommend) {
					for (Definition definition : definitionList) {
						MediaUtils.logDebug(TAG, "get Definition " + definition);
					}
					// These fields are set before the listener runs, so getDefinition and
					// getDefinitionIndex already reflect the new list inside the listener's
					// onDefinition.
					PlayerFxController.this.definitions = definitionList;
					PlayerFxController.this.definition = recommend;
					definitionIndex = indexOfSelectedDefinition();
					if (null!=listener)listener.onDefinition(definitionList, recommend);

				}

				@Override
				public void onReceiveUrl(String url) {
					LogUtil.logError(TAG,"onReceiveUrl:"+url);

					MediaUtils.logDebug(TAG,"onReceiveUrl:"+url);
					if (listener != null)listener.onReceiveUrl(url);
				}

				@Override
				public void onFailed(FSError err) {
					MediaUtils.logDebug(TAG,"onFailed"+err);
					if (null!=listener)listener.onFailed(err);
				}
			});
			player.setDebug(AppConfig.debug);
		} catch (Exception e) {
			// If create throws, player keeps its earlier value, which is null on a first call; the
			// exception is only logged.
			MediaUtils.logDebug("",e.getMessage());
		}
	}

	public Definition getDefinition() {
		return definition;
	}
	public int getDefinitionIndex() {
		return definitionIndex;
	}

	public FSVideoReqData getReqData() {
		return reqData;
	}

	public FSIVideoPlayer getPlayer() {
		return player;
	}

	public void onDestroy() {
		if (player != null) {
			player.onActivityDestroy();
		}
	}

	public void onPause() {
		if (player != null) {
			player.onActivityPause();
		}
	}

	public void onResume() {
		if (player != null) {
			player.onActivityResume();
		}
	}

	//通知播放器媒体已准备好
	public void notifyMediaPrepared() {
		player.onMediaPlayerPrepared();
	}

	//预请求
	public synchronized void preRequest(String vid) {
		// Overwrites reqData and uses the three-argument constructor, which takes no cid, and sets
		// no uid.
		reqData = new FSVideoReqData(vid, new Definition(2), true);
		player.preRequestPlayUrl(reqData);
	}
	public synchronized void preRequestWithUid(String vid,String cid) {
		// Returns silently when no player exists yet; the request carries the cid and the fixed
		// uid string.
		if (player == null) return;
		reqData = new FSVideoReqData(vid, cid, "000000",new Definition(2));
		reqData.setUid("000000");
		player.preRequestPlayUrl(reqData);
	}
	//请求播放
	public synchronized void requestAndPrepareTimed(String vid,String cid) {
		if (player == null) return;
		reqData = new FSVideoReqData(vid,cid, "000000",new Definition(2));
		reqData.setUid("000000");
		try {
			// Stamped before the request, so initPlayer's 300-second check counts from the latest
			// timed request even if requestAndPrepare then throws.
			FSPlayerConstants.LAST_PLAY_REQUEST_TIME= System.currentTimeMillis();
			player.requestAndPrepare(reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//请求播放
	public void requestAndPrepareForUid(String vid,String user_id) {
		reqData = new FSVideoReqData(vid, new Definition(2),true);
		reqData.setUid(user_id);
		try {
			player.requestAndPrepare(reqData);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	/**
	 * Keyed by vid, and entries are never removed here, so requestCached sends each vid at most
	 * once for this controller's lifetime; it does not update reqData.
	 */
	private HashMap<String, FSVideoReqData> requestCache = new LinkedHashMap<>();
	//请求播放，同一vid只请求一次
	public void requestCached(String vid,String user_id){
		if(requestCache.get(vid)!=null)return;
		FSVideoReqData data = new FSVideoReqData(vid, new Definition(2),true);
		data.setUid(user_id);
		// Stored before the request, so a vid whose request throws still counts as requested and
		// is not tried again.
		requestCache.put(vid, data);
		try {
			player.requestAndPrepare(data);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	//请求播放
	public void requestAndPrepareDefault(String vid) {
		reqData = new FSVideoReqData(vid, new Definition(2),true);
		reqData.setUid("000000");
		try {
			player.requestAndPrepare(reqData);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public PlayerFxController setListener(PlayerCallback callback){
		// Replaces any earlier listener; passing null stops forwarding, since each callback checks
		// listener for null.
		listener= callback;
		LogUtil.logError("TAG","fxOnRequestListener list size is");
		return this;
	}
}
