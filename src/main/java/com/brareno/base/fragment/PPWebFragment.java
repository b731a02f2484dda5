package com.brareno.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.PPActivity;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

/**
 * A web page in PPActivity: arguments "title" and "address". Subclasses may set address and
 * postData in onCreate; the page is POSTed when postData is set, else loaded with GET.
 */
public class PPWebFragment extends Fragment {
    protected static PPLogger logger = PPLoggerFactory.getLogger(PPWebFragment.class);

    protected Context context;
    protected WebView webView;
    protected String address;
    protected byte[] postData;
    // When set, the next step back loads the first page again instead of the previous one.
    protected boolean redirectHome;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            address = getArguments().getString("address");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return PPWebFragment.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PPWebFragment.this.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PPWebFragment.this.onPageFinished(view, url);
            }
        });
        loadHome();
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getTitle() != null) {
            getActivity().setTitle(getTitle());
        }
    }

    private void loadHome() {
        if (postData != null) {
            webView.postUrl(address, postData);
        } else {
            webView.loadUrl(address);
        }
    }

    public String getTitle() {
        return getArguments() == null ? null : getArguments().getString("title");
    }

    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        logger.d("onPageStarted : %s", url);
    }

    protected void onPageFinished(WebView view, String url) {
        logger.d("onPageFinished : %s", url);
    }

    /**
     * Asked by PPActivity on back: true lets setGoBack run, false keeps the page as it is.
     */
    public boolean isBackPressed() {
        return true;
    }

    protected boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * One step back: the first page when redirectHome is set, else the previous page, else the
     * previous screen; on the first screen the page closes as cancelled.
     */
    public void setGoBack() {
        if (redirectHome) {
            redirectHome = false;
            webView.clearHistory();
            loadHome();
        } else if (canGoBack()) {
            webView.goBack();
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            onFail(new PPCancelException());
        }
    }

    protected void addContent(Fragment fragment) {
        ((PPActivity) getActivity()).addContent(fragment);
    }

    protected void onFail(PPException e) {
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra("exception", e));
        finish();
    }

    protected void setResult(int resultCode) {
        getActivity().setResult(resultCode);
    }

    protected void setResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }

    protected void finish() {
        getActivity().finish();
    }
}
