/*
 * Wraps an input stream opened from a file connection. Every read, mark, reset, skip and available
 * call goes to the wrapped stream. close shuts the connection together with the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;

// Input stream that also closes its file connection when closed.
public final class FileConnectionStream extends InputStream {
    private final InputStream stream;

    private final FileConnection connection;

    FileConnectionStream(final InputStream stream, final FileConnection connection) {
        this.stream = stream;
        this.connection = connection;
    }

    public final int available() throws IOException {
        return this.stream.available();
    }

    // Closes both; an error from closing the stream is rethrown afterwards.
    public final void close() {
        try {
            IOException closeError = null;

            // Each part is null-checked, so either one may be absent when closing.
            if (this.stream != null) {
                try {
                    this.stream.close();
                } catch (final IOException e) {
                    closeError = e;
                }
            }

            // Reached even after the stream failed to close, because that error is only held until
            // now.
            if (this.connection != null) {
                this.connection.close();
            }

            if (closeError != null)
                throw closeError;
        } catch (final Throwable e) {
            // Any throwable, including the checked IOException, leaves through rethrow, so close
            // needs no throws clause.
            throw rethrow(e);
        }
    }

    public final void mark(final int readLimit) {
        this.stream.mark(readLimit);
    }

    public final boolean markSupported() {
        return this.stream.markSupported();
    }

    public final int read() throws IOException {
        return this.stream.read();
    }

    public final int read(final byte[] buffer) throws IOException {
        return this.stream.read(buffer);
    }

    public final int read(final byte[] buffer, final int offset, final int length) throws IOException {
        return this.stream.read(buffer, offset, length);
    }

    public final void reset() throws IOException {
        this.stream.reset();
    }

    public final long skip(final long count) throws IOException {
        return this.stream.skip(count);
    }

    // Throws the given throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // T erases to Throwable, so the cast checks nothing and the original throwable is thrown
        // unchanged; the return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
