/*
 * Starts web pages in two ways. openUrlView hands the address to whichever app handles
 * ACTION_VIEW. openUrlInnerView and openUrlInnerTitleView start PPActivity with PPWebFragment
 * named as its content and an argument bundle that holds the title and the address.
 */
package com.brareno.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brareno.PPActivity;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.model.PPArguBundle;

public class PPWebUtil {

    /**
     * Opens url in the device's browser.
     */
    public static void openUrlView(Context context, String url) {
        // Throws ActivityNotFoundException when no app handles the address.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens url in a PPWebFragment of its own PPActivity.
     */
    public static void openUrlInnerView(Context context, String url) {
        openUrlInnerTitleView(context, null, url);
    }

    public static void openUrlInnerTitleView(Context context, String title, String url) {
        Intent intent = new Intent(context, PPActivity.class);
        intent.putExtra("content", PPWebFragment.class.getName());
        // title is null when this is reached through openUrlInnerView.
        intent.putExtra("bundle", new PPArguBundle().putString("title", title).putString("address", url).getBundle());
        context.startActivity(intent);
    }
}
