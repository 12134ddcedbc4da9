package com.network.manager.networking.model;

/**
 * A reason offered when deleting an ad: its id name (sent to the server), its display text and the
 * user's optional comment.
 */
public class DeleteReason {
	private final String idNameReason;
	private final String reason;
	private String comment = "";

	public DeleteReason(String idNameReason, String reason) {
		this.idNameReason = idNameReason;
		this.reason = reason;
	}

	public String getIdNameReason() {
		return idNameReason;
	}

	public String getReason() {
		return reason;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
