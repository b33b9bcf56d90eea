/*
 * A mutable holder of a batch's items, count, retries and pending list.
 */
package unnamed;

import java.util.Vector;

public final class SyncBatch {
    public Vector items;
    public int    count;
    public int    retries;

    protected SyncBatch(TextArea list) {
        this.pending = new Vector();
    }

    public Vector pending;
}
