package com.android.foundation.ui.model;

/**
 * A section header row of a sectioned list: its title names the section.
 */
public class FNUIEntityHeader extends FNUIEntity {

	public FNUIEntityHeader() {
	}

	public FNUIEntityHeader(String title) {
		setTitle(title);
	}

	/**
	 * A header matches no search text; its section shows only unfiltered.
	 */
	@Override
	public String toString() {
		return "";
	}

	/** The header heads the whole list rather than one section. */
	public boolean hasSuperHeader;

	public void setHasSuperHeader(boolean hasSuperHeader) {
		this.hasSuperHeader = hasSuperHeader;
	}
}
