package com.wa.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFBGraphObjectResult;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.social.model.WAGiftingResult;
import com.wa.sdk.social.model.WAGroupResult;
import com.wa.sdk.social.model.WAInviteResult;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WARankResult;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.social.model.WAShareResult;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Static facade over per-platform social components. Every method looks up the "SOC" component for
 * the given platform through WAComponentFactory and forwards its arguments to it. When the lookup
 * yields null, most callback-taking methods call onError with 400, a message naming the platform,
 * and null for the last two arguments. Nothing is thrown.
 */
public class WASocialProxy {

	/**
	 * True only when the factory yields a component for this platform. The component is not
	 * called, so its sign-in or readiness state is not checked.
	 */
	public static boolean isAvailable(String platform) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		return social != null;
	}

	/**
	 * 返回第一个不是 "WINGA" 的社交平台名；若没有，则返回最后遍历到的平台名（无组件时为空串）
	 */
	public static String getCurrChannel(){
		// The result depends on this map's iteration order. With several non-"WINGA" platforms
		// registered, whichever the map yields first is returned. An empty map never enters the
		// loop.
		Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("SOC");
		String channel = "";
		for (Map.Entry<String, WAComponent> entry : components.entrySet()) {
			// getPlaf() must not return null for any entry reached, since equals is called on it
			// directly.
			channel = entry.getValue().getPlaf();
			if(!channel.equals("WINGA")){
				break;
			}
		}
		return channel;
	}
	public static void share(Activity activity, String platform, WAShareContent shareContent,
							 boolean shareWithApi, String jsonExtInfo, WACallback<WAShareResult> callback) {
		// The callback may be null. In that case a missing component returns quietly, and here
		// nothing is logged either.
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.share(activity, shareContent, shareWithApi, jsonExtInfo, callback);
	}

	/**
	 * Convenience overload in which shareWithApi is always false.
	 */
	public static void share(Activity activity, String platform, WAShareContent shareContent,
							 String jsonExtInfo, WACallback<WAShareResult> callback) {
		share(activity, platform, shareContent, false, jsonExtInfo, callback);
	}

	public static void appInvite(Activity activity, String platform, String appUrl, String previewImageUrl, WACallback<WAResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.appInvite(activity, appUrl, previewImageUrl, callback);
	}

	/**
	 * duration is passed through unchanged; no range check is made here.
	 */
	public static void queryInvitableFriends(Activity activity, String platform, long duration, WACallback<WAFriendsResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.queryInvitableFriends(activity, duration, callback);
	}

	/**
	 * Here the callback comes before jsonExtInfo in the parameter list, unlike share. Both are
	 * passed on in that same order.
	 */
	public static void sendRequest(Activity activity, String platform, String requestType, String title, String message, String objectId, List<String> ids, WACallback<WARequestSendResult> callback, String jsonExtInfo) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.sendRequest(activity, requestType, title, message, objectId, ids, callback, jsonExtInfo);
	}
	/**
	 * Forwards to the component's shorter sendRequest overload. No request type, object id or
	 * recipient ids are filled in here.
	 */
	public static void sendRequest(Activity activity, String platform, String title, String message, WACallback<WARequestSendResult> callback, String jsonExtInfo) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.sendRequest(activity, title, message, callback, jsonExtInfo);
	}
	/**
	 * 邀请好友玩应用
	 * 
	 * @param activity
	 *            the service will be done in the menu or screen where the activity is
	 * @param platform
	 *            the name of platform which the service belong to
	 * @param title
	 *            title of the dialog
	 * @param message
	 *            message of the invitation
	 * @param ids
	 *            users to invite
	 * @param callback
	 *            return result {@link WAInviteResult}
	 */
	public static void gameInvite(Activity activity, String platform, String title, String message, List<String> ids, WACallback<WAInviteResult> callback){
		// ids goes through as given; a null or empty list is not checked here.
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback != null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.gameInvite(activity,title,message,ids, callback);
	}

	/**
	 * 将邀请记录写入服务器 <br>
	 * 
	 * @param context 当前应用 Context
	 * @param platform
	 *            平台名
	 * @param requestId
	 *            邀请 ID
	 * @param recipients
	 *            requestId的接收者列表
	 * @param callback
	 *            WACallback 回调，指明写入邀请记录是否成功。
	 */
	public static void createInviteRecord(Context context, String platform, String requestId, Collection<String> recipients, WACallback<WAResult> callback) {
		// The context is not forwarded, so this behaves exactly like the overload without it.
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback != null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.createInviteRecord(requestId, recipients, callback);
	}

	/**
	 * 将邀请记录写入服务器 <br>
	 * 
	 * @param platform  平台名
	 * @param requestId 邀请 ID
	 * @param recipients requestId的接收者列表
	 * @param callback  WACallback 回调，指明写入邀请记录是否成功。
	 */
	public static void createInviteRecord(String platform, String requestId, Collection<String> recipients, WACallback<WAResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback != null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.createInviteRecord(requestId, recipients, callback);
	}

	/**
	 * 处理邀请安装奖励
	 * 
	 * @param activity  the service will be done in the menu or screen where the activity is
	 * @param platform the name of platform which the service belong to
	 * @param callback return result {@link WAResult}
	 */
	public static void inviteInstallReward(Activity activity, String platform, WACallback<WAResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback != null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.inviteInstallReward(activity, callback);
	}
	/**
	 * 触发某类事件的奖励
	 * 
	 * @param activity  the service will be done in the menu or screen where the activity is
	 * @param platform the name of platform which the service belong to
	 * @param eventName 事件名
	 * @param callback return result {@link WAResult}
	 */
	public static void inviteEventReward(Activity activity, String platform, String eventName, WACallback<WAResult> callback) {
		// The activity is not forwarded, so this behaves exactly like the overload without it.
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback != null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.inviteEventReward(eventName, callback);
	}
	/**
	 * 触发某类事件的奖励
	 *
	 * @param platform  the name of platform which the service belong to
	 * @param eventName 事件名
	 * @param callback return result {@link WAResult}
	 */
	public static void inviteEventReward(String platform, String eventName, WACallback<WAResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback != null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.inviteEventReward(eventName, callback);
	}
	/**
	 * 查询已在当前应用注册过的好友列表
	 * 
	 * @param activity  the service will be done in the menu or screen where the activity is
	 * @param platform the name of platform which the service belong to
	 * @param callback return result {@link WAFriendsResult}
	 */
	public static void queryFriends(Activity activity, String platform, WACallback<WAFriendsResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.queryFriends(activity, callback);
	}

	/**
	 * 请求Facebook Graph对象列表
	 * 
	 * @param activity the service will be done in the menu or screen where the activity is
	 * @param objectType 待查询的对象类型
	 * @param callback return result {@link WAFBGraphObjectResult}
	 */
	public static void queryFBGraphObjects(Activity activity, String objectType,
										   WACallback<WAFBGraphObjectResult> callback) {
		// The platform is fixed to "FACEBOOK" whatever other platforms are registered. The fb*
		// methods below do the same and take no platform parameter.
		WAISocial social = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"FACEBOOK\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.queryFBGraphObjects(activity, objectType, callback);
	}
	/**
	 * 赠送礼物
	 *
	 * @param activity 当前Activity
	 * @param title 标题
	 * @param message 赠送消息
	 * @param objectId 礼物对象ID
	 * @param ids 目标用户UserId列表
	 * @param callback 回调函数{@link WAGiftingResult}
	 *
	 * 注意:使用FACEBOOK平台的SOC模块。
	 */
	public static void fbSendGift(Activity activity, String title, String message,
								  String objectId, List<String> ids,
								  WACallback<WAGiftingResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"FACEBOOK\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.fbSendGift(activity, title, message, objectId, ids, callback);
	}

	/**
	 * 请求礼物
	 *
	 * @param activity 当前Activity
	 * @param title 标题
	 * @param message 请求消息
	 * @param objectId 礼物对象ID
	 * @param ids 目标用户UserId列表
	 * @param callback 回调函数{@link WAGiftingResult}
	 *
	 * 注意:使用FACEBOOK平台的SOC模块。
	 */
	public static void fbAskForGift(Activity activity, String title, String message,
									String objectId, List<String> ids,
									WACallback<WAGiftingResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"FACEBOOK\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.fbAskForGift(activity, title, message, objectId, ids, callback);
	}

	/**
	 * 查询发送给当前用户的礼物
	 *
	 * @param activity 当前Activity
	 * @param callback 回调函数{@link WAFBGameRequestResult}
	 *
	 * 注意:使用FACEBOOK平台的SOC模块。
	 */
	public static void fbQueryReceivedGifts(Activity activity,
											WACallback<WAFBGameRequestResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"FACEBOOK\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.fbQueryReceivedGifts(activity, callback);
	}

	/**
	 * 查询向当前用户索要礼物的请求
	 *
	 * @param activity 当前Activity
	 * @param callback 回调函数{@link WAFBGameRequestResult}
	 *
	 * 注意:使用FACEBOOK平台的SOC模块。
	 */
	public static void fbQueryAskForGiftRequests(Activity activity,
												 WACallback<WAFBGameRequestResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"FACEBOOK\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.fbQueryAskForGiftRequests(activity, callback);
	}

	/**
	 * 删除请求
	 *
	 * @param activity 当前Activity
	 * @param requestId 要删除的请求的ID
	 * @param callback 回调函数{@link WAResult}
	 *
	 * 注意:使用FACEBOOK平台的SOC模块。
	 */
	public static void fbDeleteRequest(Activity activity, String requestId,
									   WACallback<WAResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"FACEBOOK\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			return;
		}
		social.fbDeleteRequest(activity, requestId, callback);
	}

	/**
	 * 登录游戏服务，如果成功，返回玩家信息
	 *
	 * @param activity  the service will be done in the menu or screen where the activity is
	 * @param platform the name of platform which the service belong to
	 * @param callback return result {@link WAPlayer} 包括成功失败信息
	 */
	public static void signInGame(Activity activity, String platform, WACallback<WAPlayer> callback){
		// From here on, a missing component is both reported to the callback (when given) and
		// written to the log. The methods above only notify the callback.
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			LogUtil.e("WA_INTERFACE_3.10.0", "Sign in game service failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.signInGame(activity, callback);
	}

    /**
     * 登出游戏服务
     *
     * @param platform the name of platform which the service belong to
     */
    public static void signOutGame(String platform) {
        // Sign-out takes no callback, so a missing component is visible only in the log.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (social == null) {
            LogUtil.e("WA_INTERFACE_3.10.0", "Sign out game service failed: "+ "Platform \"" + platform + "\" not found");
            return;
        }
        social.signOutGame();
    }
    /**
     * 成就解锁
     *
     * @param context 当前应用 Context
     * @param platform the name of platform which the service belong to
	 * @param achievementId 要解锁的成就id
     * @param callback return result {@link WAUpdateAchievementResult} 包括成功失败信息
     */
	public static void unlockAchievement(Context context, String platform,
                                         final String achievementId, WACallback<WAUpdateAchievementResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			LogUtil.e("WA_INTERFACE_3.10.0", "Unlock achievement failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.unlockAchievement(context, achievementId, callback);
	}

    /**
     * 增加成就解锁步数
     *
     * @param context 当前应用 Context
     * @param platform the name of platform which the service belong to
	 * @param achievementId 要增加的成就id
	 * @param numSteps 欲增加的步数
     * @param callback return result {@link WAUpdateAchievementResult} 包括成功失败信息
     */
	public static void increaseAchievement(Context context, String platform, String achievementId,
                                           int numSteps, WACallback<WAUpdateAchievementResult> callback) {
		// numSteps is not validated here, so zero or negative values reach the component as given.
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			LogUtil.e("WA_INTERFACE_3.10.0", "Increase achievement failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.increaseAchievement(context, achievementId, numSteps, callback);
	}

    /**
     * 成就列表跳转接口（无回调）
     *
     * @param activity the service will be done in the menu or screen where the activity is
     * @param platform the name of platform which the service belong to
     */
	public static int displayAchievement(Activity activity, String platform) {
		// 400 is the same code the callback-based methods pass to onError when no SOC component
		// exists for the platform. Any other value comes from the component.
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			LogUtil.e("WA_INTERFACE_3.10.0", "Display achievement failed: "+ "Platform \"" + platform + "\" not found");
			return 400;
		}
		return social.displayAchievement(activity);
	}

    /**
     * 成就列表跳转接口（有回调）
     *
     * @param activity the service will be done in the menu or screen where the activity is
     * @param platform the name of platform which the service belong to
     * @param callback callback {@link WAResult} 包括成功失败信息
     */
	public static int displayAchievement(Activity activity, String platform, WACallback<WAResult> callback) {
		// This overload does not call the callback when the component is missing. The failure
		// shows only as the returned 400 and the log line. Otherwise the value is whatever the
		// component returns.
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			LogUtil.e("WA_INTERFACE_3.10.0", "Display achievement failed: "+ "Platform \"" + platform + "\" not found");
			return 400;
		}
		return social.displayAchievement(activity, callback);
	}

    /**
     * 判断是否登录
     *
     * @param context 当前应用 Context
     * @param platform the name of platform which the service belong to
     *
     * @return 是否登录结果，true表示已登录，false表示未登录
     */
	public static boolean isGameSignedIn(Context context, String platform) {
		// A platform with no SOC component reads as not signed in, so false does not tell "not
		// signed in" apart from "platform missing".
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			LogUtil.e("WA_INTERFACE_3.10.0", "Display achievement failed: "+ "Platform \"" + platform + "\" not found");
			return false;
		}
		return social.isGameSignedIn(context);
	}

	/**
	 * 分段成就 设置步数接口
	 *
	 * @param context 当前应用 Context
	 * @param platform the name of platform which the service belong to
	 * @param achievementId 要设置步数的分段成就的id
	 * @param numSteps 设置的步数
	 * @param callback return result {@link WAUpdateAchievementResult} 包括成功失败信息
	 */
	public static void setStepsAchievement(Context context, String platform, String achievementId,
                                           int numSteps, WACallback<WAUpdateAchievementResult> callback) {
		// As with increaseAchievement, numSteps goes through unchecked.
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			LogUtil.e("WA_INTERFACE_3.10.0", "Set achievement steps failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.setStepsAchievement(context, achievementId, numSteps, callback);
	}
    /**
     * 揭示隐藏成就
     *
     * @param context 当前应用 Context
     * @param platform the name of platform which the service belong to
	 * @param achievementId 要揭示的成就id
     * @param callback return result {@link WAUpdateAchievementResult} 包括成功失败信息
     */
	public static void revealAchievement(Context context, String platform, String achievementId,
                                         WACallback<WAUpdateAchievementResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			LogUtil.e("WA_INTERFACE_3.10.0", "Reveal achievement failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.revealAchievement(context, achievementId, callback);
	}

    /**
     * 加载玩家成就
     *
     * @param context 当前应用 Context
     * @param platform the name of platform which the service belong to
     * @param forceReload  是否强制从服务器获取玩家数据
     * @param callback return result {@link WALoadAchievementResult} 包括成功失败信息
     */
	public static void loadAchievements(Context context, String platform, boolean forceReload,
                                        WACallback<WALoadAchievementResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msg = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msg, null, null);
			}
			LogUtil.e("WA_INTERFACE_3.10.0", "Load achievements failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.loadAchievements(context, forceReload, callback);
	}
	/**
	 *  根据群ID获取群信息
	 *
	 *  @param activity the service will be done in the menu or screen where the activity is
	 *  @param platform the name of platform which the service belong to
	 *  @param _gids 设置群组gid
	 *  @param msg 扩展信息，可为Null
	 *  @param callback 异步回调 {@link WAGroupResult}
	 *  @see WAGroupResult
	 */
	public static void getGroupByGid(Activity activity, String platform, String[] _gids, String msg, WACallback<WAGroupResult> callback) {
		// _gids goes through as given; a null or empty array is not checked here.
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				// Named msgNew so the msg parameter, the caller's extension info, stays separate
				// from the error text. Only msg is forwarded to the component below.
				String msgNew = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msgNew, null, null);
			}
			LogUtil.e("WA_INTERFACE_3.10.0", "Get group by id failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.getGroupByGid(activity, _gids, msg, callback);
	}

	/**
	 *  获取应用接入群
	 *
	 *  @param activity the service will be done in the menu or screen where the activity is
	 *  @param platform the name of platform which the service belong to
	 *  @param msg 扩展信息，可为Null
	 *  @param callback 异步回调 {@link WAGroupResult}
	 *  @see WAGroupResult
	 */
	public static void getCurrentAppLinkedGroup(Activity activity, String platform, String msg, WACallback<WAGroupResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msgNew = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msgNew, null, null);
			}
			LogUtil.e("WA_INTERFACE_3.10.0", "Get Current app linked group failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.getCurrentAppLinkedGroup(activity, msg, callback);
	}

	/**
	 *  获取当前用户所在的群组
	 *
	 *  @param activity the service will be done in the menu or screen where the activity is
	 *  @param platform the name of platform which the service belong to
	 *  @param msg
	 *      扩展信息，可为Null
	 *  @param callback 异步回调 {@link WAGroupResult}
	 *  @see WAGroupResult
	 */
	public static void getCurrentUserGroup(Activity activity, String platform, String msg, WACallback<WAGroupResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msgNew = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msgNew, null, null);
			}
			LogUtil.e("WA_INTERFACE_3.10.0", "Get current user group failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.getCurrentUserGroup(activity, msg, callback);
	}

	/**
	 *  检测当前用户是否为群组成员
	 *
	 *  @param activity the service will be done in the menu or screen where the activity is
	 *  @param platform the name of platform which the service belong to
	 *  @param _gid 设置群组gid
	 *  @param msg 扩展信息，可为Null
	 *  @param callback 异步回调，返回是否为群组成员
	 */
	public static void isCurrentUserGroupMember(Activity activity, String platform, String _gid, String msg, WACallback<Boolean> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msgNew = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msgNew, null, null);
			}
			LogUtil.e("WA_INTERFACE_3.10.0", "Get current user if member of group failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.isCurrentUserGroupMember(activity, _gid, msg, callback);
	}

	/**
	 *  加入群组
	 *
	 *  @param activity the service will be done in the menu or screen where the activity is
	 *  @param platform the name of platform which the service belong to
	 *  @param _gid 设置群组gid
	 *  @param msg 扩展信息，可为Null
	 *  @param callback 异步回调 {@link WAResult}
	 */
	public static void joinGroup(Activity activity, String platform, String _gid, String msg, WACallback<WAResult> callback) {
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			if (callback !=null) {
				String msgNew = "Platform \"" + platform + "\" not found module named \"SOC\"";
				callback.onError(400, msgNew, null, null);
			}
			LogUtil.e("WA_INTERFACE_3.10.0", "Join group failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.joinGroup(activity, _gid, msg, callback);
	}

	/**
	 *  跳转群组
	 *
	 *  @param activity the service will be done in the menu or screen where the activity is
	 *  @param platform the name of platform which the service belong to
	 *  @param route_url 群组地址
	 *  @param msg 扩展信息，可为Null
	 */
	public static void openGroupPage(Activity activity, String platform, String route_url, String msg) {
		// There is no callback, so a missing component is visible only in the log.
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			LogUtil.e("WA_INTERFACE_3.10.0", "Open group page failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.openGroupPage(activity, route_url, msg);
	}

	/**
	 * A missing component here is only logged and the callback is never invoked, so callers cannot
	 * learn of the failure through it. The same holds for queryUserDetail, inviteFriendUI,
	 * uploadScore and the rank queries below.
	 */
	public static void queryInitInfoIntent(Activity activity, String platform, WACallback<String> callback){
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			LogUtil.e("WA_INTERFACE_3.10.0", "Query Init Info Intent failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.queryInitInfoIntent(activity, callback);
	}

	public static void queryUserDetail(Activity activity, String platform, String userId, WACallback<String> callback){
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			LogUtil.e("WA_INTERFACE_3.10.0", "Query User Detail failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.queryUserDetail(activity, userId, callback);
	}

	public static void inviteFriendUI(Activity activity, String platform, String message, WACallback<WARequestSendResult> callback){
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			LogUtil.e("WA_INTERFACE_3.10.0", "Invite Friend UI failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.inviteFriendUI(activity, message, callback);
	}

	/**
	 * topnid and score are forwarded as given; score is not parsed and no range check happens
	 * here.
	 */
	public static void uploadScore(Activity activity, String platform, int topnid, String score, WACallback<Integer> callback){
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			LogUtil.e("WA_INTERFACE_3.10.0", "Upload Score failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.uploadScore(activity, topnid, score, callback);
	}

	public static void queryRankFriend(Activity activity, String platform, int topnid, boolean orderby, WACallback<WARankResult> callback){
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			LogUtil.e("WA_INTERFACE_3.10.0", "Query Rank Friend failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.queryRankFriend(activity, topnid, orderby, callback);
	}

	public static void queryGlobalRankList(Activity activity, String platform, int topnid, boolean orderby, WACallback<WARankResult> callback){
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			LogUtil.e("WA_INTERFACE_3.10.0", "Query Global Rank List failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.queryGlobalRankList(activity, topnid, orderby, callback);
	}

	public static void queryGlobalRankListUI(Activity activity, String platform, int topnid, WACallback<Integer> callback){
		WAISocial social = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
		if (social == null) {
			LogUtil.e("WA_INTERFACE_3.10.0", "Query Global Rank List UI failed: "+ "Platform \"" + platform + "\" not found");
			return;
		}
		social.queryGlobalRankListUI(activity, topnid, callback);
	}

	/**
	 * Hands the launch intent to every registered SOC component, in whatever order the module map
	 * yields its entries. Each entry is rebuilt through the factory from its own platform and
	 * module names. An entry the factory cannot build is skipped, so the other platforms still get
	 * the intent. Nothing is reported when none succeed.
	 */
	public static void entryShareInit(Activity activity, Intent intent) {
		for (Map.Entry<String, WAComponent> entry : WASdkProperties.getInstance()
				.getComponentsByModule("SOC").entrySet()) {
			WAComponent component = entry.getValue();
			WAISocial social = (WAISocial) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
			if (social == null) {
				continue;
			}
			social.entryShareInit(activity, intent);
		}
	}
}
