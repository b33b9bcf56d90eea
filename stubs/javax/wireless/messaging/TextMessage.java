/*
 * Stand-in for the JSR-120 Wireless Messaging API (javax.wireless.messaging),
 * which no package registry serves. Only the members the MIDlet calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    String getPayloadText();
}
