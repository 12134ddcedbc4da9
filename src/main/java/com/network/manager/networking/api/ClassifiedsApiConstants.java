package com.network.manager.networking.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Settings of one API server (host, ports, protocols, authentication). The app registers one
 * object per server in NetworkConfig.getAvailableServerConfigurations() and installs the chosen
 * one with setInstance.
 */
public class ClassifiedsApiConstants {

	public enum HttpAuthMethod {Basic, Digest}
	public enum UserAuthenticationMethod {UserId, Email}
	public enum HashedAuthMethod {None, SHA1Base64, MD5Base64, MD5Hex, AES}

	private static ClassifiedsApiConstants instance = new ClassifiedsApiConstants();

	public String apiVersion;
	public String apiHost;
	public String apiPath = "";
	public String apiProtocol = "http";
	public String apiSecureProtocol = "https";
	public int apiPort = 80;
	public int apiSecurePort = 443;
	public String apiRealm;
	public HttpAuthMethod httpAuthMethod = HttpAuthMethod.Basic;
	public boolean supportsUserAuthenticationAPI;
	public UserAuthenticationMethod userAuthenticationMethod;
	public HashedAuthMethod hashedAuthMethod = HashedAuthMethod.None;
	public String aesKey;
	public boolean supportsReturnDataLimiting;
	public boolean reuseApiCredentials;
	public int connectTimeout = 30;
	public int socketTimeout = 30;

	public boolean useProxy;
	public String proxyHost;
	public int proxyPort;

	public String quickBloxHost;
	public String quickbloxChatEndpoint;
	public String quickBloxAppId;
	public String quickBloxAuthKey;
	public String quickBloxAuthSecret;
	public String s3Buquet;
	public String gcmSender;

	/** API credentials of this server, tried in order by NetworkConfig.getNewApiCredentials. */
	public final List<UsernamePasswordCredentials> apiCredentials = new ArrayList<UsernamePasswordCredentials>();

	public static ClassifiedsApiConstants getInstance() {
		return instance;
	}

	public static void setInstance(ClassifiedsApiConstants constants) {
		instance = constants;
	}

	/**
	 * The encrypted credentials file is not part of the project: nothing is read or decoded here,
	 * apiCredentials keeps what the configuration put into it.
	 */
	public void readCryptoFile(Context context) {
	}

	/** Headers a site needs beyond the common ones; a site's configuration overrides this. */
	public void addSiteSpecficHTTPHeaders(HttpRequestBase request) {
	}
}
