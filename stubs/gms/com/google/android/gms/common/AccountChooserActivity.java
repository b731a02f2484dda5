/*
 * Stand-in for Google Play services, which this build cannot have: only the members that the SDK
 * calls. Accounts are Android's AccountManager accounts of type "com.google"; see
 * AccountChooserActivity.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.auth.api.credentials.Credential;

import java.util.ArrayList;
import java.util.List;

/**
 * The resolution screen. It lists the Google accounts, and choosing one grants this app access to
 * it; with EXTRA_CREDENTIALS it lists those saved credentials and returns the chosen one under
 * Credential.EXTRA_KEY. Back returns RESULT_CANCELED.
 */
public class AccountChooserActivity extends Activity {
    public static final String EXTRA_CREDENTIALS = "credentials";
    private static final String ACCOUNT_TYPE = "com.google";
    private static final String PREFERENCES = "gms_stand_in";
    private static final String KEY_GRANTED_ACCOUNT = "grantedAccount";

    private final List<String> names = new ArrayList<String>();
    private ArrayList<Credential> credentials;

    /**
     * The account that this app has access to, or null.
     */
    public static String getGrantedAccount(Context context) {
        return context.getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(KEY_GRANTED_ACCOUNT, null);
    }

    public static void setGrantedAccount(Context context, String accountName) {
        context.getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(KEY_GRANTED_ACCOUNT, accountName).apply();
    }

    public static Account findAccount(Context context, String accountName) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return account;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        credentials = getIntent().getParcelableArrayListExtra(EXTRA_CREDENTIALS);
        if (credentials != null) {
            for (Credential credential : credentials) {
                names.add(credential.getId());
            }
        } else {
            for (Account account : AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE)) {
                names.add(account.name);
            }
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                if (credentials != null) {
                    data.putExtra(Credential.EXTRA_KEY, credentials.get(position));
                } else {
                    setGrantedAccount(AccountChooserActivity.this, names.get(position));
                    data.putExtra(AccountManager.KEY_ACCOUNT_NAME, names.get(position));
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(list);
    }
}
