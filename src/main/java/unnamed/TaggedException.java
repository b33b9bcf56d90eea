/*
 * An exception carrying a separate tag, which toString appends: detail "x" with tag "T" gives
 * "unnamed.TaggedException: x: ex[T]".
 */
package unnamed;

public final class TaggedException extends Exception {
    private final String tag;

    public TaggedException(String detail, String tag) {
        this(detail, tag, 0);
    }

    private TaggedException(String detail, String tag, int cause) {
        super(detail);
        this.tag = tag;
    }

    public final String getTag() {
        return this.tag;
    }

    public final String toString() {
        return new StringBuffer().append(super.toString()).append(": ex[").append(this.tag).append("]").toString();
    }
}
