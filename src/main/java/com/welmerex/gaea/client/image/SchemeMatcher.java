/*
 * Maps an address to the known prefix it starts with, compared in lower case, returning that
 * prefix or an empty string when none matches.
 */
package com.welmerex.gaea.client.image;

/**
 * 根据前缀给地址加上对应的协议标记
 */
public final class SchemeMatcher {

	/**
	 * 根据传进来的key值来返回标记，无匹配时返回空串
	 */
	public static String normalizeScheme(String key) {

		if (key == null || "".equals(key)) {
			return "";
		}
		key = key.toLowerCase();
		String scheme = "";
		// Each variant is tested before its base form, so when both match the variant is returned;
		// the first match ends the chain.
		if (key.startsWith(SchemePrefixes.firstVariant)) {
			scheme = SchemePrefixes.firstVariant;
		} else if (key.startsWith(SchemePrefixes.first)) {
			scheme = SchemePrefixes.first;
		} else if (key.startsWith(SchemePrefixes.secondVariant)) {
			scheme = SchemePrefixes.secondVariant;
		} else if (key.startsWith(SchemePrefixes.second)) {
			scheme = SchemePrefixes.second;
		} else if (key.startsWith(SchemePrefixes.thirdVariant)) {
			scheme = SchemePrefixes.thirdVariant;
		} else if (key.startsWith(SchemePrefixes.third)) {
			scheme = SchemePrefixes.third;
		} else if (key.startsWith("default")) {
			scheme = "default";
		}
		return scheme;
	}
}
