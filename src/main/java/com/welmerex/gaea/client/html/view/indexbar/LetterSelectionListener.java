/*
 * Scrolls the list to the first row whose group key equals the touched side-bar letter; empty
 * letters and letters with no rows are ignored.
 */
package com.welmerex.gaea.client.html.view.indexbar;

final class LetterSelectionListener implements OnTouchingLetterChangedListener{
	final SortlistviewRelayout relayout;
	LetterSelectionListener(SortlistviewRelayout relayout){
		this.relayout = relayout;
	}
	
	@Override
	public void onTouchingLetterChanged(String s) {
		if(s.length() > 0){
		      int position = relayout.adapter.positionOf(s);
		      if (position != -1) {
		    	  relayout.listView.setSelection(position);
		      }
		 }

	}

}
