/*
 * Models a file record holding an id, a status, a length string and an array of conversions, each
 * with a type, a status and URLs; no code in the class assigns any field.
 */
package com.network.manager.networking.model;

public class FileMobileInfo extends FileMobileResponse {

	/**
	 * Non-static inner class, so each Conversion instance belongs to an enclosing FileMobileInfo.
	 */
	public class Conversion {

		public Integer getType() {
			return type;
		}

		public Integer getStatus() {
			return status;
		}

		public String[] getUrl() {
			return url;
		}

		private Integer  type;
		private Integer  status;
		private String[]  url;
	}

	private Integer id;
	private Integer status;
	private String  length;
	private String  publicUrl;

    // The public URL is only exposed once the file has status 3
    private String getPublicUrl() {
        if (status == 3)
            return publicUrl;
        return null;
    }
	private Conversion[] conversions;

	public void setLength(String length) {
	}

	public Conversion[] getConversions() {
		return this.conversions;
	}

	public Integer getStatus() {
		return status;
	}

	public String getLength() {
		return length;
	}

	public Integer getId() {
		return id;
	}
}
