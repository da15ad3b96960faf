package com.welmerex.gaea.client.image;

/**
 * APN names the carriers use; SchemeMatcher trims an APN or type entry back to the name it starts
 * with.
 */
public final class SchemePrefixes {

	public static final String first = "cmnet";

	public static final String firstVariant = "cmwap";

	public static final String second = "uninet";

	public static final String secondVariant = "uniwap";

	public static final String third = "3gnet";

	public static final String thirdVariant = "3gwap";
}
