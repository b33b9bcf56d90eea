package unnamed;

/**
 * Checked exception carrying a message plus a detail string and an integer code; toString appends
 * the detail, e.g. "...: ex[name]".
 */
public final class ContextualException extends Exception {
    
    private final String detail;
    private int  code;

    public ContextualException(String message, String name, int exIds) {
        super(message);
        this.detail = name;
        this.code = exIds;
    }

    public final String getDetail() {
        return detail;
    }

    public final String toString() {
        return super.toString() + ": ex[" + detail +"]";
    }

    public final int getCode() {
        return code;
    }
}
