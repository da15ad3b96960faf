package com.welmerex.gaea.client.html.view;

public class PopupView {
}
