/*
 * Stand-in for Google Play services, which this build cannot have: only the members that the SDK
 * calls. Accounts are Android's AccountManager accounts of type "com.google"; see
 * AccountChooserActivity.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.AccountChooserActivity;
import com.google.android.gms.common.ConnectionResult;

/**
 * connect() reports on the main looper: onConnected when this app has access to a Google account,
 * else onConnectionFailed with the account chooser as resolution. An auto-managed client connects
 * as it is built and each time its activity starts again, and disconnects when it stops.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener connectionFailedListener;
        private FragmentActivity autoManage;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Only the callbacks passed last are kept, replacing any set before, whereas the Play
         * services builder registers each one added.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        /**
         * This also keeps a single listener, and enableAutoManage overwrites it.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListener = listener;
            return this;
        }

        /**
         * clientId is ignored, and a failure reaches the listener with its resolution untried,
         * while the Play services auto-managed client first tries to resolve it itself.
         */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            autoManage = activity;
            connectionFailedListener = listener;
            return this;
        }

        /**
         * Neither the API nor the scope is recorded, so build() succeeds without addApi, which
         * Play services rejects.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, connectionCallbacks, connectionFailedListener);
            if (autoManage != null) {
                client.lifecycle = client.new AutoManage(autoManage);
                autoManage.getApplication().registerActivityLifecycleCallbacks(client.lifecycle);
                client.connect();
            }
            return client;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private ConnectionCallbacks connectionCallbacks;
    private AutoManage lifecycle;
    private final OnConnectionFailedListener connectionFailedListener;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        this.context = context;
        this.connectionCallbacks = callbacks;
        this.connectionFailedListener = listener;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                if (AccountChooserActivity.getGrantedAccount(context) != null) {
                    connected = true;
                    if (connectionCallbacks != null) {
                        connectionCallbacks.onConnected(null);
                    }
                } else if (connectionFailedListener != null) {
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            new Intent(context, AccountChooserActivity.class)));
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        if (connectionCallbacks == callbacks) {
            connectionCallbacks = null;
        }
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (lifecycle != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
            lifecycle = null;
        }
        disconnect();
    }

    private class AutoManage implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;

        AutoManage(Activity activity) {
            this.activity = activity;
        }

        public void onActivityStarted(Activity started) {
            if (started == activity) {
                connect();
            }
        }

        public void onActivityStopped(Activity stopped) {
            if (stopped == activity) {
                disconnect();
            }
        }

        public void onActivityCreated(Activity a, Bundle savedInstanceState) {}

        public void onActivityResumed(Activity a) {}

        public void onActivityPaused(Activity a) {}

        public void onActivitySaveInstanceState(Activity a, Bundle outState) {}

        public void onActivityDestroyed(Activity a) {}
    }
}
