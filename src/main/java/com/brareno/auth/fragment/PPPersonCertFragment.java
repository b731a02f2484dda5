/*
 * Runs an identity and adult certification flow in a web view. onCreate picks the start address
 * and builds a UTF-8 form body in the inherited address and postData fields, holding the access
 * token, the "when" state, a scheme version, any stored certification info and any event code.
 * shouldOverrideUrlLoading sends the external certification host elsewhere, opens the two EULA
 * links as child pages and turns closeview parameters into success, go-back or failure. On the
 * step3 page the phone number and an SMS-autofill flag are pushed into the page by JavaScript. An
 * SMS receiver, registered in onCreate and unregistered in onDestroy, fills the code on the step4
 * page only after the permission callback has set isReceiveSmsPermission.
 */
package com.brareno.auth.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.webkit.WebView;

import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.auth.util.PPSmsUtil;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.YN;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.util.PPUriUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PPPersonCertFragment extends PPWebFragment {
	private static PPLogger logger = PPLoggerFactory.getLogger(PPPersonCertFragment.class);
	/**
	 * Holds the concrete auth implementation, so the access token, the stored certification info
	 * and the cached login result can be read and written here.
	 */
	private final PPAuthImpl auth = (PPAuthImpl) PPAuth.Factory.getInstance();

	/**
	 * Stays false until the RECEIVE_SMS check on the step3 page reports a grant, and the SMS
	 * receiver refuses to autofill while it is false.
	 */
	private boolean isReceiveSmsPermission = false;

	@Override
	public String getTitle() {
		return getString(R.string.pp_person_cert);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registering with the BROADCAST_SMS permission means only senders holding it reach this
		// receiver, and the matching unregister in onDestroy must stay paired with this call.
		context.registerReceiver(smsBroadcastReceiver, new IntentFilter(PPSmsUtil.SMS_RECEIVED_ACTION), Manifest.permission.BROADCAST_SMS, null);

		// getArguments() must not be null here, and an absent or empty certUrl falls back to the
		// step0 path.
		final String certUrl = this.getArguments().getString("certUrl");
		if (!TextUtils.isEmpty(certUrl)) {
			address = PPUriUtil.makeApiUrl(certUrl);
		} else {
			address = PPUriUtil.makeApiUrl("/auth/adult_auth_step0");
		}

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("access_token", auth.getAccessToken());
		// An absent or empty "state" argument is sent as "reg", and any other value is passed
		// through unchanged.
		paramMap.put("when", TextUtils.isEmpty(this.getArguments().getString("state")) ? "reg" : this.getArguments().getString("state"));
		paramMap.put("result_scheme_ver", 2);

		String certificationInfo = auth.getCertificationInfo();
		if (!TextUtils.isEmpty(certificationInfo)) {
			logger.d("MemberApproveCertInfo exists");
			paramMap.put("crypt_cert", certificationInfo);
		}

		String eventCode = this.getArguments().getString("event_code");
		if (!TextUtils.isEmpty(eventCode)) {
			paramMap.put("event_code", eventCode);
		}

		try {
			// appendUrlParam turns the map, for example access_token, when=reg and
			// result_scheme_ver=2, into one parameter string before encoding. Only the keys are
			// logged, so token values stay out of the log, and on an encoding failure postData is
			// left as it was.
			postData = PPUriUtil.appendUrlParam(paramMap).getBytes("utf-8");
			logger.d("url : %s, postData : %s", address, paramMap.keySet());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean flag = false;
		// Pages under the external certification host are handed to PPWebUtil.openUrlView instead
		// of loading in this web view.
		if (url.startsWith("https://www.kmcert.com/kmcis/")) {
			PPWebUtil.openUrlView(context, url);
			flag = true;
		} else if (url.equals("brareno://closeview?link=eula1")) {
			// Each EULA link pushes a new PPWebFragment whose address is the API server's EULA
			// page with this app's id appended as app_id.
			String eulaAddress = getString(R.string.pp_eula_pmang_url, PPNetwork.getApiServer().getAddress());
			eulaAddress += "?app_id=" + PPApp.getAppId();
			addContent(Fragment.instantiate(context, PPWebFragment.class.getName(),
					new PPArguBundle().putString("title", getString(R.string.pp_eula)).putString("address", eulaAddress).getBundle()));
			flag = true;
		} else if (url.equals("brareno://closeview?link=eula2")) {
			String eulaAddress = getString(R.string.pp_eula_privacy_summary_url, PPNetwork.getApiServer().getAddress());
			eulaAddress += "?app_id=" + PPApp.getAppId();
			addContent(Fragment.instantiate(context, PPWebFragment.class.getName(),
					new PPArguBundle().putString("title", getString(R.string.pp_eula_privacy_summary)).putString("address", eulaAddress).getBundle()));
			flag = true;
		} else if (url.length() > 21) {
			Map<String, String> paramMap = PPUriUtil.parseUrlParams(url);
			logger.d("closeview params : %s", paramMap.keySet());

			if (paramMap.containsKey("close")) {
				// Success needs close=true, result=OK and no error key, and only then is the
				// returned certinfo stored and the cached login result marked as
				// adult-authenticated.
				if ("true".equals(paramMap.get("close")) && "OK".equals(paramMap.get("result")) && !paramMap.containsKey("error")) {
					String certInfo = paramMap.get("certinfo");
					if (!TextUtils.isEmpty(certInfo)) {
						logger.d("certInfo received");
						auth.setCertificationInfo(certInfo);
					}

					LoginResult loginResult = auth.getLoginResult();
					if (loginResult != null) {
						loginResult.setRequireAdultAuth(false);
						loginResult.getMember().setAdultAuthYn(YN.Y);

						loginResult.getPersonCert().setRegYn(YN.N);
						loginResult.getPersonCert().setCiYn(YN.Y);
					}

					onSuccess();
					return true;
				} else if ("ERR".equals(paramMap.get("result")) && "dismiss".equals(paramMap.get("error"))) {
					redirectHome = true;
					setGoBack();
					return true;
				} else {
					logger.d("Member Approve Fail");
					// Every other close outcome is reported with the unknown API error code, and
					// the error parameter (which may be absent) becomes the message.
					onFail(new PPApiException(ErrorCode.API_ERR_UNKNOWN.code, paramMap.get("error")));
					return true;
				}
			}
		}

		// Only URLs not handled above reach the base class's handling.
		if (!flag) {
			flag = super.shouldOverrideUrlLoading(view, url);
		}

		return flag;
	}

	@Override
	protected void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (url.contains("/extern_kcb_adult_auth")) {
			// Extern 영역에 대해 상태 설정
			redirectHome = true;
		}
	}

	@Override
	protected void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// step3 페이지에서 전화번호 및 sms 자동입력 여부를 설정한다.
		if (url.contains("adult_auth_step3")) {
			// With no readable phone number, autofill is turned off and no permission is asked
			// for.
			String phoneNumber = PPDeviceUtil.getMyNumber(context);
			if (TextUtils.isEmpty(phoneNumber)) {
				webView.loadUrl(String.format("javascript:setSmsAuto('%s')", YN.N));
			} else {
				webView.loadUrl(String.format("javascript:setPhoneNumber('%s')", phoneNumber));
				// The permission answer arrives asynchronously, so the shared flag is set before
				// the page is told whether SMS autofill is on.
				checkReceiverSmsPermission(new PPCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean isSuccess) {
						isReceiveSmsPermission = isSuccess;
						webView.loadUrl(String.format("javascript:setSmsAuto('%s')", isReceiveSmsPermission ? YN.Y : YN.N));
					}
				});
			}
		}
	}

	private void checkReceiverSmsPermission(PPCallback<Boolean> callback) {
		// Devices without SMS report false at once without prompting.
		if (!PPDeviceUtil.isAvailableSMS(context)) {
			callback.onSuccess(false);
			return;
		}

		String[] permissions = {
				Manifest.permission.RECEIVE_SMS
		};

		// The wrapper turns a grant into true and a refusal into false, so the caller's onSuccess
		// runs in both cases.
		PPPermissionManager.grantPermissions(getActivity(), permissions, false, getString(R.string.pp_permission_receive_sms),
				new PPCallbackWrapped<Boolean, Void>(callback) {
					@Override
					public void onSuccess(Void result) {
						onOriginalSuccess(true);
					}

					@Override
					public void onFail(PPException exception) {
						onOriginalSuccess(false);
					}
				});
	}

	private void onSuccess() {
		logger.d("Member Approve Success");

		// Clearing appKill on the activity's intent matters because isBackPressed reads that extra
		// in the "cert" state.
		getActivity().getIntent().putExtra("appKill", false);
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public boolean isBackPressed() {
		boolean flag = false;
		// This tests the address field set in onCreate, not the URL of the page currently shown.
		if (address.contains("adult_auth_step6")) {
			// step6 에서는 뒤로가기 막음
			return flag;
		}

		if (canGoBack()) {
			flag = true;
		} else {
			// When history is exhausted, "reg" and "cert" with appKill set leave flag false.
			// "cert" without appKill also returns false but shows a confirm dialog whose positive
			// button finishes through onSuccess, and any other state returns true.
			String state = this.getArguments().getString("state");

			if ("reg".equalsIgnoreCase(state)) {
			} else if ("cert".equalsIgnoreCase(state)) {
				if (getActivity().getIntent().getBooleanExtra("appKill", false)) {
				} else {
					PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_person_cert_delay_approve), R.string.pp_btn_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (DialogInterface.BUTTON_POSITIVE == which) {
										logger.d("Member Approve Delay");
										onSuccess();
									}
								}
							});
				}
			} else {
				flag = true;
			}
		}

		return flag;
	}

	@Override
	public void onDestroy() {
		context.unregisterReceiver(smsBroadcastReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver smsBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null && intent.getAction().equals(PPSmsUtil.SMS_RECEIVED_ACTION)) {

				// Autofill runs only while the web view is on a step4 URL and the SMS permission
				// was granted.
				if (webView.getUrl().contains("step4") && isReceiveSmsPermission) {
					SmsMessage[] smsMessage = PPSmsUtil.getMessagesFromIntent(intent);
					for (SmsMessage smsMsg : smsMessage) {
						String message = smsMsg.getMessageBody();
						logger.d("sms receive message");

						try {
							String prefixStr1 = "[피맹]";
							String prefixStr2 = "인증번호는";
							// A message containing both prefix strings has every non-digit
							// removed, so a body with the code 123456 yields "123456". The return
							// stops at the first matching part of the broadcast.
							if (message.contains(prefixStr1) && message.contains(prefixStr2)) {
								// 인증번호가 담긴 sms 를 받았을 경우에 한해서, 인증번호 필드가 자동 채워지도록 한다.
								webView.loadUrl(String.format("javascript:$('#smsNum').val('%s')", message.replaceAll("[^0-9]", "")));
								return;
							}
						} catch (Exception e) {
							logger.e("smsBroadcastReceiver Exception", e);
						}
					}
				}
			}
		}
	};
}
