package com.welmerex.gaea.client.html.activity.photoupload;

/** 选择变化监听回调 */
public interface SelectionListener {
    /** 选择变化时回调
     * @param selectCount 当前选择数量 
     */
    public void onSelectionChanged(int selectCount);
    
}
