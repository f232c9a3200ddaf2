package com.evrania.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.evrania.sdk.acct.AcctCallback;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.callbacks.R2RequestPermissionCallback;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseGameLoginData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.entity.response.ResponseRoleListData;
import com.evrania.sdk.entity.response.ResponseUnbindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseWebLoginData;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbFriendInGame;
import com.evrania.sdk.facebook.entity.FbUserInfo;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;
import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabProduct;
import com.evrania.sdk.google.iab.entity.GoogleIabResult;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.ad.R2AdCallback;
import com.evrania.sdk.r2api.callback.GGBindAndSwitchCallback;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.sdk.track.TrackEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开放平台对外接口（R2 SDK的所有接口都在此类中进行公开）
 */
public class R2SDK {

	/**
	 * 初始化SDK
	 * @param application 当前的Application对象
	 *
	 */
	public static void initApp(Application application){
		// Entry point of the facade: every method here forwards unchanged to the single R2SDKAPI
		// instance and adds no checks or defaults of its own.
		R2SDKAPI.getInstance().initApp(application);
	}

	/**
	 * 使用Token登录
	 * @param activity 当前的Activity对象
	 * @param callback 成功/失败回调
	 *
	 */
	public static void loginWithToken(Activity activity, R2Callback<ResponseLoginData> callback) {
		// The login result comes back through the callback, not as a return value.
		R2SDKAPI.getInstance().loginWithToken(activity, callback);
	}

	/**
	 * 检查登陆Token是否存在
	 *
	 * @return 返回boolean类型变量，true表示Token存在，false不存在
	 */
	public static boolean isTokenExists(Context context){
		// Answers at once from the given Context, without a callback.
		return R2SDKAPI.getInstance().isTokenExists(context);
	}

	/**
	 * 成功登录后，注销当前的登陆
	 */
	public static void logout(Activity activity) {
		R2SDKAPI.getInstance().logout(activity);
	}

	/**
	 * 调用游戏帐号登陆接口
	 * 
	 * @param context
	 * @param gameId
	 * @param serverId
	 * @param roleId
	 * @param nickname
	 * @param gender
	 * @param extra
	 * @param isNewRole
	 * @param callback
	 */
	public static void gameRoleAccountLogin(Context context, String gameId, String serverId, String roleId, String nickname, String gender, String extra,
			boolean isNewRole, R2Callback<ResponseGameLoginData> callback) {
		// isNewRole and the role fields are passed through as given; this class does not check
		// them for null or empty values.
		R2SDKAPI.getInstance().gameRoleAccountLogin(context, gameId, serverId, roleId, nickname, gender, extra, isNewRole, callback);
	}

	/**
	 * 获取当前登陆用户在游戏中的所有角色列表
	 * 
	 * @param context 当前的Context对象
	 * @param gameId 当前游戏的标识
	 * @param callback 成功/失败回调
	 */
	public static void getGameRoleList(Context context, String gameId, R2Callback<ResponseRoleListData> callback) {
		R2SDKAPI.getInstance().getGameRoleList(context, gameId, callback);
	}

	/**
	 * 将用户绑定的第三方账号从R2账号中解除绑定
	 * 
	 * @param context 当前的Context对象
	 * @param r2Uid R2的uid
	 * @param thirdPartyType 第三方的渠道标识
	 * @param callback 成功/失败回调
	 */
	public static void unbindThirdPartyUid(Context context, String r2Uid, String thirdPartyType,
			R2Callback<ResponseUnbindThirdPartyUidData> callback) {
		R2SDKAPI.getInstance().unbindThirdPartyUid(context, r2Uid, thirdPartyType, callback);
	}

	/**
	 * 把当前登录的账号绑定到GooGle Games的OpenId上
	 * 
	 * @param activity 当前的Activity对象
	 * @param googleUid google games 的openId
	 * @param callback 回调函数
	 */
	public static void bindAndSwitchGoogleGames(Activity activity, String googleUid, GGBindAndSwitchCallback callback) {
		// Takes a GGBindAndSwitchCallback rather than R2Callback, so the result arrives through a
		// different callback contract.
		R2SDKAPI.getInstance().bindAndSwitchGoogleGames(activity, googleUid, callback);
	}

