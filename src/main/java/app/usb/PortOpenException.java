/*
 * Marker exception with no state; SerialConnectTask catches it apart from other failures.
 */
package app.usb;

public final class PortOpenException extends Exception {
}
