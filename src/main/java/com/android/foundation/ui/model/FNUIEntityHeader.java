package com.android.foundation.ui.model;

/**
 * A section header row of a list; tag holds what the section is about.
 */
public class FNUIEntityHeader extends FNUIEntity {
}