	/**
	 * 查询并展示广告图片
	 * @param activity 当前的Activity对象
	 * @param callback 广告的获得后回调
	 */
	public static void showAdImage(Activity activity, R2AdCallback callback) {
		R2SDKAPI.getInstance().showAdImage(activity, callback);
	}

	/**
	 * 显示UI样式的开放平台登陆界面
	 * 
	 * @param activity 当前的Activity对象
	 * @param callback 成功/失败回调
	 */
	public static void loginWithUI(Activity activity, R2APICallback<ResponseLoginData> callback) {
		// Uses R2APICallback rather than R2Callback, unlike loginWithToken, though both deliver
		// ResponseLoginData.
		R2SDKAPI.getInstance().loginWithUI(activity, callback);
	}


	/**
	 * 启动第三方帐号管理用户界面
	 * 
	 * @param activity 当前的Activity对象
	 */
	public static void launchAccountManagementUI(Activity activity, AcctCallback callback) {
		// The callback is an AcctCallback, not one of the R2 response callbacks.
		R2SDKAPI.getInstance().launchAccountManagementUI(activity, callback);
	}

	/**
	 * 消耗Google play gift code接口
	 * 
	 * @param context 当前的Context对象
	 * @param giftCode 礼包码
	 * @param gameId 当前游戏的标识
	 * @param serverId 区服id
	 * @param roleId 角色id
	 * @param callback 成功/失败回调
	 */
	public static void consumeGiftCode(Context context, String giftCode, String gameId, String serverId, String roleId,
			R2Callback<ResponseBaseData> callback) {
		// All identifiers are strings and are forwarded as they are.
		R2SDKAPI.getInstance().consumeGiftCode(context, giftCode, gameId, serverId, roleId, callback);
	}

	/**
	 * GooGle Games Play Games Services 登录
	 * 
	 * @param activity 当前的Activity对象
	 * @param callback 本地登陆成功后通知callback
	 */
	public static void googlGamesServicesLogin(Activity activity, GoogleGamesCallback<GoogleGamesUserInfo> callback) {
		// The callback reports the local Google Play Games sign-in with a GoogleGamesUserInfo.
		R2SDKAPI.getInstance().googlGamesServicesLogin(activity, callback);
	}

	/**
	 * GooGle Games Play Games Services 注销
	 * 
	 * @param activity 当前的Activity对象
	 */
	public static void googlGamesServicesLogout(Activity activity) {
		R2SDKAPI.getInstance().googlGamesServicesLogout(activity);
	}

	/**
	 * 确认是否成功登录了GooGle Games Play Games Services
	 * @param activity 当前的Activity对象
	 * 
	 * @return true 表示登录成功，false 表示登录失败。
	 */
	public static boolean googlGamesServicesHasLoggedIn(Activity activity) {
		// Returns the sign-in state directly instead of through a callback.
		return R2SDKAPI.getInstance().googlGamesServicesHasLoggedIn(activity);
	}

	/**
	 * 显示已获取的(Google Play)成就
	 * 
	 * @param activity 当前的Activity对象
	 */
	public static void showAchievements(Activity activity) {
		R2SDKAPI.getInstance().showAchievements(activity);
	}

	/**
	 * 取得(Google Play)成就
	 * 
	 * @param activity 当前的Activity对象
	 * @param achievementId 成就ID
	 * @return true 表示执行成功，false 表示执行失败。
	 */
	public static boolean unlockAchievement(Activity activity, String achievementId) {
		// The boolean is returned at once rather than reported through a callback.
		return R2SDKAPI.getInstance().unlockAchievement(activity, achievementId);
	}

	/**
	 * 增量取得（Google Play）成就（加上单位增量）
	 * 
	 * @param activity 当前的Activity对象
	 * @param achievementId 成就ID
	 * @param numSteps 当前需要增量的成就。
	 * @return true 表示执行成功，false 表示执行失败。
	 */
	public static boolean incrementAchievement(Activity activity, String achievementId, int numSteps) {
		// numSteps is forwarded unchanged; no range check is made here.
		return R2SDKAPI.getInstance().incrementAchievement(activity, achievementId, numSteps);
	}


