package com.ebay.flookcore.core.app;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.CoreConfigFlook;
import com.ebay.flookcore.app.config.ClassifiedsConfig;
import com.facebook.Settings;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;

import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * The application named in the manifest: sets the app configuration and registers the server
 * configuration that AppHelper.getServer() selects, before AppHelper.onCreate runs; points the
 * Facebook SDK at the facebook_domain setting.
 */
public class ClassifiedsApplication extends BaseApplication {

    @Override
    public void onCreate() {
        CoreConfigFlook.setInstance(new ClassifiedsConfig());
        NetworkConfig.getInstance().getAvailableServerConfigurations()
                .put(AppHelper.DEFAULT_CONFIG_NAME, createServerConfiguration());
        Settings.setFacebookDomain(getString(R.string.facebook_domain));
        super.onCreate();
    }

    /**
     * The server address is the api_host/api_port setting. Secure calls, the QuickBlox data paths
     * and the hosts the code names (through the proxy) all go to that one server.
     */
    private ClassifiedsApiConstants createServerConfiguration() {
        String host = getString(R.string.api_host);
        int port = getResources().getInteger(R.integer.api_port);
        ClassifiedsApiConstants server = new ClassifiedsApiConstants();
        server.apiHost = host;
        server.apiPort = port;
        server.apiSecureProtocol = server.apiProtocol;
        server.apiSecurePort = port;
        server.quickBloxHost = host + ":" + port;
        server.quickbloxChatEndpoint = host;
        server.gcmSender = getString(R.string.gcm_sender);
        server.useProxy = true;
        server.proxyHost = host;
        server.proxyPort = port;
        // The encrypted credentials file is not part of the project: the app sends an empty API
        // credential, which the stand-in server accepts like any other.
        server.apiCredentials.add(new UsernamePasswordCredentials("", ""));
        return server;
    }
}
