/*
 * Holds one attribute's name and raw string value as read by the parser.
 */
package com.welmerex.gaea.client.html.parser;

public class Attribute
{
	public String name;
	public String value;

	public Attribute(String p_Name, String p_Value)
	{
		this.name = p_Name;
		this.value = p_Value;
	}
}
