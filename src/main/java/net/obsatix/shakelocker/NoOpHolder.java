/*
 * Declares an empty final class with no fields or methods.
 */
package net.obsatix.shakelocker;

public final class NoOpHolder {
}
