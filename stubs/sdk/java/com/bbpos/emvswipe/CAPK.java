/*
 * Stand-in for the BBPOS EMV Swipe SDK's CA public key record, which can't be had: the app only
 * names the type (DefaultEmvSwipeControllerListener), so it has no members.
 */
package com.bbpos.emvswipe;

public class CAPK {
}
