/*
 * Lacks getPayloadText.
 */
package javax.wireless.messaging;

/**
 * Stand-in for WMA's TextMessage; only what the game's sendSms calls.
 */
public interface TextMessage extends Message {
    void setPayloadText(String data);
}
