package com.welmerex.gaea.client.html.activity;

/**
 * Button listener with an empty body. A click does nothing beyond the dialog's own default
 * handling.
 */
final class RegisterDialogDismissListener implements android.content.DialogInterface.OnClickListener {
    /** 
     * the enclosing RegisterActivity 
     */
final RegisterActivity activity;
    
    /** 
     * Constructor
     * @param ra the enclosing RegisterActivity 
     */
    RegisterDialogDismissListener(RegisterActivity ra){
        activity = ra;
    }

    /**
     * @param dialog The dialog that was clicked.
     * @param which The button that was clicked (e.g.
     *            {@link android.content.DialogInterface#BUTTON1}) or the position
     *            of the item clicked
     */
    @Override
    public void onClick(android.content.DialogInterface dialog,int which) {
    }
}
