/*
 * Stand-in for the JSR-120 Wireless Messaging API (javax.wireless.messaging),
 * which no package registry serves. Only the members the MIDlet calls.
 */
package javax.wireless.messaging;

import java.util.Date;

public interface Message {

    String getAddress();

    Date getTimestamp();
}
