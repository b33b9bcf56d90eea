/*
 * Stand-in for the device's JSR-75 PIM API (javax.microedition.pim), which no package
 * registry serves. Only the members the MIDlet calls (it only catches this one).
 */
package javax.microedition.pim;

public class FieldEmptyException extends RuntimeException {

    private final int field;

    public FieldEmptyException() {
        this(null, -1);
    }

    public FieldEmptyException(String detailMessage) {
        this(detailMessage, -1);
    }

    public FieldEmptyException(String detailMessage, int field) {
        super(detailMessage);
        this.field = field;
    }

    public int getField() {
        return field;
    }
}
