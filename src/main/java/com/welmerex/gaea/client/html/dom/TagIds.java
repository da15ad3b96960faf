package com.welmerex.gaea.client.html.dom;

public class TagIds
{
}
