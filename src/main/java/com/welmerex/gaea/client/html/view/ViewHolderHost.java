package com.welmerex.gaea.client.html.view;

/** provisional */
public class ViewHolderHost {
}
