/*
 * Creates a user profile, reusing WriteProfileRequest for the profile fields and appending
 * users/<idUser>/profile to the url that the superclass leaves.
 */
package com.network.manager.networking.request;

public class CreateProfileRequest extends WriteProfileRequest {

	public CreateProfileRequest(String displayName, String nickName, String email, double longitude, double latitude, String description, String userPhoto, String idUser, String sendMarketingEmail) {

		super(displayName, nickName, email, longitude, latitude, description, userPhoto, idUser, sendMarketingEmail);
		url += "users/" + idUser + "/profile";
	}
}
