/*
 * Base for cancellable tasks that talk over one stream connection. connect opens the connection,
 * and the stream getters open each direction lazily and cache it. closeConnection releases the
 * streams and the connection and resets all three fields, so the task can connect again. cancel
 * marks the task cancelled and then closes the connection at once.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

public abstract class NetworkTask extends CancellableTask {
	private StreamConnection connection;
	private InputStream inputStream;
	private OutputStream outputStream;

	protected final void connect(String url) throws IOException,
			InterruptedException {
		Log.write(0, "Connecting...");
		Log.write(0, new StringBuffer("\t").append(url).toString());
		// Up to three attempts are made. Only ConnectionNotFoundException is retried, so any other
		// IOException leaves on the first try, and the third failure is rethrown. Cancellation is
		// checked between attempts.
		for (int i = 0; i < 3; i++)
			try {
				connection = (StreamConnection) Connector.open(url,
						Connector.READ_WRITE, true);
				break;
			} catch (ConnectionNotFoundException connectionNotFoundException) {
				if (i == 2)
					throw connectionNotFoundException;
				Log.write(1, "Connection failed, retrying");
				connection = null;
				checkCancelled();
			}

		Log.write(0, "Connecting done.");
	}

	protected final InputStream getInputStream() throws IOException {
		if (inputStream == null)
			inputStream = ((InputConnection) connection).openInputStream();
		return inputStream;
	}

	protected final OutputStream getOutputStream() throws IOException {
		if (outputStream == null)
			outputStream = ((OutputConnection) connection).openOutputStream();
		return outputStream;
	}

	protected final void closeConnection() {
		Log.write(0, "(+) ConnectedWorkerTask.closeConnection()");
		// Each close has its own try block, so a failure in one still lets the others run.
		try {
			if (inputStream != null)
				inputStream.close();
		} catch (Exception exception) {
			Log
					.write(3,
							"ConnectedWorkerTask.closeConnection() -- could not close input stream");
		}
		try {
			if (outputStream != null) {
				// The output is flushed and then held open for AppState.getCloseDelay()
				// milliseconds before it is closed.
				outputStream.flush();
				try {
					Thread.sleep(AppState.getCloseDelay());
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				outputStream.close();
			}
		} catch (Exception exception1) {
			Log
					.write(3,
							"ConnectedWorkerTask.closeConnection() -- could not close output stream");
		}
		try {
			if (connection != null)
				connection.close();
		} catch (Exception exception2) {
			Log
					.write(3,
							"ConnectedWorkerTask.closeConnection() -- could not close connection");
		}
		inputStream = null;
		outputStream = null;
		connection = null;
		Log.write(0, "(-) ConnectedWorkerTask.closeConnection()");
	}

	public final void cancel() {
		super.cancel();
		closeConnection();
	}

	protected final void openConnection(String url) throws IOException,
			InterruptedException {
		connect(url);
	}

	protected final InputStream openInputStream() throws IOException {
		return getInputStream();
	}

	protected final OutputStream openOutputStream() throws IOException {
		return getOutputStream();
	}

	/**
	 * checkCancelled for the steps that declare no InterruptedException: a cancelled task still
	 * throws its InterruptedException, which reaches the task's own handler.
	 */
	protected final void checkOpen() {
		try {
			checkCancelled();
		} catch (InterruptedException e) {
			throw rethrowUnchecked(e);
		}
	}

	protected final void checkState() {
		checkOpen();
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