	public static void googlePay(Activity activity, String productId, String gameId, String serverId, String roleId, String payFrom, String extra, GoogleIabCallback<GoogleIabResult> callback) {
		// Starts a Google Play purchase of productId for the given game, server and role; payFrom
		// and extra are forwarded as they are, and the outcome arrives as a GoogleIabResult.
		R2SDKAPI.getInstance().googlePay(activity, productId, gameId, serverId, roleId, payFrom, extra, callback);
	}

	/**
	 * 根据商品标识获得商品价格的函数
	 * 
	 * @param context 当前的Context对象
	 * @param productIds 产品序号
	 * @param callback 回调。
	 */
	public static void getGoogleIabProducts(Context context, ArrayList<String> productIds,
			GoogleIabCallback<HashMap<String, GoogleIabProduct>> callback) {
		// Products come back keyed by product id in a HashMap.
		R2SDKAPI.getInstance().getGoogleIabProducts(context, productIds, callback);
	}

	public static void googlePreRegistrationBonus(Context context, String gameId, String serverId, String roleId, String lName, String playerId) {
		// Takes no callback, so the caller gets no result from this call.
		R2SDKAPI.getInstance().googlePreRegistrationBonus(context, gameId, serverId, roleId, lName, playerId);
	}

	/**
	 * Facebook SDK初始化
	 * 
	 * @param context 当前的Context对象
	 */
	public static void doFbInit(Context context) {
		R2SDKAPI.getInstance().doFbInit(context);
	}

	/**
	 * 基本的FB登录接口
	 * 
	 * @param context 当前的Context对象
	 * @param callback 回调。
	 */
	public static void doFbLogin(Context context, FbICallback<FbUserInfo> callback) {
		R2SDKAPI.getInstance().doFbLogin(context, callback);
	}

	/**
	 * Facebook链接内容分享
	 * 
	 * @param activity 当前的Activity对象
	 * @param inviteCode QueryString名称
	 * @param callback 回调
	 */
	public static void shareLinkContent(Activity activity, String inviteCode, FbICallback<String> callback) {
		R2SDKAPI.getInstance().shareLinkContent(activity, inviteCode, callback);
	}

	/**
	 * 获得所有在游戏中的Facebook好友
	 * 
	 * @param activity 当前的Activity对象
	 * @param callback 回调
	 */
	public static void getAllFriendsInGame(Activity activity, FbICallback<List<FbFriendInGame>> callback) {
		R2SDKAPI.getInstance().getAllFriendsInGame(activity, callback);
	}

	/**
	 * FB的登录判断处理
	 * 
	 * @return true 表示执行成功，false 表示执行失败。
	 */
	public static boolean fbHasLoggedIn() {
		// Takes no Context and returns the state directly.
		return R2SDKAPI.getInstance().fbHasLoggedIn();
	}

	/**
	 * FB的登出处理
	 */
	public static void fbLogout() {
		R2SDKAPI.getInstance().fbLogout();
	}

	/**
	 * Facebook照片发送
	 * 
	 * @param context 当前的Context对象
	 * @param bitmap Bitmap类型的图片。
	 * @param callback 回调
	 */
	public static void sharePhoto(Context context, Bitmap bitmap, FbICallback<String> callback) {
		R2SDKAPI.getInstance().sharePhoto(context, bitmap, callback);
	}

	/**
	 * 通过第三方uid登录R2
	 * 
	 * @param activity 当前的Activity对象
	 * @param thirdPartyUid 自定义第三方uid
	 * @param callback 成功/失败回调
	 */
	public static void loginWithNewThirdPartyUid(Activity activity, String thirdPartyUid, R2Callback<ResponseLoginData> callback) {
		// Logs in with the given third-party uid.
		R2SDKAPI.getInstance().loginWithNewThirdPartyUid(activity, thirdPartyUid, callback);
	}

