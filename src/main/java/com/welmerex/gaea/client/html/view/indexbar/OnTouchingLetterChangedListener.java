package com.welmerex.gaea.client.html.view.indexbar;

/**
 * Told by the side bar when the touch moves onto another letter.
 */
public interface OnTouchingLetterChangedListener {

	void onTouchingLetterChanged(String s);
}
