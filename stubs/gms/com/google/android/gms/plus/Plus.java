/*
 * Stand-in for Google Play services, which this build cannot have: only the members that the SDK
 * calls. Accounts are Android's AccountManager accounts of type "com.google"; see
 * AccountChooserActivity.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.common.AccountChooserActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Accounts AccountApi = new Accounts();
    public static final People PeopleApi = new People();

    public static class Accounts {

        /**
         * Withdraws this app's access to the account and disconnects.
         */
        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            AccountChooserActivity.setGrantedAccount(client.getContext(), null);
            client.disconnect();
            return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
        }

        public String getAccountName(GoogleApiClient client) {
            return AccountChooserActivity.getGrantedAccount(client.getContext());
        }
    }

    public static class People {

        /**
         * The account's person: its id is the account's user data "id".
         */
        public Person getCurrentPerson(GoogleApiClient client) {
            String accountName = AccountChooserActivity.getGrantedAccount(client.getContext());
            Account account = AccountChooserActivity.findAccount(client.getContext(), accountName);
            if (account == null) {
                return null;
            }
            return new Person(AccountManager.get(client.getContext()).getUserData(account, "id"), accountName);
        }
    }
}
