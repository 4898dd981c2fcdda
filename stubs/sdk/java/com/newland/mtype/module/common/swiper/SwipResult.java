/*
 * Stand-in for the Newland SDK's swipe result (base type of the ME11 result).
 */
package com.newland.mtype.module.common.swiper;

public class SwipResult {
}
