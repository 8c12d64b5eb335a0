package com.ralrotix.foundation.bean;

import com.android.foundation.filepicker.model.MediaFile;
import com.ralrotix.foundation.ERSObject;
import com.ralrotix.foundation.entity.EOAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact-us or feedback submission.
 */
public class BNEFeedback extends ERSObject {

	public String firstName;
	public String lastName;
	public String emailID;
	public String phoneNumber;
	public String isdCode;
	public String appName;
	public String description;
	public String category;
	public String feedback;
	public String feedbackType;
	/**
	 * 1 for a user login, 2 otherwise.
	 */
	public int usrType;

	/**
	 * Clears the fields the form fills when sending, so a new submission carries nothing of the
	 * last one; the type, rating and attachments picked on the form beforehand stay.
	 */
	public void init() {
		firstName = null;
		lastName = null;
		emailID = null;
		phoneNumber = null;
		isdCode = null;
		appName = null;
		description = null;
		category = null;
		feedback = null;
		usrType = 0;
	}

	/**
	 * The smiley rating, 1 (terrible) to 5 (excellent).
	 */
	public int rating;
	public ArrayList<EOAttachment> attachments = new ArrayList<>();

	/**
	 * Sets the attachments to the given files, with their encoded content.
	 */
	public void addAttachments(List<MediaFile> files) {
		attachments = new ArrayList<>();
		for (MediaFile file : files) {
			EOAttachment attachment = new EOAttachment();
			attachment.fileName = file.getFilePath().getName();
			attachment.fileType = file.getMimeType();
			attachment.fileSize = file.getActualSize();
			attachment.data = file.getEncodedString();
			attachments.add(attachment);
		}
	}
}
