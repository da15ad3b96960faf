/* Plain stand-in for the Sangfor VPN SDK's SFException; not the SDK. */
package com.sangfor.vpn;

/** A VPN setup failure. */
public class SFException extends Exception {
}
