/*
 * Runs the create-account exchange as a cancellable network task. It connects through the
 * inherited helpers, writes a request header and flag word with ContactProtocol, then reads a
 * header code and an explanation string. A non-negative code means success: the explanation
 * becomes the device sheet, and app state is updated and committed. A negative code becomes an
 * exception. Every failure is caught and turned into a negative result code, the connection is
 * closed in all cases, and only then does the callback get the result and a detail string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStoreException;

public final class RegistrationTask extends NetworkTask {
	private String accountName;
	private String pin;
	private String phoneNumber;
	private String deviceName;
	private String language;
	private int flags;
	private ActionProcessor callback;
	private String deviceSheet;

	public RegistrationTask(String accountName, String pin, String phoneNumber,
			String deviceName, String language, int flags, ActionProcessor callback) {
		this.accountName = accountName;
		this.pin = pin;
		this.phoneNumber = phoneNumber;
		this.deviceName = deviceName;
		this.language = language;
		this.flags = flags;
		this.callback = callback;
	}

	/**
	 * The callback receives 0 with the device sheet on success, or a negative code with a detail
	 * that may be null; cancellation is polled between steps and surfaces as InterruptedException.
	 */
	public final void doWork() {
		Log.write(0, "Creating account...");
		int result = 0;
		String errorDetail = null;
		try {
			checkCancelled();
			super.connect(AppState.getServerUrl());
			InputStream inputStream = super.getInputStream();
			OutputStream outputStream = super.getOutputStream();
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			DataOutputStream dataOutputStream = new DataOutputStream(
					outputStream);
			RequestMessage requestMessage = new RequestMessage();
			requestMessage.setCommand((short) 15);
			requestMessage.setAccountName(getAccountName());
			checkCancelled();
			requestMessage.setPassword(pin);
			checkCancelled();
			requestMessage.setPhoneNumber(phoneNumber);
			checkCancelled();
			// The device name field is the device name, a colon and the language, so "h" and "7"
			// give "h:7"; a null device name is written as "null".
			requestMessage.setDeviceName(new StringBuffer(String
					.valueOf(deviceName)).append(':').append(getLanguage())
					.toString());
			requestMessage.setLanguage(getLanguage());
			checkCancelled();
			// Two fixed bits are always OR-ed into the caller's flags, so they are set whatever
			// was passed in.
			int requestFlags = flags | 1 | 0x1000;
			checkCancelled();
			Log.write(0, "Starting Create Account request.");
			ContactProtocol.writeRequestHeader(dataOutputStream, requestMessage);
			ContactProtocol.writeRequestFlags(dataOutputStream, requestFlags);
			// Flushing makes sure the whole request has been sent before the code blocks reading
			// the response.
			dataOutputStream.flush();
			checkCancelled();
			Log.write(0, "Starting Create Account response.");
			HeaderInfo headerInfo = ContactProtocol
					.readHeaderInfo(dataInputStream);
			String explanation = ContactProtocol
					.readExplanation(dataInputStream);
			int statusCode;
			// Example: code -11 throws AccountException with the explanation as its details, which
			// is caught below as result -1113 with that explanation as the detail; -2 gives -1107,
			// and any other negative code gives -1114.
			if ((statusCode = headerInfo.getCode()) < 0)
				switch (statusCode) {
				case -2:
					throw new AuthException(new StringBuffer("Account ").append(
							getAccountName()).append(
							" attempted to login with incorrect pin.")
							.toString(), 1, explanation);

				case -11:
					throw new AccountException(
							new StringBuffer("Account ").append(
									getAccountName()).append(
									" is not eligible for creation.")
									.toString(), explanation, statusCode);

				default:
					throw new SyncException(new StringBuffer("Account ")
							.append(getAccountName()).append(" setup failed")
							.toString(), explanation);
				}
			checkCancelled();
			deviceSheet = explanation;
			// On success errorDetail carries the device sheet to the callback.
			errorDetail = deviceSheet;
			GlobalState.setSyncActive(false);
			AppState.setPin(this.pin);
			AppState.setDeviceSheet(errorDetail);
			AppState.markSetupComplete(true);
			Hashtable hashtable = AppState.getFileTypes();
			Enumeration enumeration;
			// Every record in the contact table is disabled; a null table is skipped.
			if (hashtable != null)
				for (enumeration = hashtable.elements(); enumeration
						.hasMoreElements();) {
					TransferItem fileRecord = (TransferItem) enumeration
							.nextElement();
					fileRecord.setEnabled(false);
				}

			if (!AppState.getFlag("user_doinitvalidation"))
				AppState.setInitValidation(false);
			// Committed once, after every setting above has been changed.
			AppState.commitChanges();
		} catch (OutOfMemoryError outOfMemoryError) {
			Log.write(3, "Failed to create account: out of memory:");
			Log.write(3,
					new StringBuffer("\t").append(outOfMemoryError).toString());
			result = -1104;
		} catch (ConnectionNotFoundException connectionNotFoundException) {
			Log.write(3, "Failed to create account: network error:");
			Log.write(
					3,
					new StringBuffer("\t").append(
							connectionNotFoundException).toString());
			result = -1105;
		} catch (InterruptedIOException interruptedIOException) {
			Log.write(3, "Failed to create account: interrupted:");
			Log.write(3, new StringBuffer("\t").append(interruptedIOException)
					.toString());
			result = -1103;
		} catch (IOException ioException) {
			Log.write(3, "Failed to create account: I/O error:");
			Log.write(3, new StringBuffer("\t").append(ioException).toString());
			// cancel closes the connection, so an I/O error on a cancelled task is reported as
			// cancelled (-1103) rather than as a network error (-1105).
			if (super.isCancelled())
				result = -1103;
			else
				result = -1105;
		} catch (InterruptedException interruptedException) {
			Log.write(3, "Failed to create account: cancelled:");
			Log.write(
					3,
					new StringBuffer("\t").append(interruptedException)
							.toString());
			result = -1103;
		} catch (SecurityException securityException) {
			Log.write(3, "Failed to create account: security error:");
			Log.write(
					3,
					new StringBuffer("\t").append(securityException).toString());
			result = -1102;
		} catch (RecordStoreException recordStoreException) {
			Log.write(3, "Failed to create account: persist error:");
			Log.write(3,
					new StringBuffer("\t").append(recordStoreException)
							.toString());
			result = -1106;
		} catch (AuthException authException) {
			Log.write(3, "Failed to create account: auth error:");
			Log.write(3, new StringBuffer("\t").append(authException)
					.toString());
			result = -1107;
			errorDetail = authException.getDetail();
		} catch (AccountException accountException) {
			Log.write(3, "Failed to create account: ineligible:");
			Log.write(3, new StringBuffer("\t").append(accountException)
					.toString());
			result = -1113;
			errorDetail = accountException.getDetails();
		} catch (ProtocolException protocolException) {
			Log.write(3, "Failed to create account: protocol error:");
			Log.write(3, new StringBuffer("\t").append(protocolException)
					.toString());
			result = -1114;
			errorDetail = protocolException.getMessage();
		} catch (SyncException syncException) {
			Log.write(3, "Failed to create account: request error:");
			Log.write(3,
					new StringBuffer("\t").append(syncException).toString());
			result = -1114;
			errorDetail = syncException.getDetail();
		} catch (Throwable throwable) {
			Log.write(3, "Failed to create account: unknown error:");
			Log.write(3, new StringBuffer("\t").append(throwable).toString());
			result = -1101;
		} finally {
			// Closing happens before the callback runs, so the callback never sees an open
			// connection from this task.
			super.closeConnection();
		}
		// Every result code fits in a short, so the cast keeps its value.
		if (callback != null)
			callback.onResult((short) result, errorDetail);
		Log.write(0, "...Done");
	}

	/**
	 * Both getters check cancellation first, so each use inside doWork is also a cancellation
	 * point.
	 */
	public final String getAccountName() throws InterruptedException {
		checkCancelled();
		return accountName;
	}

	public final String getLanguage() throws InterruptedException {
		checkCancelled();
		return language;
	}
}