	/**
	 * 绑定第三方账号到当前R2帐号
	 * 
	 * @param activity 当前的Activity对象
	 * @param thirdPartyUid 自定义第三方uid
	 * @param thirdPartyType 自定义第三方type
	 * @param callback 成功/失败回调
	 */
	public static void bindWithNewThirdPartyUid(Activity activity, String thirdPartyUid, String thirdPartyType,
			R2APICallback<ResponseBindThirdPartyUidData> callback) {
		// Binds to the current R2 account, so an account should already be logged in.
		R2SDKAPI.getInstance().bindWithNewThirdPartyUid(activity, thirdPartyUid, thirdPartyType, callback);
	}

	/**
	 * 通过第三方uid切换R2帐号
	 * 
	 * @param activity 当前的Activity对象
	 * @param isProtect 登录切换时第三方账号已绑定R2账号，需要提示操作
	 * @param thirdPartyUid 自定义第三方uid
	 * @param callback 成功/失败回调
	 */
	public static void switchByNewThirdPartyUid(Activity activity, boolean isProtect, String thirdPartyUid,
			R2APICallback<ResponseLoginData> callback) {
		// isProtect is forwarded unchanged; this overload lets the caller control the prompt when
		// the third-party uid is already bound to an R2 account.
		R2SDKAPI.getInstance().switchByNewThirdPartyUid(activity, isProtect, thirdPartyUid, callback);
	}

	/**
	 * 通过第三方uid切换R2帐号
	 * 
	 * @param activity 当前的Activity对象
	 * @param thirdPartyUid 自定义第三方uid
	 * @param callback 成功/失败回调
	 */
	public static void switchByNewThirdPartyUid(Activity activity, String thirdPartyUid,
			R2APICallback<ResponseLoginData> callback) {
		// Same switch without the isProtect flag; the default for that case is chosen by R2SDKAPI.
		R2SDKAPI.getInstance().switchByNewThirdPartyUid(activity, thirdPartyUid, callback);
	}

	// 游戏内角色举报
	public static void reportPlayer(Context context, String gameId, String serverId, String roleId, String reportedRoleId,
			String reportType, String reportReason, String screenShotDesc, String screenShot, R2Callback<ResponseBaseData> callback) {
		// The screenshot and its description are plain strings, and every value is forwarded
		// unchanged.
		R2SDKAPI.getInstance().reportPlayer(context, gameId, serverId, roleId, reportedRoleId, reportType,
				reportReason, screenShotDesc, screenShot, callback);
	}

    public static void rateAppInGooglePlay(Activity activity) {
		// Needs an Activity, not only a Context.
		R2SDKAPI.getInstance().rateAppInGooglePlay(activity);
	}

	/**
	 * MOL充值接口
	 * @param context 当前的Context对象
	 * @param gameId R2游戏标识
	 * @param serverId 区服ID
	 * @param roleId 玩家游戏内角色ID
	 * @param amount 充值金额
	 * @param orderId 商家订单ID
	 * @param callback 页面成功/失败回调
	 */
	public static void startMolPay(Context context, String gameId, String serverId, String roleId, String amount, String orderId, R2Callback<String> callback) {
		// amount is a string and is forwarded without parsing or validation.
		R2SDKAPI.getInstance().startMolPay(context, gameId, serverId, roleId, amount, orderId, callback);
	}

	/**
	 * TPP充值接口
	 * @param context 当前的Context对象
	 * @param gameId R2游戏标识
	 * @param serverId 区服ID
	 * @param roleId 玩家游戏内角色ID
	 * @param packageId 游戏内商品ID
	 * @param orderId 商家订单ID
	 * @param payAmount 充值金额
	 * @param payCode 预定义支付路径标识
	 * @param siteCode 站点对应TPP渠道代码
	 * @param payNotifyUrl 支付通知地址
	 * @param callback 页面成功/失败回调
	 */
	public static void startTppPaySA(Context context, String gameId, String serverId, String roleId, String packageId,
									 String orderId, String payAmount, String payCode,
									 String siteCode, String payNotifyUrl, R2Callback<String> callback) {
		// All eleven arguments are forwarded in the same order, so callers must keep payAmount,
		// payCode and siteCode in their positions.
		R2SDKAPI.getInstance().startTppPaySA(context, gameId, serverId, roleId, packageId, orderId, payAmount, payCode, siteCode, payNotifyUrl, callback);
	}



