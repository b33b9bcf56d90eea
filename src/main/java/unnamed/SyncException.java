/*
 * Checked exception carrying a message plus a separate detail string; toString appends the detail,
 * so message failed with detail x prints as unnamed.SyncException: failed: ex[x].
 */
package unnamed;

public final class SyncException extends Exception
{

    public SyncException(String s, String s1)
    {
        this(s, s1, 0);
    }

    private SyncException(String s, String s1, int i)
    {
        super(s);
        detail = s1;
    }

    public final String getDetail()
    {
        return detail;
    }

    public final String toString()
    {
        return (new StringBuffer(String.valueOf(super.toString()))).append(": ex[").append(detail).append("]").toString();
    }

    private final String detail;
}
