package com.network.manager.networking.model;

/**
 * The account created by a sign-up: its user id and email.
 */
public class UserSignUp {
	private String userId;
	private String email;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
