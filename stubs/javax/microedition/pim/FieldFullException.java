/*
 * Stand-in for the device's JSR-75 PIM API (javax.microedition.pim), which no package
 * registry serves. Thrown when a value is added to a field that holds its maximum.
 */
package javax.microedition.pim;

public class FieldFullException extends RuntimeException {

    public FieldFullException() {
        super();
    }

    public FieldFullException(String detailMessage) {
        super(detailMessage);
    }
}
