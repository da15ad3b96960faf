package com.welmerex.gaea.client.html;

public class AlertDialogView {
}
