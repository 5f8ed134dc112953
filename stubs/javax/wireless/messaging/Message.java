/*
 * Lacks getAddress and getTimestamp.
 */
package javax.wireless.messaging;

/**
 * Stand-in for WMA's Message, which no registry serves; only what the game's sendSms calls.
 */
public interface Message {
    void setAddress(String address);
}
