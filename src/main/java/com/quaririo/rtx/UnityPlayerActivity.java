/*
 * Hosts the Unity player as a full-screen activity and connects it to the WA SDK for login,
 * payments, store inventory, account and support windows, and event tracking. Lifecycle, memory,
 * configuration and input callbacks are forwarded to the UnityPlayer created in onCreate. The
 * public methods start SDK calls, often posted to the UI thread, and SDK callbacks report back
 * through UnityPlayer.UnitySendMessage, mostly to the "SDKHandleReply" object, with
 * isTestUnityProj choosing which method names receive the replies. Two fields carry shared state:
 * _payInit records whether payment setup succeeded, and _loginResult holds the latest login
 * outcome. onCreate initializes the core SDK before payments, and BuyItem asks for payment setup
 * again whenever _payInit is still false.
 */
package com.quaririo.rtx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.unity3d.player.UnityPlayer;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUserCenterResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity
{
	/**
	 * Created in onCreate and used by every lifecycle and input override below, so none of those
	 * overrides may run before onCreate has assigned it.
	 */
	protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK gets the result first; when it reports the result as handled, the activity's own
        // handling is skipped.
        if (WACommonProxy.onActivityResult(requestCode, resultCode, data)) return;
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Window features must be requested before any content is added, so this runs ahead of
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The Facebook SDK is initialized with the application context before the Unity view or
		// the WA SDK are set up.
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		getWindow().setFormat(PixelFormat.RGBX_8888);
		// Passing the same flag as value and mask turns on full-screen mode and leaves every other
		// window flag unchanged.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The Unity view fills the whole activity, and it takes focus so that key events reach it
		// from the start.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		// The core SDK is initialized before initPay, so payment setup always starts after core
		// setup has been requested.
		WACoreProxy.initialize(this);
		
		// 初始化支付相关的内容
		initPay();
		// Only writes the signing-key hashes to the log and does not change any state.
		printHashKey(this);
	}

	@Override protected void onNewIntent(Intent intent)
	{
		// To support deep linking, we need to make sure that the client can get access to
		// the last sent intent. The clients access this through a JNI api that allows them
		// to get the intent set on launch. To update that after launch we have to manually
		// replace the intent with the one caught here.
		setIntent(intent);
	}

	// Quit Unity
	@Override protected void onDestroy ()
	{
		// Unity shuts down first, then payment resources are released, and then logout is posted
		// to the UI thread; the posted logout can run after super.onDestroy returns.
		mUnityPlayer.quit();
		PayDestroy();
		logout();
		super.onDestroy();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the critical running level reaches Unity; lower levels such as
		// TRIM_MEMORY_RUNNING_LOW and the background levels are passed to the superclass alone.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			mUnityPlayer.lowMemory();
		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{	
		// ACTION_MULTIPLE events would otherwise reach onKeyMultiple, which this class does not
		// override, so they are injected into Unity here; every other key event takes the normal
		// path to onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Key and motion events are passed straight to Unity, and Unity's return value decides whether
	 * the event counts as consumed.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

	
	/**
	 * loginParam is only written to the log; the login always opens the SDK login UI with the same
	 * flag and callback.
	 */
	public void Login(String loginParam) {
		
		showLog("login " + loginParam);
		showLog("____1_____" + Thread.currentThread().toString());
		
		// The calling thread is logged because this method may run off the UI thread, while the
		// login UI is posted to the UI thread.
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	WAUserProxy.loginUI(UnityPlayerActivity.this, true, mLoginCallback);
            }
		});
	}
	
	// ----------输出log-----------
    private void showLog(String info) {
        Log.i("xiaomi", info);
    }
    
    /**
     * Set on every successful login, even when the result is null, and cleared on cancel or error.
     */
    private WALoginResult _loginResult;
    /**
     * Shared by Login and ChangeAcc. Each outcome sends one message to Unity, and isTestUnityProj
     * chooses between HandleWINGLoginReply and HandleLoginReply.
     */
    private WACallback<WALoginResult> mLoginCallback = new WACallback<WALoginResult>(){
        @Override
        public void onSuccess(int i, String message, WALoginResult loginResult){
            String log="code:"+i+"\nmessage:"+message;
            showLog(log);
             _loginResult=loginResult;
            // A null result is stored, but it sends no reply to Unity and does not set the user
            // id.
            if(loginResult!=null) {
                log = "Login success->" + log +
                        "\nplatform:" + loginResult.getPlatform() +
                        "\nuserId:" + loginResult.getUserId() +
                        "\nplatformUserId:" + loginResult.getPlatformUserId() +
                        "\nisBindMobile: " + loginResult.isBindMobile() +
                        "\nisFistLogin: " + loginResult.isFirstLogin();

                showLog(log);

                Log.d("WINGSDK","User Login Success");
                // The SDK user id is set before the reply is sent, so later SDK calls and events
                // are tied to this user.
                WACoreProxy.setUserId(loginResult.getUserId());

                Map<String,String> map = new HashMap<String, String>();
                map.put("uid", loginResult.getUserId());
                map.put("token", loginResult.getToken());
                map.put("platform", loginResult.getPlatform());
                map.put("appid", "YOUR_APP_ID");
                map.put("secureKey", "YOUR_SECURE_KEY");
                // The reply is a JSON object with keys uid, token, platform, appid and secureKey;
                // for example, user "42" on platform "GOOGLE" gives
                // {"uid":"42","platform":"GOOGLE",...}, with key order following the HashMap
                // rather than the order of the put calls.
                JSONObject jsonObject = new JSONObject(map);
                if (isTestUnityProj == false) {
                    UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleWINGLoginReply", jsonObject.toString());
                } else {
                    UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleLoginReply", jsonObject.toString());
                }
            }

        }

        @Override
        public void onCancel() {
            Log.d("WINGSDK","User Login Cancelled");
            // On cancel the reply payload is the literal text onCancel, so the Unity side has to
            // tell it apart from the JSON sent on success.
            if(isTestUnityProj==false){
                UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleWINGLoginReply", "onCancel");
            } else
            {
                UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleLoginReply", "onCancel");
            }
            _loginResult=null;
        }

        @Override
        public void onError(int i, String message, WALoginResult StrayResult, Throwable throwable) {
            String log="code:"+i+"\nmessage:"+message;
            LogUtil.i("WASDK","Login failed->"+log);
            showLog(log);
            // On error the reply is the plain code and message text, for example
            // "code:-1\nmessage:failed". In test mode it goes to the "Main Camera" object instead
            // of "SDKHandleReply".
            if(isTestUnityProj==false){
                UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleWINGLoginReply", log);
            } else
            {
                UnityPlayer.UnitySendMessage("Main Camera", "HandleLoginReply",  log);
            }           
            _loginResult=null;
        }
    };
    
	public void ShowAIHelpWin(String language, String showAT) {
		// Only the exact string "1" enables showAll; null, "0" or any other value disables it.
		final boolean showAll = "1".equals(showAT) ? true : false;

        // "cn" is changed to "zh_CN"; every other language code, including null, is passed on
        // unchanged.
        if ("cn".equals(language)) {
	        language = "zh_CN";
	    }
        showLog("Now AiHelp show language = " + language);

        // When the window is available, Unity gets an empty message before it opens. Otherwise
        // Unity gets a non-empty message that contains the language and no window is opened.
        if (WACscProxy.isOpenAiHelp()) {
			UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleWINGAIHelp", "");
			WACscProxy.openAiHelp(language, showAll);
		} else {
			UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleWINGAIHelp", "后台未开启AIHelp客服开关 language = " + language);
		}
	}            
    
    public void ShowComment() {
    	
		// All three callbacks are empty, so Unity receives no report of how the review request
		// ended.
		com.wa.sdk.user.WAUserProxy.openReview(this, new WACallback<Boolean>() {
			@Override
			public void onSuccess(int code, String msg, Boolean value) {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(int code, String msg, Boolean value, Throwable throwable) {
			}
		});
	}
    
    /**
     * Of the six parameters, only productID is forwarded, to BuyItem, which handles
     * initialization, tracking and the payment UI.
     */
    public void pay(final String cpOrderNumber, final String currencyOfCP, final String productID, final String productName, final String productDesc, final String callBackInfo) {
    	showLog("wing---- pay");
    	this.BuyItem(productID);
    }
    
    public void logout() {
    	// Posted to the UI thread. onDestroy and ChangeAcc call this method; Logout below does the
    	// same SDK call.
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	WAUserProxy.logout();
            }
		});
    }

	/**
	 * It has the same signature as the Activity callback, so it overrides it and hands every
	 * permission result to the SDK.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		showLog("wing---- onRequestPermissionsResult");
		Log.d("WINGSDK", "onRequestPermissionsResult()");
		com.wa.sdk.common.WACommonProxy
				.onRequestPermissionsResult(UnityPlayerActivity.this, requestCode, permissions, grantResults);
	}

	public void GetUserCenterNotice() {
		
	}

	public void GetWINGWAChannelProduct() {

	}

	public void DebugMode(boolean bDebug) {
		showLog("wing---- DebugMode");
		// Debug mode and logcat output are switched together, so one flag turns both on or both
		// off.
		if (bDebug == false) {
			WACoreProxy.setDebugMode(false);
			WACommonProxy.disableLogcat(UnityPlayerActivity.this);
		} else {
			WACoreProxy.setDebugMode(true);
			WACommonProxy.enableLogcat(UnityPlayerActivity.this);
		}
	}
	
	public void ChangeAcc(String loginParam) {
		showLog("wing---- ChangeAcc");
		Log.d("WINGSDK","ChangeAcc()");
		// logout, ClearLoginCache and Login each post their SDK call through runOnUiThread. Posts
		// go onto the main thread's queue in order, and calls made on the UI thread run at once in
		// order, so in both cases the logout, the cache clear and the new login happen in that
		// sequence.
		this.logout();
		this.ClearLoginCache();

		this.Login(loginParam);
	}

    public void ChangeServer(String server_id) {
		showLog("wing---- ChangeServer");
		Log.d("WINGSDK","ChangeServer(\"" + server_id + "\")");
		// The new server id is sent back to the "GameMain" object as is, so the game can confirm
		// which id was set.
		WACoreProxy.setServerId(server_id);
		UnityPlayer.UnitySendMessage("GameMain", "HandleWINGServerIDDebug", server_id);
	}
    
    public void SetGameUserId(String game_user_id) {
		WACoreProxy.setGameUserId(game_user_id);
	}
    
    public void ClearLoginCache() {
    	showLog("wing---- ClearLoginCache");
    	Log.d("WINGSDK","ClearLoginCache()");
    	 // Posted to the UI thread, so the cache is cleared after any earlier posted UI work, such
    	 // as a logout, has run.
    	 runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	WAUserProxy.clearLoginCache();
	            }
    	 });
    	
	}
    
    public void Logout() {
    	showLog("wing---- Logout");
    	Log.d("WINGSDK","Logout()");
    	// When called off the UI thread, the "User Logout" log line can appear before the posted
    	// SDK logout has actually run.
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	UnityPlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	WAUserProxy.logout();
                    }
            	});
            }
    	});
    	Log.d("WINGSDK","User Logout");
    }
    
    public void PayDestroy() {
    	showLog("wing---- PayDestroy");
    	Log.d("WINGSDK","Pay destroy");
    	// Called from onDestroy after Unity has quit; it can also be called directly.
    	WAPayProxy.onDestroy();
    }
    
    public void CreateUserCenterNoticeUI() {
    	UnityPlayer.UnitySendMessage("GameMain", "LogTest", "Open UserCenterNoticeUI");
		// Opens the notice UI at once, without a prior fetch; each outcome is reported as a
		// "LogTest" message to "GameMain".
		com.wa.sdk.user.WAUserProxy.showUserCenterNoticeUI(this, new WACallback<WAUserCenterResult>() {
			@Override
			public void onSuccess(int code, String msg, WAUserCenterResult value) {
				UnityPlayer.UnitySendMessage("GameMain", "LogTest", "Open UserCenterNoticeUI onSuccess");
			}

			@Override
			public void onCancel() {
				UnityPlayer.UnitySendMessage("GameMain", "LogTest", "窗口关闭");
			}

			@Override
			public void onError(int code, String msg, WAUserCenterResult value, Throwable throwable) {
				UnityPlayer.UnitySendMessage("GameMain", "LogTest", "ShowUserCenterNoticeUI Error");
				UnityPlayer.UnitySendMessage("GameMain", "LogTest", "ErrorCode = " + code);
				UnityPlayer.UnitySendMessage("GameMain", "LogTest", "ErrorMsg = " + msg);
			}
		});
	}
    
    public void ShowUserCenterNoticeUI() {

    	UnityPlayer.UnitySendMessage("GameMain", "LogTest", "Android GetUserCenterNotice");
		// Fetches the notices first and opens the UI only from the success callback, so a failed
		// or cancelled fetch opens no window.
		com.wa.sdk.user.WAUserProxy.getUserCenterNotice(new WACallback<WAUserCenterResult>() {
			@Override
			public void onSuccess(int code, String msg, WAUserCenterResult value) {
				UnityPlayer.UnitySendMessage("GameMain", "LogTest", "GetUserCenterNotice Success");

				// 在onSuccess回调中来调用显示WING用户中心
				CreateUserCenterNoticeUI();
			}

			@Override
			public void onCancel() {
				UnityPlayer.UnitySendMessage("GameMain", "LogTest", "窗口关闭");
			}

			@Override
			public void onError(int code, String msg, WAUserCenterResult value, Throwable throwable) {
				UnityPlayer.UnitySendMessage("GameMain", "LogTest", "GetUserCenterNotice Error");
				UnityPlayer.UnitySendMessage("GameMain", "LogTest", "GetUserCenterNotice ErrorCode = " + code);
				UnityPlayer.UnitySendMessage("GameMain", "LogTest", "GetUserCenterNotice ErrorMsg = " + msg);
			}
		});

	}
    
    // ---------内购初始化------

    private boolean _payInit=false;
    /**
     * Returns at once when payment setup has already succeeded. _payInit is set true only in the
     * success callback and reset to false on cancel or error, so a later BuyItem tries setup
     * again.
     */
    private void initPay(){
        if(_payInit){
            return;
        }
        
        com.wa.sdk.pay.WAPayProxy.initialize(this, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult value) {
                LogUtil.d("WING","WAPayProxy.initialize success");
                showLog("PayUIActitivy:Payment is successful.");
                _payInit =true;
            }

            @Override
            public void onCancel() {
                LogUtil.d("WING","PayUIActitivy:WAPayProxy.initialize has been cancelled.");
                _payInit =false;
            }

            @Override
            public void onError(int code, String msg, WAResult value, Throwable throwable) {
                LogUtil.d("WING","WAPayProxy.initialize error");
                showLog("PayUIActitivy:Payment initialization fail.");
                showLog("code ="+String.valueOf(code)+" message = "+msg);
                _payInit =false;
            }
        });
    }
    
    public void BuyItem(final String productId) {
        showLog("wing---- BuyItem");
        Log.d("WINGSDK","BuyItem() " + productId);
        // The result of initPay is not awaited or checked; the purchase flow below continues
        // whether or not setup has finished.
        if (_payInit == false)
        {
          this.initPay();
        }
               
        // The purchase-start event is tracked before the payment UI opens, so it is counted even
        // when the purchase is later cancelled or fails.
        this.InitPurchaseReport();
        
        // The payment UI is opened on the UI thread with the product id and a null second
        // argument.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	showLog("pay ui");
            com.wa.sdk.pay.WAPayProxy.payUI(UnityPlayerActivity.this, productId, null, new WACallback<WAPurchaseResult>() {
                @Override
                public void onSuccess(int code, String msg, WAPurchaseResult value) {
                    showLog("pay success");
                    showLog(value.toString());
                    Log.d("WINGSDK","payUI Success. " + "\n" + value.toString());
                    // Every successful purchase is reported with an amount of 1 and the default
                    // micro-unit amount passed as the price.
                    PurchaseReport(value.getWAProductId(), 1, value.getDefaultAmountMicro());
                    
                    // Unity gets "1" for success and "0" for cancel or error. In test mode every
                    // outcome sends an empty string to HandleBuyItemReply, so the three outcomes
                    // cannot be told apart there.
                    if(isTestUnityProj==false){
						UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleWINGPurchaseReply", "1");
					} else
					{
						UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleBuyItemReply", "");
					}  
                }
               
                // A cancelled purchase sends no purchase event; only the reply to Unity goes out.
                @Override
                public void onCancel() {
                    showLog("pay cancel");
                    Log.d("WINGSDK","payUI Cancel. " );
                    // 购买取消时一些加载或者画面的处理
                    if(isTestUnityProj==false){
						UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleWINGPurchaseReply", "0");
					} else
					{
						UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleBuyItemReply", "");
					}
                }

                @Override
                public void onError(int code, String msg, WAPurchaseResult value, Throwable throwable) {
                    showLog("pay error");
                    // The try block keeps an exception thrown while logging or messaging from
                    // leaving the error callback; the exception's stack trace is printed instead.
                    try {
                        Log.d("WINGSDK","payUI Error. " + code);
                        Log.d("WINGSDK","payUI result Error. " + value);
                        Log.d("WINGSDK",msg);                       
                        // 购买失败时一些加载或者画面的处理
                        if(isTestUnityProj==false){
							UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleWINGPurchaseReply", "0");
						} else
						{
							UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleBuyItemReply", "");
						}
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            }
		});
    }
    
    public void GetInventory() {
    	showLog("wing---- GetInventory");
    	Log.d("WINGSDK","GetInventory()");
         // Inventory is fetched in two steps: the SDK product list first, then channel prices from
         // inside its success callback. Cancel or error at the first step only writes a log line
         // and sends nothing to Unity.
         WAPayProxy.queryInventory(new WACallback<WASkuResult>() {
             @Override
             public void onSuccess(int code, String msg, WASkuResult value) {
                 List<WASkuDetails> waSkuDetailsList = value.getSkuList();
                 showLog("商品列表长度："+waSkuDetailsList.size());
                 // Each SKU becomes a map with productID, title, description and productPrice.
                 List<Map<String, String>> sourceList = new ArrayList();
                 for ( int i=0;i<waSkuDetailsList.size();i++){
                     WASkuDetails waSkuDetails = waSkuDetailsList.get(i);
                     showLog(waSkuDetails.getSku());                   

                     Map<String,String> map = new HashMap<String, String>();
					 map.put("productID", waSkuDetails.getSku() );
					 map.put("title", waSkuDetails.getTitle()  );
					 map.put("description", waSkuDetails.getDescription()  );
                     // productPrice holds the virtual-currency amount as text, for example 500
                     // becomes "500", not a money price.
                     map.put("productPrice", Long.toString(waSkuDetails.getVirtualCurrency()));                    
                     sourceList.add(map);
                 }
                  
				  // The inventory JSON is built once here and captured by every channel-query
				  // callback, so it reaches Unity whatever the price query returns.
				  JSONArray jsonArray = new JSONArray(sourceList);
                  String inventoryJson = jsonArray.toString();
                   //进行GOOGLE渠道商品信息查询
				  final String payChannel = "GOOGLE";
                  // Channel prices are always queried for the fixed channel "GOOGLE".
                  WAPayProxy.queryChannelProduct(payChannel, new WACallback<Map<String, WAChannelProduct>>() {
                      @Override
                      public void onSuccess(int i, String message, Map<String, WAChannelProduct> productList) {
                          List<Map<String, String>> sourceList = new ArrayList();
                          
                          // 商品列表
                          showLog("查询商品本地价格列表长度："+productList.size());
                          // Entries with a null product are skipped, so the price list can be
                          // shorter than the map the SDK returns.
                          for (Map.Entry<String,WAChannelProduct> entry : productList.entrySet()){
                              String productName = entry.getKey();
                              WAChannelProduct waChannelProduct = entry.getValue();
                              // 商品信息
                              
                              if(waChannelProduct!=null){
                            	  Map<String,String> map = new HashMap<String, String>();  
								  map.put("channel", waChannelProduct.getChannel() );
								  map.put("productID", waChannelProduct.getSku() );
								  map.put("priceCode", waChannelProduct.getPriceCurrencyCode()  );
                                  map.put("price", waChannelProduct.getPrice());
                                  // The price amount is turned into a double and then into text,
                                  // for example 4.99 becomes "4.99"; the formatted price string is
                                  // sent as well, under "price".
                                  map.put("priceAmount", Double.toString(waChannelProduct.getPriceAmount().doubleValue()));
                                  sourceList.add(map);
                              }
                          }
                          
                          JSONArray jsonArray = new JSONArray(sourceList);
                          // On success the channel prices go out first and the inventory second,
                          // both to "SDKHandleReply".
                          UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleWINGChnnelProductCallBack", jsonArray.toString());
                                                   
                          UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleWINGGetInventoryReply", inventoryJson);
                      }

                      @Override
                      public void onCancel() {
                    	  showLog("aaaaaaaaaaaaaaWINGSDK123Cancel");
                          // When the price query is cancelled or fails, only the inventory is
                          // sent, and it goes to the "GameMain" object rather than
                          // "SDKHandleReply".
                          UnityPlayer.UnitySendMessage("GameMain", "HandleWINGGetInventoryReply", inventoryJson);
                      }

                      @Override
                      public void onError(int i, String message, Map<String, WAChannelProduct> productList, Throwable throwable) {
                          Log.d("aaaaaaaaaaaaaa error = ",message);
                          Log.d("aaaaaaaaaaaaaa i = ",""+i);
                          UnityPlayer.UnitySendMessage("GameMain", "HandleWINGGetInventoryReply", inventoryJson);
                      }
                  });            
                                      
             }

             @Override
             public void onCancel() {
            	// Cancel and error here only write to the log, so Unity receives no inventory
            	// reply in these cases.
            	showLog("wing----onCancel GetInventory");
             }

            @Override
             public void onError(int i, String message, WASkuResult strayValue, Throwable throwable) {
            	showLog("wing---- onError GetInventory");
               }
         });
    }

	
    // 账号管理
	public void AccountManagement() {
		showLog("wing---- AccountManagement");
		Log.d("WINGSDK","AccountManagement()");

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The account manager is opened on the UI thread. Only a change of login account
				// is reported to Unity, always as "1".
				WAUserProxy.openAccountManager(UnityPlayerActivity.this, new WAAccountCallback() {
							@Override
							public void onLoginAccountChanged(WALoginResult waLoginResult){
								Log.d("WINGSDK","onLoginAccountChanged");
								Log.d("WINGSDK","waLoginResult: " + waLoginResult.toString());
								if (isTestUnityProj==false){
									UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleAccountManagementChangeAcct", "1");
								}  else{
									UnityPlayer.UnitySendMessage("SDKHandleReply", "HandleAccountManagementChangeAcct", "1");
									}
							}
							@Override
							public void onBoundAccountChanged(boolean b, WABindResult waBindResult){
								// A bound-account change is only logged and sends nothing to
								// Unity.
								Log.d("WINGSDK","onLoginAccountChanged");
								Log.d("WINGSDK","b: " + b);
								Log.d("WINGSDK","waBindResult: " + waBindResult.toString());

							}
							// Real-name authentication changes are received and ignored.
							@Override
							public void onRealNameAuthChanged(WAResult<WACertificationInfo> waResult){
								
								}
				});
			}
        });
	}
		
	// ----------- 数据上报 ------------
	
	// 登录打点
	public void LoginReport(boolean isFirstEnter){
		showLog("wing---- LoginReport");
		Log.d("WINGSDK","LoginReport(): " + isFirstEnter);

		// Each report builds one event with a default name plus separate names for three channels
		// and tracks it against this activity; here the boolean is sent as 1 or 0.
		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_user_import").setChannelEventName("FACEBOOK","fb_user_import").setChannelEventName("GOOGLE","gg_user_import").setChannelEventName("APPSFLYER", "af_user_import").addDefaultEventValue("isFirstEnter",isFirstEnter?1:0).build();
		event.track(this);
	}


	// 创角打点 
	public void UserCreateReport(String roleId, String roleName){
		showLog("wing---- UserCreateReport");
		Log.d("WINGSDK", "UserCreateReport(): " + roleId);

		// roleId is stored under "nickname", and roleName is parsed as a Long for "registerTime",
		// for example "1700000000" becomes 1700000000L. A non-numeric roleName throws
		// NumberFormatException before anything is tracked.
		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_user_create").setChannelEventName("FACEBOOK","fb_user_create").setChannelEventName("GOOGLE","gg_user_create").setChannelEventName("APPSFLYER", "af_user_create").addDefaultEventValue("nickname",roleId).addDefaultEventValue("registerTime",Long.valueOf(roleName)).build();

		event.track(this);
	}
	
	// 用户信息更新
	public void UserInfoUpdate(String playerID){
		showLog("wing---- UserInfoUpdate");
		Log.d("WINGSDK", "UserInfoUpdate(): " + playerID);

		// The player id is sent under the "nickname" key.
		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_user_info_update").setChannelEventName("FACEBOOK","fb_user_info_update").setChannelEventName("GOOGLE","gg_user_info_update").setChannelEventName("APPSFLYER", "af_user_info_update").addDefaultEventValue("nickname",playerID).build();

		event.track(this);
	}

	// 设置等级
	public void SetLevelReport(int level){
		showLog("wing---- SetLevelReport");
		Log.d("WINGSDK", "LevelUpReport(): " + level);   
		// Only sets the level in the SDK; no event is tracked, unlike LevelUpReport.
		WACoreProxy.setLevel(level);     	
	}
	
	 // 等级变化打点
	public void LevelUpReport(int level){
		showLog("wing---- LevelUpReport");
		Log.d("WINGSDK", "LevelUpReport(): " + level);   
    	WACoreProxy.setLevel(level);
    	// The level is set in the SDK first, then sent again as the event's "score" value.
    	WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_level_achieved").setChannelEventName("FACEBOOK","fb_level_achieved").setChannelEventName("GOOGLE","gg_level_achieved").setChannelEventName("APPSFLYER", "af_level_achieved").addDefaultEventValue("score",level).build();
      	event.track(this);
		
		 
     }
	
	// 点击购买按钮时进行的打点
	public void InitPurchaseReport(){
		showLog("wing---- InitPurchaseReport");
		Log.d("WINGSDK","InitPurchaseReport()");
		// The event has names only, with no values attached. BuyItem calls it before each payment
		// UI.
		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_initiated_purchase").setChannelEventName("FACEBOOK","fb_init_purchase").setChannelEventName("GOOGLE","gg_init_purchase").setChannelEventName("APPSFLYER", "af_init_purchase").build();
		event.track(this);
	}
	
	 // 购买商品打点 itemName:商品名字，itemAmount:商品数量，price:商品单价
	public void PurchaseReport(String itemName, int itemAmount, float price){
		showLog("wing---- PurchaseReport");
		Log.d("WINGSDK","InitPurchaseReport()");
    		
		// The values are stored as boxed objects: itemName as String, itemAmount as Integer and
		// price as Float.
		Map<String,Object> eventValues = new HashMap<String,Object>();
		eventValues.put("itemName", itemName);
		eventValues.put("itemAmount", itemAmount);
		eventValues.put("price", price);
    		
		Log.d("WINGSDK", "eventValues: " + eventValues.toString());

		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_purchase").setChannelEventName("FACEBOOK","fb_purchase").setChannelEventName("GOOGLE","gg_purchase").setChannelEventName("APPSFLYER", "af_purchase").setDefaultEventValues(eventValues).build();
		event.track(this);
	}

	// 货币更新 参数:getWay获得途径 sourceSiliconOre 矿能，diamond 钻石，gold金币 
	public void GoldUpdateReport(String getWay, int sourceSiliconOre, int diamond, int gold){
		showLog("wing---- GoldUpdateReport");
		Log.d("WINGSDK","GoldUpdateReport()");
    		
		Map<String,Object> eventValues = new HashMap<String,Object>();
		// The way the currency was obtained is sent under the "approach" key, not under the
		// parameter's name.
		eventValues.put("approach", getWay);
		eventValues.put("sourceSiliconOre", sourceSiliconOre);
		eventValues.put("diamond", diamond);
		eventValues.put("gold", gold);
    		
		Log.d("WINGSDK", "eventValues: " + eventValues.toString());

		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_gold_update").setChannelEventName("FACEBOOK","fb_gold_update").setChannelEventName("GOOGLE","gg_gold_update").setChannelEventName("APPSFLYER", "af_gold_update").setDefaultEventValues(eventValues).build();
		event.track(this);
	}
	// 初始市场等级
	public void MarketLv(int level){
		showLog("wing---- MarketLv");
		Log.d("WINGSDK","MarketLv()");

		// The default event name is built from the level, for example 3 becomes "Lv.3", while the
		// three channel names stay the same for every level.
		WAEvent event = new WAEvent.Builder().setDefaultEventName("Lv." + level).setChannelEventName("FACEBOOK","fb_lv").setChannelEventName("GOOGLE","gg_lv").setChannelEventName("APPSFLYER", "af_lv").addDefaultEventValue("Lv",level).build();
		event.track(this);
		
	}
	
	public void MarketNewTaskComponent(){
		showLog("wing---- MarketLv");
		Log.d("WINGSDK","MarketLv()");
    					

		// Uses the same default event name as TutorialCompletedReport but also sets three channel
		// names.
		WAEvent event = new WAEvent.Builder().setDefaultEventName("tutorial_completed").setChannelEventName("FACEBOOK","fb_tutorial_completed").setChannelEventName("GOOGLE","gg_tutorial_completed").setChannelEventName("APPSFLYER", "af_tutorial_completed").build();
		event.track(this);

	}
	
	// 任务更新，taskID:任务ID,taskName:任务名字，taskType：任务类型，taskStatus:任务状态 
	public void QuestUpdateReport(String taskID, String taskName, String taskType, int taskStatus){
		showLog("wing---- QuestUpdateReport");
		Log.d("WINGSDK","QuestUpdateReport()");
    		
		Map<String,Object> eventValues = new HashMap<String,Object>();
		eventValues.put("taskId", taskID);
		eventValues.put("taskName", taskName);
		eventValues.put("taskType", taskType);
		eventValues.put("taskStatus", taskStatus);
    		
		Log.d("WINGSDK", "eventValues: " + eventValues.toString());
		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_task_update").setChannelEventName("FACEBOOK","fb_task_update").setChannelEventName("GOOGLE","gg_task_update").setChannelEventName("APPSFLYER", "af_task_update").setDefaultEventValues(eventValues).build();
		event.track(this);
	}
	
	// 新手引导完成
	public void TutorialCompletedReport(){
		showLog("wing---- TutorialCompletedReport");
		Log.d("WINGSDK","TutorialCompletedReport()");
		
		// Only one channel name is set here, and it is the same as the default name.
		WAEvent event = new WAEvent.Builder().setDefaultEventName("tutorial_completed").setChannelEventName("APPSFLYER", "tutorial_completed").build();
      	event.track(this);
		
	}
	
     public static void printHashKey(Context pContext) {
         try {
             // Reads the app's own package signatures; if the lookup throws, the catch blocks
             // below log the error and nothing else is affected.
             PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(),  PackageManager.GET_SIGNATURES);
             for (Signature signature : info.signatures) {
                 // "SHA" picks SHA-1 in Java's MessageDigest, and a new digest instance is created
                 // for each signature.
                 MessageDigest md = MessageDigest.getInstance("SHA");
                 md.update(signature.toByteArray());
                 // Flag 0 is Base64.DEFAULT, which adds a trailing newline, so the 20-byte digest
                 // logs as 28 characters followed by a line break.
                 String hashKey = new String(Base64.encode(md.digest(), 0));
                 Log.i("AccessTokenManager", "printHashKey() Hash Key: " + hashKey);
             }
         } catch (NoSuchAlgorithmException e) {
             Log.e("AccessTokenManager", "printHashKey()", e);
         } catch (Exception e) {
             // Any other failure, such as an unknown package name, is only logged, so onCreate
             // goes on.
             Log.e("AccessTokenManager", "printHashKey()", e);
         }
     }
     
     /**
      * Only chooses which Unity objects and method names receive replies in the login, purchase
      * and account callbacks; false selects the HandleWING* methods.
      */
     boolean isTestUnityProj = false;
}
