package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Collects record ids for writeContactAck, keeping insertion order. The code is 0 until acknowledge
 * sets it to 1, and toString yields, for example, "ACK: code=1, 5 7".
 */
public final class ContactAck
{
    private Vector recordIds;

    private int code;

    public ContactAck()
    {
        this.recordIds = new Vector();
        this.code = 0;
    }

    public final void addRecordId(long id)
    {
        this.recordIds.addElement(new Long(id));
    }

    public final int getCode()
    {
        return code;
    }

    public final Enumeration getRecordIds()
    {
        return recordIds.elements();
    }

    public final void acknowledge()
    {
        this.code = 1;
    }

    public final String toString()
    {
        StringBuffer buf = new StringBuffer("ACK: code=");
        buf.append(code);
        buf.append(", ");
        int size = recordIds.size();
        if (size > 0)
        {
            buf.append(recordIds.elementAt(0));
        }
        for (int i=1; i < size; i++)
        {
            buf.append(" ");
            buf.append(recordIds.elementAt(i));
        }
        return buf.toString();

    }
}
