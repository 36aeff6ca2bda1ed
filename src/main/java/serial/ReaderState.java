/*
 * SerialReader reads only while RUNNING; finish waits for STOPPED.
 */
package serial;

public enum ReaderState {
    RUNNING,
    STOPPING,
    STOPPED
}
