package com.brareno;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.manager.PPPermissionManager;

/**
 * Hosts the SDK's screens: the fragment named by the "content" extra, with the "bundle" extra as
 * its arguments. The fragment sets the result and finishes it.
 */
public class PPActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            setContent(Fragment.instantiate(this, intent.getStringExtra("content"), intent.getBundleExtra("bundle")));
        }
    }

    private Fragment getContent() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Shows fragment in place of the current one.
     */
    public void setContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * Shows fragment over the current one; back returns to it.
     */
    public void addContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Resolutions are started with this activity, so their results are handed to the fragment here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment content = getContent();
        if (content != null) {
            content.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PPPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        Fragment content = getContent();
        if (content instanceof PPWebFragment) {
            PPWebFragment webFragment = (PPWebFragment) content;
            if (webFragment.isBackPressed()) {
                webFragment.setGoBack();
            }
        } else {
            super.onBackPressed();
        }
    }
}
