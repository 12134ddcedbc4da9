/*
 * Holds an app version, OS and locale fixed at construction, plus a message that can be set later;
 * toString joins all four and prints null for any that are unset.
 */
package com.network.manager.networking.model;

public class App {
	
	private String version;
	private String os;
	private String locale;
	private String message;

	public App(){
		super();
	}
	
	public App(String version, String os, String locale){
		super();
		this.version = version;
		this.os = os;
		this.locale = locale;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	public String getVersion() {
		return version;
	}

	public String getOS() {
		return os;
	}

	public String getLocale() {
		return locale;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "App version='" + version + '\'' +
				" os='" + os + '\'' +
				" locale='" + locale + '\'' +
				" message='" + message + '\'';
	}
}
