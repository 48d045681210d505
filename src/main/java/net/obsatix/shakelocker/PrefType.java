/*
 * Selects which typed editor call PrefsHelper.put uses to store a value.
 */
package net.obsatix.shakelocker;

public enum PrefType {
	String,
	Integer,
	Boolean
}
