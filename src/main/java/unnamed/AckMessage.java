/*
 * Collects an acknowledgement as an integer code plus an ordered list of numeric arguments, boxed
 * as Long in a Vector. The code starts at 0 and acknowledge() moves it to 1; nothing here sets it
 * back.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An <code>AckMessage</code> holds an acknowledgement code and its arguments.
 * 
 */
public final class AckMessage {
    
    private int    code;
    private Vector arguments;

    public AckMessage() {
        this.code      = 0;
        this.arguments = new Vector();
    }

    public final void addArgument(long argument) {
        this.arguments.addElement(new Long(argument));
    }

    public final int getCode() {
        return (this.code);
    }

    public final Enumeration getArguments() {
        return (this.arguments.elements());
    }

    public final void acknowledge() {
        this.code = 1;
    }

    /** Returns a textual desciption of this <code>AckMessage</code> object. */
    public final String toString() {
        StringBuffer  buffer = new StringBuffer("ACK: ");

        buffer.append("code="); buffer.append(this.code);
        buffer.append(", ");

        int size;
        // Example: code 1 with arguments 5 and 7 prints "ACK: code=1, 5 7"; with no arguments the
        // text ends after the comma and space.
        if ((size = this.arguments.size()) > 0) {
            buffer.append(this.arguments.elementAt(0));
        }
        for (int i = 1; i < size; i++) {
            buffer.append(" ");
            buffer.append(this.arguments.elementAt(i));
        }
        return (buffer.toString());
    }
}
