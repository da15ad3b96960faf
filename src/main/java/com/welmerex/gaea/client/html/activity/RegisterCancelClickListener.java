package com.welmerex.gaea.client.html.activity;

final class RegisterCancelClickListener implements android.view.View.OnClickListener {
    /** 
     * the enclosing RegisterActivity 
     */
    final RegisterActivity activity;
    
    /** 
     * Constructor
     * @param ra the enclosing RegisterActivity 
     */
    RegisterCancelClickListener(RegisterActivity ra) {
        activity = ra;
    }
    
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(android.view.View v) {
        // Ends registration with false and does not validate the input first.
        activity.finishRegister(false);
    }
}
