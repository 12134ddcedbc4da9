package com.network.manager.networking.request;

/**
 * Rewrites the profile of user idUser with a PUT of the same user-profile body that
 * CreateProfileRequest POSTs.
 */
public class EditProfileRequest extends WriteProfileRequest {

	public EditProfileRequest(String displayName, String nickName, String email, double longitude, double latitude, String description, String userPhoto, String idUser) {
		super(displayName, nickName, email, longitude, latitude, description, userPhoto, idUser, null);
		httpMethod = "PUT";
		url += "users/" + idUser + "/profile";
	}
}
