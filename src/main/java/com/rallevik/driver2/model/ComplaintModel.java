/*
 * Pairs a complaint id string with a Bitmap image; the setters store the references given and the
 * getters return them, with null until set.
 */
package com.rallevik.driver2.model;

import android.graphics.Bitmap;

public class ComplaintModel {
	
	private String complaintId;
	
	private Bitmap msgImage;

	public String getComplaintId() {
		return complaintId;
	}

	public void setComplaintId(String complaintId) {
		this.complaintId = complaintId;
	}

	public Bitmap getMsgImage() {
		return msgImage;
	}

	public void setMsgImage(Bitmap msgImage) {
		this.msgImage = msgImage;
	}

}
