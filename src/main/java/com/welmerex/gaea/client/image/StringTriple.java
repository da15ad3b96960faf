/*
 * Plain holder of three package-visible strings with no behavior.
 */
package com.welmerex.gaea.client.image;

public class StringTriple
{
    String label;

    String key;

    String extra;
}
