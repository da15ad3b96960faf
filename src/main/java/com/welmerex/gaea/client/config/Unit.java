/*
 * Integer codes for measurement units; AppConfig defaults to UNIT_DP and writes "px" only for
 * UNIT_PX. The fields are static but not final, so they can be reassigned.
 */
package com.welmerex.gaea.client.config;

public class Unit
{
    public static int UNIT_NONE = 0;
    
    public static int UNIT_DP = 1;

    public static int UNIT_PX = 2;
}
