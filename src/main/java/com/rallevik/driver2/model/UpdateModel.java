/*
 * Holds the update check's answer as three strings. isupdate is text, not a boolean, so callers
 * compare it as a string, for example against "1".
 */
package com.rallevik.driver2.model;

/**
 * Answer of the update check: isupdate "1" forces an update from androidurl.
 */
public class UpdateModel {

	private String isupdate;
	private String androidurl;
	private String appstoreurl;

	public String getIsupdate() {
		return isupdate;
	}

	public void setIsupdate(String isupdate) {
		this.isupdate = isupdate;
	}

	public String getAndroidurl() {
		return androidurl;
	}

	public void setAndroidurl(String androidurl) {
		this.androidurl = androidurl;
	}

	public void setAppstoreurl(String appstoreurl) {
		this.appstoreurl = appstoreurl;
	}

}
