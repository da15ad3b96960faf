/*
 * Holds a label and an index; copying from null leaves null and 0.
 */
package com.welmerex.gaea.client.html.view;

public class ViewSnapshot {
    public String label;
    public int index;

    public ViewSnapshot() {
    }

    public ViewSnapshot(ViewSnapshot vs) {
        if (vs != null) {
            this.index = vs.index;
            this.label = vs.label;
        }
    }
}
