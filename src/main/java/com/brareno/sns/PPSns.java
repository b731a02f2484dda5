/*
 * Starts social login and logout by launching PPActivity with the provider's fragment class name,
 * then turns that fragment's result into a callback. Login parses the returned JSON, caches the
 * provider name and access token, and hands the parsed info to the caller. Logout reads that cache
 * to pick the provider, and skips the activity altogether when nothing is cached.
 */
package com.brareno.sns;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPActivity;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.sns.model.SnsLoginInfo;
import com.brareno.sns.model.SnsProvider;

import java.util.Locale;

public class PPSns {

	/**
	 * Cache keys that login writes and logout reads; login stores the provider lower-cased, so
	 * "Google" is saved as "google".
	 */
	public static final String KEY_SNS_OAUTH_PROVIDER = "snsOAuthProvider";
	public static final String KEY_SNS_OAUTH_PROVIDER_ACCESS_TOKEN = "snsOAuthProviderAccessToken";

	public static void loginSns(Activity activity, final String snsProvider,
			PPCallback<SnsLoginInfo> callback) {
		Intent intent = new Intent(activity, PPActivity.class);

		// The provider name is upper-cased to match the enum constant, so "google" resolves to
		// GOOGLE; an unknown name makes valueOf throw IllegalArgumentException before any activity
		// starts.
		Class fragmentClass = SnsProvider.valueOf(
				snsProvider.toUpperCase(Locale.getDefault())).getLoginClass();
		intent.putExtra("content", fragmentClass.getName());

		// The request code comes from registering the wrapped callback, which ties the host's
		// activity result back to this callback.
		activity.startActivityForResult(intent,
				PPCallbackManager.registerCallback(new PPCallbackWrapped<SnsLoginInfo, Object>(callback) {
					@Override
					public void onSuccess(Object json) {
						// The fragment's success value is a JSON string of SnsLoginInfo, so the
						// Object is cast and deserialised here.
						SnsLoginInfo snsLoginInfo = PPGsonManager.getInstance()
								.fromJson((String) json, new TypeToken<SnsLoginInfo>() {}.getType());

						PPDataCacheManager.putString(KEY_SNS_OAUTH_PROVIDER, snsProvider.toLowerCase(Locale.getDefault()));
						PPDataCacheManager.putString(KEY_SNS_OAUTH_PROVIDER_ACCESS_TOKEN, snsLoginInfo.getAccessToken());


						// The cache is written before the caller is notified, so a logout started
						// from the callback already sees the new token.
						super.onOriginalSuccess(snsLoginInfo);
					}
				}));
	}

	public static void logoutSns(Activity activity, PPCallback<Void> callback) {
		String snsProvider = PPDataCacheManager.getString(KEY_SNS_OAUTH_PROVIDER,
				null);
		String snsAccessToken = PPDataCacheManager.getString(
				KEY_SNS_OAUTH_PROVIDER_ACCESS_TOKEN, null);

		// not logged in
		if (TextUtils.isEmpty(snsProvider) || TextUtils.isEmpty(snsAccessToken)) {
			callback.onSuccess(null);
		} else {
			Intent intent = new Intent(activity, PPActivity.class);

			Class fragmentClass = SnsProvider.valueOf(
					snsProvider.toUpperCase(Locale.getDefault()))
					.getLogoutClass();
			intent.putExtra("content",
					fragmentClass.getName());

			activity.startActivityForResult(intent, PPCallbackManager
					.registerCallback(new PPCallbackWrapped<Void, Object>(callback) {
						@Override
						public void onComplete() {
							// Only the token is removed and the provider stays cached, but the
							// empty token alone makes the next logout succeed at once without an
							// activity.
							PPDataCacheManager.remove(KEY_SNS_OAUTH_PROVIDER_ACCESS_TOKEN);

							super.onComplete();
						}
					}));
		}
	}
}
