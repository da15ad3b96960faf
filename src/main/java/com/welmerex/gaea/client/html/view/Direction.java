/*
 * Four screen directions: up, right, down and left.
 */
package com.welmerex.gaea.client.html.view;

public enum Direction{
	up, right, down, left
}
