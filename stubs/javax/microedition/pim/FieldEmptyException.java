/*
 * Stand-in for the device's JSR-75 PIM API (javax.microedition.pim), which no package
 * registry serves. Only the members the MIDlet calls (it only catches this one).
 */
package javax.microedition.pim;

public class FieldEmptyException extends RuntimeException {

    public FieldEmptyException() {
        super();
    }

    public FieldEmptyException(String detailMessage) {
        super(detailMessage);
    }
}
