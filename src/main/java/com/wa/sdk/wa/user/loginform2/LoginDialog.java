/*
 * Shows a dialog of login platforms, or logs in automatically, and reports the outcome through the
 * caller's WACallback. Building the dialog runs setupWindow, which inflates the layout and wires
 * the views. setupWindow also reads the privacy-policy preferences, decides whether the policy
 * page must be shown first, and fills the grid from the cached login ways. startLoginWithCallback
 * fetches login ways when the grid is empty and then calls autoLoginOrShow. autoLoginOrShow either
 * logs in with the last platform or as a guest, or shows the dialog. loginWithPlatform creates the
 * platform's WAIUser component and logs in through loginCallback, which forwards to the caller and
 * closes the dialog on success.
 */
package com.wa.sdk.wa.user.loginform2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.LoginWayManager;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.loginform.LoginTypeAdapter;
import com.wa.sdk.wa.user.logintype.LoginType;
import com.wa.sdk.wa.user.logintype.LoginTypeResult;
import com.wa.sdk.wa.widget.LoadingDialog;
import com.wa.sdk.wa.widget.PrivacyDialog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple interface for user to choose a certain WAIUser implementation to
 * login.
 */
public class LoginDialog extends Dialog {

	/**
	 * Platform name to "USR" component; markBoundAccounts only shows login types whose platform,
	 * with "GUEST" read as "WINGA", is a key here.
	 */
	private final Map<String, WAComponent> componentMap = new HashMap<>();

	/**
	 * Set by startLoginWithCallback before any login runs; loginExtra is passed unchanged to
	 * WAIUser.login.
	 */
	private boolean autoLogin = false;
	private String loginExtra = "";

	private WALoginSession loginSession;

	private WACallback<WALoginResult> callback;

	private LoadingDialog loadingDialog;
	private LoginTypeAdapter accountAdapter;

	/**
	 * Every platform login started by this dialog reports here. The caller's callback runs first.
	 * Only an automatic login saves its platform as the last one used. Only success dismisses the
	 * dialog; errors and cancels just drop the loading dialog, so the player can pick again.
	 */
	private WACallback<WALoginResult> loginCallback = new WACallback<WALoginResult>() {

		@Override
		public void onSuccess(int resultCode, String message, WALoginResult data) {
			if (callback != null) {
				callback.onSuccess(resultCode, message, data);
			}
			if (autoLogin) { // Auto login success, cache the platform.
				loginSession.saveLastLoginPlatform(data.getPlatform());
			}
			hideLoading();
			dismiss();
		}

		@Override
		public void onError(int resultCode, String message, WALoginResult data, Throwable throwable) {
			if (callback != null) {
				callback.onError(resultCode, message, data, throwable);
			}
			hideLoading();
		}

		@Override
		public void onCancel() {
			if (callback != null) {
				callback.onCancel();
			}
			hideLoading();
		}
	};

	private
	LinearLayout privacyLayout;
	private LinearLayout loginLayout;
	private LinearLayout privacyCheckLayout;
	private ImageButton backButton;
	private TextView rejectButton;
	private TextView agreeButton;
	private TextView readPrivacyText;
	private CheckBox privacyCheckBox;
	/**
	 * The policy text and time are read in initViews. show() copies the online values to the "last
	 * seen" keys, so a later dialog with the same online time treats the policy as unchanged.
	 */
	WASharedPrefHelper prefs;
	String lastPrivacyTime;
	String onlinePrivacyPolicy;
	String onlinePrivacyTime;

	public LoginDialog(Context context) {
		this(context,
				resolveResourceId(context, "WASdkLoginDialogTheme", "style"));
	}

	/**
	 * Decided in initViews: showPrivacy means a policy text exists, and privacyUpdated means its
	 * time differs from the last one shown. privacyAgreed gates every grid tap.
	 */
	Boolean showPrivacy = false;
	boolean privacyUpdated = true;
	boolean privacyAgreed = false;

	/**
	 * The whole view setup, including preference reads and the first grid fill, happens here
	 * during construction, before any start method is called.
	 */
	public LoginDialog(Context context, int theme) {
		super(context, theme);
		setupWindow(context);
	}

	@Override
	public void show() {
		super.show();
		// Storing the online policy and time as last seen happens only when the dialog is actually
		// displayed. Automatic logins that never call show() therefore keep the policy marked as
		// new for the next dialog.
		prefs.saveString("privacy_and_cookie_policy", onlinePrivacyPolicy);
		prefs.saveString("privacy_and_cookie_policy_time", onlinePrivacyTime);
	}

