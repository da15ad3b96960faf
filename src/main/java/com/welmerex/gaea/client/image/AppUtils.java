package com.welmerex.gaea.client.image;

public final class AppUtils {
}
