package com.welmerex.gaea.client.html.css;

public class StyleRegistry {
}
