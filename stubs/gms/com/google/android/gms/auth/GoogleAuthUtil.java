/*
 * Stand-in for Google Play services, which this build cannot have: only the members that the SDK
 * calls. Accounts are Android's AccountManager accounts of type "com.google"; see
 * AccountChooserActivity.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.AccountChooserActivity;

import java.io.IOException;

public class GoogleAuthUtil {

    /**
     * The account's token for scope, as AccountManager holds it.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException {
        Account account = AccountChooserActivity.findAccount(context, accountName);
        String token = account == null ? null : AccountManager.get(context).peekAuthToken(account, scope);
        if (token == null) {
            throw new IOException("no token for " + accountName);
        }
        return token;
    }
}
