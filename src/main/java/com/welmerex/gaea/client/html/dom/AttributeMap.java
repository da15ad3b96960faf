package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.image.ValueParser;

import java.util.HashMap;

/**
 * An element's attributes keyed by attribute id (an Integer). The parser stores strings; code may
 * also store Booleans or Integers, which the getters read as their text.
 */
public class AttributeMap extends HashMap
{
	public AttributeMap()
	{
		super();
	}

	/**
	 * The value the parser stores for an attribute: the text as written, with each line break and
	 * tab turned into a space as XML attribute-value normalisation does ("\r\n" counts as one
	 * break). A null value gives "".
	 */
	public static Object parseValue(int attributeId, String value)
	{
		if (value == null)
		{
			return "";
		}
		if (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0 || value.indexOf('\t') >= 0)
		{
			value = value.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ').replace('\t', ' ');
		}
		return value;
	}

	/**
	 * The value's text, or defaultValue when the attribute is not set.
	 */
	public String getString(int attributeId, String defaultValue)
	{
		Object value = get(Integer.valueOf(attributeId));
		if (value == null)
		{
			return defaultValue;
		}
		return value instanceof String ? (String) value : String.valueOf(value);
	}

	/**
	 * "true" and "false" in any case; anything else, or no value, gives defaultValue.
	 */
	public boolean getBoolean(int attributeId, boolean defaultValue)
	{
		Object value = get(Integer.valueOf(attributeId));
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		if (value != null)
		{
			String text = String.valueOf(value).trim();
			if (text.equalsIgnoreCase("true"))
			{
				return true;
			}
			if (text.equalsIgnoreCase("false"))
			{
				return false;
			}
		}
		return defaultValue;
	}

	/**
	 * The value as a whole number, or defaultValue when it is not set or not a number.
	 */
	public int getInt(int attributeId, int defaultValue)
	{
		Object value = get(Integer.valueOf(attributeId));
		if (value instanceof Integer)
		{
			return ((Integer) value).intValue();
		}
		if (value != null)
		{
			try
			{
				return Integer.parseInt(String.valueOf(value).trim());
			}
			catch (NumberFormatException e)
			{
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * The value read as a colour ("#rrggbb", "rgb(r,g,b)", a colour name, ...), or defaultValue.
	 * allowTransparent lets "transparent" give 0.
	 */
	public int getInt(int attributeId, int defaultValue, boolean allowTransparent)
	{
		Object value = get(Integer.valueOf(attributeId));
		if (value instanceof Integer)
		{
			return ((Integer) value).intValue();
		}
		return ValueParser.parseColor(value == null ? null : String.valueOf(value), defaultValue,
				allowTransparent);
	}
}
