package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One help topic: a help-menu row, a row of the help topic list, or the solution of an FAQ.
 */
public class EORegistrationHelp extends ERSObject {

	public String title;
	/**
	 * The file or video the topic opens.
	 */
	public String url;
	/**
	 * Class name of the FNFragment a help-menu row opens.
	 */
	public String compName;
	/**
	 * Drawable name of the row's icon.
	 */
	public String iconName;
	/**
	 * Key of the ERSRegistrationEnum constant a help topic opens.
	 */
	public String menuID;
	public List<String> steps = new ArrayList<>();

	public EORegistrationHelp() {
	}

	public EORegistrationHelp(String title, String compName, String iconName) {
		this.title = title;
		this.compName = compName;
		this.iconName = iconName;
	}
}
