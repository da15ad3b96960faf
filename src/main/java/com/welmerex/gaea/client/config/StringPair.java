/*
 * Mutable string key and value; the empty constructor gives empty strings, while the other stores
 * whatever it is passed, including null.
 */
package com.welmerex.gaea.client.config;

public class StringPair
{
    public String key;
    
    public String value;
    
    public StringPair()
    {
        key = "";
        value = "";
    }
    
    public StringPair(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
}
