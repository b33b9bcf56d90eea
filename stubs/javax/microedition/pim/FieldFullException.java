/*
 * Stand-in for the device's JSR-75 PIM API (javax.microedition.pim), which no package
 * registry serves. Thrown when a value is added to a field that holds its maximum.
 */
package javax.microedition.pim;

public class FieldFullException extends RuntimeException {

    private final int field;

    public FieldFullException() {
        this(null, -1);
    }

    public FieldFullException(String detailMessage) {
        this(detailMessage, -1);
    }

    public FieldFullException(String detailMessage, int field) {
        super(detailMessage);
        this.field = field;
    }

    public int getField() {
        return field;
    }
}
