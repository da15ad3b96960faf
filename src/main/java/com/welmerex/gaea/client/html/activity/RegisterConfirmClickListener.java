package com.welmerex.gaea.client.html.activity;

final class RegisterConfirmClickListener implements android.view.View.OnClickListener {
    /** 
     * the enclosing RegisterActivity 
     */
    final RegisterActivity activity;
    
    /** 
     * Constructor
     * @param ra the enclosing RegisterActivity 
     */
    RegisterConfirmClickListener(RegisterActivity ra) {
        activity = ra;
    }
    
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(android.view.View v) {
        // Same as the submit listener: registration finishes with true only after validate passes.
        if(activity.validate()){
            activity.finishRegister(true);
        }
    }
}
