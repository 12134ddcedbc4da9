package com.network.manager.networking.model;

/**
 * The profile the server stored after a create or edit; the app reads back its email.
 */
public class Profile {
	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
