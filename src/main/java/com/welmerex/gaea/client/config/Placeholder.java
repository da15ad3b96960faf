/*
 * Declares an empty public class with no fields or methods.
 */
package com.welmerex.gaea.client.config;

public class Placeholder
{
}
