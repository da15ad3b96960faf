package com.welmerex.gaea.client.html.view;

/**
 * Which buttons a dialog shows: both (ASK), only the left one (ONLYOK), only the right one
 * (ONLYCANCEL) or none (NULL).
 */
public enum DialogButtonType {
	DIALOGBUTTONTYPE_ASK, DIALOGBUTTONTYPE_ONLYOK, DIALOGBUTTONTYPE_ONLYCANCEL, DIALOGBUTTONTYPE_NULL
}
