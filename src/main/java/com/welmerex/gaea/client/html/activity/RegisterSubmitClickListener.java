package com.welmerex.gaea.client.html.activity;

final class RegisterSubmitClickListener implements android.view.View.OnClickListener {
    /** 
     * the enclosing RegisterActivity 
     */
    final RegisterActivity activity;
    
    /** 
     * Constructor
     * @param ra the enclosing RegisterActivity 
     */
    RegisterSubmitClickListener(RegisterActivity ra) {
        activity = ra;
    }
    
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(android.view.View v) {
        // Registration finishes with true only when validate passes. On failure nothing happens
        // here.
        if(activity.validate()){
            activity.finishRegister(true);
        }
    }
}
