/*
 * Keeps the canvas and, on recordAttachCount, stores its current window attach count. GaeaCanvas
 * records it just before posting a tap's TouchTask.
 */
package com.welmerex.gaea.client.view.canvas;

class WindowAttachTracker
{
    private int attachCount;
    final GaeaCanvas canvas;

    WindowAttachTracker(GaeaCanvas gaeaCanvas)
    {
        canvas = gaeaCanvas;
    }

    public void recordAttachCount()
    {
        attachCount = canvas.getWindowAttachCount();
    }

}