	public void share(Context context, String title, String goal, String linkUrl, String imageUrl, R2APICallback<Void> callback) {
		// Unlike the other methods this one is not static, so it is called on an R2SDK instance.
		R2SDKAPI.getInstance().share(context, title, goal, linkUrl, imageUrl, callback);
	}

	/**
	 * 上报邀请
	 * @param context 当前的Context对象
	 * @param barcode 条形码
	 */
	public static void reportInvitation(Context context, String gameId, String r2Uid, String barcode) {
		// Takes no callback, so the caller gets no result from this call.
		R2SDKAPI.getInstance().reportInvitation(context, gameId, r2Uid, barcode);
	}

	/**
	 * 用于在需要使用WebView打开的地方免登录登录的api
	 * @param context 当前Activity对象
	 * @param gameId 当前游戏Id
	 */
	public static void getWebLoginToken(Activity context, String gameId, R2Callback<ResponseWebLoginData> callback) {
        // Asynchronous form; the token arrives through the callback.
        R2SDKAPI.getInstance().getWebLoginToken(context, gameId, callback);
	}

	public static ResponseWebLoginData getWebLoginTokenSync(Activity context, String gameId) {
		// Synchronous form: the result is returned directly rather than through a callback.
		return R2SDKAPI.getInstance().getWebLoginTokenSync(context, gameId);
	}

	// 请求权限
	public static void requestExternalStoragePermission(Activity activity, R2RequestPermissionCallback callback) {
		// The outcome is reported through the callback.
		R2SDKAPI.getInstance().requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);
	}

	/**
	 * 用于获取已绑定的Facebook名称
	 * @param context 当前的Context对象
	 * @param openId
	 */
	public static String getFacebookName(Context context, String openId) {
		return R2SDKAPI.getInstance().getFacebookName(context, openId);
	}

	/**
	 * 用于获取已绑定的GoogleGames名称
	 * @param context 当前的Context对象
	 * @param openId
	 */
	public static String getGoogleGamesName(Context context, String openId) {
		return R2SDKAPI.getInstance().getGoogleGamesName(context, openId);
	}

	/**
	 * 用于获取已绑定的Line名称
	 * @param context 当前的Context对象
	 */
	public static String getLineName(Context context) {
		// Unlike the Facebook and Google Games lookups, this one takes no openId.
		return R2SDKAPI.getInstance().getLineName(context);
	}

	/**
     * 游戏上报事件
	 * @param context 当前的Context对象
	 * @param eventName 事件名称
	 * @param eventParams 事件列表
	 * @param ctnpServerToken 服务器token
     */
	public static void trackCPEvent(Context context, String eventName, HashMap<String, String> eventParams, String ctnpServerToken) {
		// eventParams is forwarded as given, including null.
		R2SDKAPI.getInstance().trackCPEvent(context, eventName, eventParams, ctnpServerToken);
	}

	/**
	 * 事件上报
	 * @param context 当前的Context对象
	 * @param trackEvent 事件
	 * @param isReset
     */
	public static void trackFusionEvent(Context context, TrackEvent trackEvent, boolean isReset) {
		// isReset is forwarded unchanged to R2SDKAPI.
		R2SDKAPI.getInstance().trackFusionEvent(context, trackEvent, isReset);
	}

	public static boolean isDebugMode() {
		// Reads the debug flag held by the single R2SDKAPI instance.
		return R2SDKAPI.getInstance().isDebugMode();
	}

	public static void setDebugMode(boolean debugMode) {
		// Sets the flag on the single R2SDKAPI instance, so it applies to every later call through
		// this facade.
		R2SDKAPI.getInstance().setDebugMode(debugMode);
	}
}
