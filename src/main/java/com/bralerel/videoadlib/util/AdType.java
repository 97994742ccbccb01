/*
 * Five single-letter constants with no fields or methods of their own.
 */
package com.bralerel.videoadlib.util;

public enum AdType {
	P,
	W,
	Z,
	U,
	O
}
