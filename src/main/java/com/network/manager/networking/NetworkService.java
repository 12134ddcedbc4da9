/*
 * Holds a NetworkManager on a service that clients bind to. onBind returns a binder whose
 * getNetworkService gives back this service, through which the manager is set and read.
 * START_STICKY asks the system to recreate the service if it was started and then killed. The
 * recreated instance starts with a null manager, which must be set again.
 */
package com.network.manager.networking;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service holding the NetworkManager
 *
 */
public class NetworkService extends Service {
    private NetworkManager mNetworkManager;

    /**
     * Creates a new binder for each bind, each wrapping this same service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new NetworkServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Our Binder.
     * 
     */
    public class NetworkServiceBinder extends Binder {
        private NetworkService mNetworkService;

        public NetworkServiceBinder(NetworkService networkService) {
            mNetworkService = networkService;
        }

        public NetworkService getNetworkService() {
            return mNetworkService;
        }
    }

    public void setNetworkManager(NetworkManager networkManager) {
        mNetworkManager = networkManager;
    }

    public NetworkManager getNetworkManager() {
        return mNetworkManager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
