/*
 * Input stream that forwards every read, mark and skip call to a wrapped stream and ties the
 * FileConnection's lifetime to it, so closing the stream also closes the connection.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;

public final class FileConnectionInputStream extends InputStream {
	private final InputStream source;
	private final FileConnection fileConnection;

	/**
	 * Either argument may be null as far as close is concerned; the read methods need a non-null
	 * source.
	 */
	FileConnectionInputStream(InputStream source, FileConnection fileConnection) {
		this.source = source;
		this.fileConnection = fileConnection;
	}

	public final int available() throws IOException {
		return source.available();
	}

	public final void close() throws IOException {
		// The source's exception is held back until the connection has been closed, so a failed
		// stream close still releases the connection and is then rethrown.
		IOException exception = null;
		if (source != null)
			try {
				source.close();
			} catch (IOException e) {
				exception = e;
			}
		if (fileConnection != null)
			fileConnection.close();
		if (exception != null)
			throw exception;
	}

	public final void mark(int readlimit) {
		source.mark(readlimit);
	}

	public final boolean markSupported() {
		return source.markSupported();
	}

	public final int read() throws IOException {
		return source.read();
	}

	public final int read(byte buffer[]) throws IOException {
		return source.read(buffer);
	}

	public final int read(byte buffer[], int offset, int length)
			throws IOException {
		return source.read(buffer, offset, length);
	}

	public final void reset() throws IOException {
		source.reset();
	}

	public final long skip(long ammount) throws IOException {
		return source.skip(ammount);
	}
}
