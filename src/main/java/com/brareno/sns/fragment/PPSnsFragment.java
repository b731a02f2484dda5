/*
 * Base fragment run inside the host activity: it checks that a provider library is present and
 * that its app id is set, then starts the provider flow and reports the outcome as the host's
 * activity result. Subclasses supply the library class, the app id resource name, the setup and
 * the flow itself. onCreate gathers state and calls initialize, and onActivityCreated then chooses
 * between failing and run. Success finishes the host with RESULT_OK and a "value" extra; failure
 * and cancel finish it with RESULT_CANCELED and an "exception" extra.
 */
package com.brareno.sns.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPInitException;
import com.brareno.sns.model.SnsProvider;

public abstract class PPSnsFragment extends Fragment {

	protected String mSnsAppId;
	private boolean mAvailable;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("snsAppId", mSnsAppId);
		outState.putBoolean("available", mAvailable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps whatever initialize built alive across configuration
		// changes instead of recreating it.
		setRetainInstance(true);
		mAvailable = isAvailable();
		
		if(mAvailable) {
			mSnsAppId = getSnsAppId();
			// initialize runs only when the library loads and the app id string exists, so
			// subclasses can rely on both there.
			if(mSnsAppId != null)
				initialize();
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation the saved flags are restored and run is not called again, so a flow
		// that is already in progress is not restarted.
		if (savedInstanceState != null) {
			mSnsAppId = savedInstanceState.getString("snsAppId");
			mAvailable = savedInstanceState.getBoolean("available");
		} else if (!mAvailable) {
			onFail(new PPInitException(String.format("Please put %s library", getSnsProvider().name())));
		} else if (mSnsAppId == null) {
			onFail(new PPInitException(String.format("Invalid %s App Id in strings.xml.xml, insert string %s", getSnsProvider().name(), getResourceAppId())));
		} else {
			run();
		}
	}

	public boolean isAvailable() {
		// The library counts as present when its class can be loaded by name.
		return PPAppUtil.loadClass(getLibClassName()) != null;
	}

	private String getSnsAppId() {
		return PPAppUtil.getString(getActivity(), getResourceAppId());
	}

	protected void onSuccess(String json) {
		Intent intent = new Intent();
		intent.putExtra("value", json);

		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	protected void onFail(PPException ppe) {
		Intent intent = new Intent();
		intent.putExtra("exception", ppe);

		getActivity().setResult(Activity.RESULT_CANCELED, intent);
		getActivity().finish();
	}

	protected void onCancel() {
		Intent intent = new Intent();
		intent.putExtra("exception", new PPCancelException());

		getActivity().setResult(Activity.RESULT_CANCELED, intent);
		getActivity().finish();
	}

	public abstract SnsProvider getSnsProvider();

	protected abstract String getLibClassName();

	protected abstract String getResourceAppId();

	protected abstract void initialize();

	protected abstract boolean run();
}
