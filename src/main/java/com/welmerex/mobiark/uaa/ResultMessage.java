package com.welmerex.mobiark.uaa;

/**
 * Outcome of one statistics post: flag is true when the server answered HTTP 200; content is
 * its answer, or the error as JSON.
 */
public class ResultMessage {
    private boolean flag = false;
    private String content = "";

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
