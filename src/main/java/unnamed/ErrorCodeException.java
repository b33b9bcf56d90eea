/*
 * Checked exception that carries an optional integer error code with its message; constructors
 * without a code leave it at -1.
 */
package unnamed;

public class ErrorCodeException extends Exception
{
    private int errorCode = -1;

    public final int getErrorCode()
    {
        return this.errorCode;
    }

    public ErrorCodeException()
    {

    }

    public ErrorCodeException(String msg, int errorCode)
    {
        super(msg);
        this.errorCode = errorCode;
    }

    public ErrorCodeException(String msg)
    {
        super(msg);
    }
}
