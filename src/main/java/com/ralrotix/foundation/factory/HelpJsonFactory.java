package com.ralrotix.foundation.factory;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.entity.EORegistrationHelp;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUtil;

import java.util.ArrayList;

/**
 * The help centre's menu, and where its JSON files lie under the help folder
 * (R.string.help_img_url) of the image server.
 */
public class HelpJsonFactory {

	/**
	 * The help topic list, a JSON array of EORegistrationHelp.
	 */
	public static final String HELP_FILE = "registration_help.json";
	/**
	 * The folder of the FAQ files that the help topics name.
	 */
	public static final String FAQ_FOLDER = "faq";

	private static HelpJsonFactory factory;

	public static synchronized HelpJsonFactory factory() {
		if (factory == null)
			factory = new HelpJsonFactory();
		return factory;
	}

	/**
	 * The help menu rows: the help topics and contact us. Each row opens the fragment its
	 * compName names.
	 */
	public ArrayList<EORegistrationHelp> helpMenuOptionsList() {
		ArrayList<EORegistrationHelp> options = new ArrayList<>();
		options.add(new EORegistrationHelp(FNStringUtil.getStringForID(R.string.help_menu_topics),
				"com.ralrotix.foundation.ui.fragment.RegistrationAndFaqHelpFragment", "ic_help"));
		options.add(new EORegistrationHelp(FNStringUtil.getStringForID(R.string.help_menu_contact_us),
				"com.ralrotix.foundation.ui.fragment.ContactUsFragment", "ic_contact"));
		return options;
	}

	/**
	 * Path of the help topic list under the image server, e.g. "help/registration_help.json".
	 */
	public String helpFileUrl() {
		return FNUtil.combineUrl(FNStringUtil.getStringForID(R.string.help_img_url), HELP_FILE);
	}

	/**
	 * Path of the FAQ folder under the image server, e.g. "help/faq".
	 */
	public String faqDetailUrl() {
		return FNUtil.combineUrl(FNStringUtil.getStringForID(R.string.help_img_url), FAQ_FOLDER);
	}
}