	private void initViews(final Context context) {
		privacyLayout = (LinearLayout) findViewById(R.id.ll_privacy);
		loginLayout = (LinearLayout) findViewById(R.id.ll_login);
		privacyCheckLayout = (LinearLayout) findViewById(R.id.ll_cb);
		backButton = (ImageButton) findViewById(R.id.wa_sdk_ibtn_login_form_left);
		rejectButton = (TextView) findViewById(R.id.wa_sdk_tv_privacy_reject);
		agreeButton = (TextView) findViewById(R.id.wa_sdk_tv_privacy_agree);
		readPrivacyText = (TextView) findViewById(R.id.wa_sdk_tv_read_privacy);
		privacyCheckBox = (CheckBox) findViewById(R.id.cb_privacy);
		// The whole row toggles the checkbox, so tapping the label also fires the change listener
		// below.
		privacyCheckLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				privacyCheckBox.performClick();
			}
		});
		// Each change updates the in-memory gate and persists it, so the choice carries over to
		// later dialogs.
		privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				privacyAgreed = isChecked;
				prefs.saveBoolean("agree_privacy_and_cookie_policy_time", isChecked);
			}
		});
		// Rejecting still reveals the login grid, but with the box unchecked a tap only shows the
		// please-agree toast. Agreeing checks the box, which also saves the consent.
		rejectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backButton.setVisibility(View.VISIBLE);
				privacyCheckBox.setChecked(false);
				privacyLayout.setVisibility(View.GONE);
				loginLayout.setVisibility(View.VISIBLE);
			}
		});
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backButton.setVisibility(View.VISIBLE);
				privacyCheckBox.setChecked(true);
				privacyLayout.setVisibility(View.GONE);
				loginLayout.setVisibility(View.VISIBLE);
			}
		});
		readPrivacyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivacyDialog.showDialog(context, context.getString(R.string.privacy_and_cookie_policy), onlinePrivacyPolicy + "");
			}
		});

		GridView gridView = (GridView) findViewById(R.id.wa_sdk_gv_login_form);
		gridView.setAdapter(accountAdapter = new LoginTypeAdapter(getContext()));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				LoginType loginType = accountAdapter.getItem(position);
				if (loginType == null) {
					return;
				}
				// Without consent the login is refused and a centred long toast is shown instead.
				if (privacyAgreed) {
					loginWithPlatform(loginType.getPlatform());
				} else {
					Toast makeText = Toast.makeText(context, context.getString(R.string.please_agree_to_the_privacy_policy_first), Toast.LENGTH_LONG);
					makeText.setGravity(Gravity.CENTER, 0, 0);
					makeText.show();
				}
			}
		});

		// cancel() triggers the cancel listener set in setupWindow, which reports onCancel to the
		// caller.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});


		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_login_form_loading);
		final TextView privacyTextView = (TextView) findViewById(R.id.tv_privacy);
		privacyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivacyDialog.showDialog(context, context.getString(R.string.privacy_and_cookie_policy), onlinePrivacyPolicy + "");
			}
		});

		final TextView privacyTextView1 = (TextView) findViewById(R.id.tv_privacy1);
		privacyTextView1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacyTextView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivacyDialog.showDialog(context, context.getString(R.string.privacy_and_cookie_policy), onlinePrivacyPolicy + "");
			}
		});

		prefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
		prefs.getString("privacy_and_cookie_policy", "");
		lastPrivacyTime = prefs.getString("privacy_and_cookie_policy_time", "");
		onlinePrivacyPolicy = prefs.getString("online_privacy_and_cookie_policy", "");
		onlinePrivacyTime = prefs.getString("online_privacy_and_cookie_policy_time", "");
		// With no stored choice, consent defaults to true, so the grid is usable unless the player
		// has unchecked the box.
		privacyAgreed = prefs.getBoolean("agree_privacy_and_cookie_policy_time", true);
		// The listener is never removed, so the check runs on every layout pass. It measures the
		// full policy title in the view's own text size. If the text is wider than the view, the
		// second variant tv_privacy1 is shown instead. A width of 0, before the first layout,
		// changes nothing.
		privacyTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				TextPaint paint = privacyTextView.getPaint();
				paint.setTextSize(privacyTextView.getTextSize());
				int metricsTextView = (int) paint.measureText(getHostActivity().getResources().getText(R.string.privacy_and_cookie_policy).toString());
				int width = privacyTextView.getWidth();
				if (width != 0) {
					if (metricsTextView > width) {
						privacyTextView.setVisibility(View.GONE);
						privacyTextView1.setVisibility(View.VISIBLE);
					} else {
						privacyTextView.setVisibility(View.VISIBLE);
						privacyTextView1.setVisibility(View.GONE);
					}
				}
			}
		});

		// Three cases. With no online policy, the policy UI is hidden. A policy whose time differs
		// from the last shown, including the first time when none is stored, makes the page show
		// first. The same time only shows the consent row.
		if (TextUtils.isEmpty(onlinePrivacyPolicy)) {
			showPrivacy = false;
		} else if (!TextUtils.isEmpty(onlinePrivacyPolicy) && !TextUtils.equals(onlinePrivacyTime, lastPrivacyTime)) {
			showPrivacy = true;
			privacyUpdated = true;
		} else if (!TextUtils.isEmpty(onlinePrivacyPolicy) && TextUtils.equals(onlinePrivacyTime, lastPrivacyTime)) {
			showPrivacy = true;
			privacyUpdated = false;
		}


		// A new or changed policy hides the grid and makes the back button invisible until the
		// player accepts or rejects. An unchanged policy shows the grid with the consent row.
		// Without a policy the consent row is hidden, but privacyAgreed still gates grid taps.
		privacyCheckBox.setChecked(privacyAgreed);
		if (showPrivacy && privacyUpdated) {
			backButton.setVisibility(View.INVISIBLE);
			privacyLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			privacyCheckLayout.setVisibility(View.VISIBLE);
		} else if (showPrivacy && !privacyUpdated) {
			backButton.setVisibility(View.VISIBLE);
			privacyLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			privacyCheckLayout.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.VISIBLE);
			privacyLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			privacyCheckLayout.setVisibility(View.GONE);
		}


	}

	/**
	 * Unlike startLoginWithCallback, this only uses login ways LoginWayManager already holds and
	 * never fetches, so the grid may stay empty until a start method runs.
	 */
	private void refreshComponents() {
		componentMap.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
		if (accountAdapter == null) {
			return;
		}
		Collection<LoginType> loginTypes = LoginWayManager.getInstance()
				.getLoginWays();
		markBoundAccounts(loginTypes);
	}

	/**
	 * Three outcomes. A cached last platform is used when autoLogin is set. With no cached
	 * platform and an auto-guest parameter of 0, a guest login starts whatever autoLogin is.
	 * Otherwise the loading dialog is dropped and the grid is shown.
	 */
	private void autoLoginOrShow() {
		String lastLoginPlatform = loginSession.getLastLoginPlatform();
		// 优先使用缓存中的登录方式登录，其次使用游客，然后再考虑展示登录框
		if (autoLogin && !StringUtil.isEmpty(lastLoginPlatform)) { // 缓存中有上一次登录的方式，直接登录
			LogUtil.i(SdkConstants.TAG, "缓存自动登录：" + lastLoginPlatform);
			loginWithPlatform(lastLoginPlatform);
		} else if (StringUtil.isEmpty(lastLoginPlatform) && (WASdkOnlineParameter.getInstance()
				.getClientParameter().getAutoGuestLogin() == 0)) {// 缓存中无登录信息
			LogUtil.i(SdkConstants.TAG, "新用户游客登录");
			loginWithPlatform("GUEST");
		} else {
			LogUtil.i(SdkConstants.TAG, "展示登录框登录");
			hideLoading();
			show();
		}
	}

	/**
	 * A dialog already showing is reused, so repeated calls stack no spinners.
	 */
	private void showLoading() {
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null);
		}
	}

	/**
	 * Builds a new dialog each time, so no adapter rows or callback carry over between calls.
	 */
	public static void startLogin(Activity activity, boolean autoLogin, String extra, WACallback<WALoginResult> callback) {
		new LoginDialog(activity).startLoginWithCallback(autoLogin, extra, callback);
	}

	/**
	 * showLogin only feeds the tracking call: it is true unless auto login was asked for and a
	 * last platform is cached.
	 */
	public void startLoginWithCallback(boolean autoLogin, String extra, WACallback<WALoginResult> callback) {
		String lastLoginPlatform = loginSession.getLastLoginPlatform();
		boolean showLogin = false;
		if (!autoLogin) {
			showLogin = true;
		} else {
			if (StringUtil.isEmpty(lastLoginPlatform)) {
				showLogin = true;
			}
		}

		LoginTrack.getInstance().ghwShowLoginWindow(getHostActivity(), showLogin);

		// These fields must be set before any login or fetch callback below can run, since those
		// callbacks read them.
		this.autoLogin = autoLogin;
		loginExtra = extra;
		this.callback = callback;
		setCanceledOnTouchOutside(false);
		// An empty grid means no cached login ways, so they are fetched first; with rows already
		// present the decision is made at once.
		if (accountAdapter.isEmpty()) {
			showLoading();
			LoginTrack.getInstance().ghwInitiatedLoginWay(getHostActivity());
			LoginWayManager.getInstance().fetchLoginWays(new WACallback<LoginTypeResult>() {

				@Override
				public void onSuccess(int resultCode, String message, LoginTypeResult data) {
					LoginTrack.getInstance().ghwPostLoginWay(getHostActivity(), data.getData().size() + "");
					markBoundAccounts(data.getData());
					autoLoginOrShow();
				}

				@Override
				public void onError(int resultCode, String message,
									LoginTypeResult data, Throwable throwable) {
					// The error is forwarded with null data and throwable; the tracking call
					// records the result code, or "-100" on cancel.
					LoginTrack.getInstance().ghwPostLoginWay(getHostActivity(), resultCode + "");
					hideLoading();
					if (callback != null) {
						callback.onError(resultCode, message, null, null);
					}
				}
				@Override
				public void onCancel() {
					LoginTrack.getInstance().ghwPostLoginWay(getHostActivity(), "-100" + "");
					hideLoading();
					if (callback != null) {
						callback.onCancel();
					}
				}

			});
		} else {
			autoLoginOrShow();
		}
	}

	/**
	 * The content view must be set before initViews looks up views, and loginSession must exist
	 * before any login path reads it. refreshComponents comes after initViews because it needs the
	 * adapter created there.
	 */
	private void setupWindow(Context context) {
		setContentView(R.layout.wa_sdk_layout_login_form);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
		loginSession = new WALoginSession(context);
		initViews(context);
		refreshComponents();
		// Covers both the back button and the system back key.
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
	}

	/**
	 * Rows are appended without clearing the adapter. The "GUEST" platform is checked under the
	 * "WINGA" component key but added with its own login type.
	 */
	private void markBoundAccounts(Collection<LoginType> loginTypes) {
		if (loginTypes == null) {
			return;
		}
		for (LoginType loginType : loginTypes) {
			String platform = loginType.getPlatform();
			if ("GUEST".equals(platform)) {
				platform = "WINGA";
			}
			if (componentMap.containsKey(platform)) {
				accountAdapter.addLoginType(loginType, false);
			}
		}
		accountAdapter.notifyDataSetChanged();
	}

	/**
	 * An empty platform fails at once with code 400. An unsupported platform, or one whose
	 * component or user object cannot be created, drops the loading dialog and reports -102. On
	 * the supported path the spinner stays up until loginCallback fires.
	 */
	private void loginWithPlatform(String platform) {
		if (StringUtil.isEmpty(platform)) {
			if (callback != null) {
				callback.onError(400,
						"Platform is null", null, null);
			}
			return;
		}

		// A platform without a listed login way falls back to the dialog and clears the cached
		// last platform. The one exception is "GUEST" when the auto-guest parameter is 0, which
		// proceeds with the login.
		if (!LoginWayManager.getInstance().hasLoginWay(platform)) {
			// 自动登录但是当前没有缓存中没有游客登录方式
			if ("GUEST".equals(platform)
					&& (WASdkOnlineParameter.getInstance()
							.getClientParameter().getAutoGuestLogin() == 0)) {

			} else {
				LoginWayManager.getInstance().resetLastLoginPlatform();
				hideLoading();
				show();
				return;
			}
		}
		// Guest logins run through the "WINGA" component, but the error message below still names
		// the platform that was asked for.
		String componentPlatform = platform;
		if ("GUEST".equals(platform)) {
			componentPlatform = "WINGA";
		}
		if (WASdkProperties.getInstance().isComponentSupported(componentPlatform,
				"USR")) {
			WAComponent component = WASdkProperties.getInstance()
					.getComponent(componentPlatform, "USR");
			if (component != null) {
				WAIUser user = (WAIUser) WAComponentFactory.createComponent(
						component.getPlaf(), component.getModule());
				if (user != null) {
					showLoading();

					user.login(getHostActivity(), false, loginCallback,
							loginExtra);
					return;
				}
			}
		}

		hideLoading();
		if (callback != null) {
			callback.onError(-102,
					"Login are not supported by platform: \"" + platform + "\"",
					null, null);
		}
	}

	/**
	 * The field is cleared so the next showLoading call creates a new dialog.
	 */
	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

	/**
	 * Resources.getIdentifier returns 0 when no resource of that name and type exists in the app
	 * package.
	 */
	private static int resolveResourceId(Context context, String name,
			String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	/**
	 * Unwraps only one ContextWrapper layer; a context wrapped more deeply, or not backed by an
	 * Activity, throws.
	 */
	private Activity getHostActivity() {
		Context context = getContext();
		if (context instanceof Activity) {
			return (Activity) context;
		} else if (context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
			if (context instanceof Activity) {
				return (Activity) context;
			}
		}

		throw new RuntimeException("Unable to get Activity.");
	}
}
