/*
 * Stand-in for the Newland SDK's reader module types: which module read the card.
 */
package com.newland.mtype;

public enum ModuleType {
	COMMON_SWIPER, COMMON_ICCARD
}
