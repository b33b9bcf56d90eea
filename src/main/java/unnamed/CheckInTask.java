/*
 * Builds one check-in request from the account details captured at construction, writes it over
 * the connection that NetworkTask opens, then reads the response header and explanation. A
 * successful response stores the explanation as the app's check-in message and saves app state.
 * Each exception is caught and mapped to a negative error code, with 0 meaning success. The
 * connection is closed in finally before the processor, if set, receives the code and details.
 * Cancellation is tested between steps, and by both getters, so a cancel seen there ends the run
 * with code -1011.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStoreException;

/**
 * Check in an account with the backup server on a background thread
 */
public final class CheckInTask extends NetworkTask {
  /**
   * Request inputs fixed by the constructor and read only by doWork.
   */
  private String accountName;
  private String pin;
  private String phoneNumber;
  private String deviceName;
  private String language;
  private String version;
  private long syncSchedule;
  private int flags;
  private ActionProcessor processor;
  /**
   * Explanation from a successful response; stays null when check-in fails.
   */
  private String result;

  /** Construct a CheckInTask for a given account */
  public CheckInTask(
      final String accountName,
      final String pin, final String phoneNumber, final String deviceName, final String language, final String version,
      final long syncSchedule, final int flags,
      final ActionProcessor processor) {
    this.accountName = accountName;
    this.pin = pin;
    this.phoneNumber = phoneNumber;
    this.deviceName = deviceName;
    this.language = language;
    this.version = version;
    this.syncSchedule = syncSchedule;
    this.flags = flags;
    this.processor = processor;
  }

  /** Check in with the backup server */
  public final void doWork() {
    Log.log(0, "Checking in...");
    String details = null;
    // Stays 0 unless a catch assigns a failure code, so the processor sees 0 only when every step
    // succeeded.
    int errorCode = 0;

    try {
      /* Open connection */
      checkCancelled();

      // The connection must be open before the streams below can be obtained.
      super.openConnection(AppState.getServerUrl());

      final InputStream inStream = super.getInputStream();
      final OutputStream outStream = super.getOutputStream();

      final CheckInTask task = this;

      final DataInputStream dis = new DataInputStream(inStream);
      final DataOutputStream dos = new DataOutputStream(outStream);

      /* Begin check-in */
      final RequestMessage request = new RequestMessage();
      request.setType(18);

      request.setAccountName(task.getAccountName());

      task.checkCancelled();
      // The PIN is sent in the request's password field.
      request.setPassword(task.pin);

      task.checkCancelled();
      request.setPhoneNumber(task.phoneNumber);

      task.checkCancelled();
      // The device name field joins the device name and language with ':', e.g. "abc" and "en"
      // give "abc:en".
      request.setDeviceName(task.deviceName + ':' + task.getLanguage());

      // The language is sent on its own as well as inside the device name field.
      request.setLanguage(task.getLanguage());

      task.checkCancelled();
      request.setVersion(task.version);

      task.checkCancelled();
      request.setSyncSchedule(task.syncSchedule);

      task.checkCancelled();
      int flags = task.flags;
      // A local copy gets bit 1 set and the field is left unchanged; for example flags 4 are sent
      // as 5.
      flags |= 1;

      task.checkCancelled();
      Log.log(0, "Starting checkin request.");

      ContactProtocol.writeRequestHeader(dos, request);
      ContactProtocol.writeRequestFlags(dos, flags);
      // Flushing pushes the whole request out before the read below blocks for the server's reply.
      dos.flush();

      task.checkCancelled();
      Log.log(0, "Starting checkin response.");

      //------ Response ------
      final HeaderInfo header = ContactProtocol.readHeaderInfo(dis);
      // The explanation is read before the type is checked, so the failure exceptions can carry
      // it.
      final String explanation = ContactProtocol.readExplanation(dis);

      final int headerType = header.getType();
      Log.log(0, ">>>> Check-in request received error code (headerType): " + headerType);

      // A negative type is a failure: -6 to -10 and -12 raise AccountException, -2 raises
      // AuthException, and any other negative (for example -3 or -11) raises SyncException, which
      // becomes -1014.
      if (headerType < 0) {
        switch (headerType) {
          case -12:
          case -10:
          case -9:
          case -8:
          case -7:
          case -6:
            throw new AccountException("Account " + task.getAccountName() + " checkin failed (Error " +
                headerType + ")", explanation, headerType);
          case -2:
            throw new AuthException(
                "Account " + task.getAccountName() + " attempted login with incorrect PIN",
                1, explanation);
        }
        throw new SyncException("Account " + task.getAccountName() + " checkin failed (Error " +
            headerType + ")", explanation);
      }
      /* No errors, check in OK */

      task.checkCancelled();
      result = explanation;

      details = result;
      // details is set before saving, so if save throws RecordStoreException the processor gets
      // -1006 together with the server text.
      AppState.setCheckInMessage(details);
      AppState.save();
    }
    catch (OutOfMemoryError e) {
      Log.log(3, "Failed to check in: out of memory:");
      Log.log(3, "\t" + e);
      errorCode = -1004;
    }
    catch (ConnectionNotFoundException e) {
      Log.log(3, "Failed to check in: network error:");
      Log.log(3, "\t" + e);
      errorCode = -1005;
    }
    catch (InterruptedIOException e) {
      Log.log(3, "Failed to check in: interrupted:");
      Log.log(3, "\t" + e);
      errorCode = -1011;
    }
    catch (InterruptedException e) {
      Log.log(3, "Failed to check in: cancelled:");
      Log.log(3, "\t" + e);
      errorCode = -1011;
    }
    catch (IOException e) {
      Log.log(3, "Failed to check in: I/O error:");
      Log.log(3, "\t" + e);
      // A cancelled task reports the I/O failure as an interrupt
      if (super.isCancelled()) {
        errorCode = -1011;
      }
      else {
        errorCode = -1005;
      }
    }
    catch (SecurityException e) {
      Log.log(3, "Failed to check in: security error:");
      Log.log(3, "\t" + e);
      errorCode = -1002;
    }
    catch (RecordStoreException e) {
      Log.log(3, "Failed to check in: persist error:");
      Log.log(3, "\t" + e);
      errorCode = -1006;
    }
    catch (AuthException e) {
      Log.log(3, "Failed to check in: auth error:");
      Log.log(3, "\t" + e);
      errorCode = -1007;
      details = e.getExplanation();
    }
    catch (AccountException e) {
      Log.log(3, "Failed to check in: invalid account error:");
      Log.log(3, "\t" + e);

      // Server code -12 becomes -1010, -7 becomes -1008, and -6, -8, -9 and -10 become -1009.
      switch (e.getErrorCode()) {
        case -12:
          errorCode = -1010;
          break;
        case -7:
          errorCode = -1008;
          break;
        default:
          errorCode = -1009;
      }

      details = e.getExplanation();
    }
    catch (SyncException e) {
      Log.log(3, "Failed to check in: request error:");
      Log.log(3, "\t" + e);
      // Sync and protocol errors share one code and leave details null.
      errorCode = -1014;
    }
    catch (ProtocolException e) {
      Log.log(3, "Failed to check in: protocol error:");
      Log.log(3, "\t" + e);
      errorCode = -1014;
    }
    catch (Throwable th) {
      Log.log(3, "Failed to check in: unknown error:");
      Log.log(3, "\t" + th);
      errorCode = -1001;
    }
    finally {
      // Runs on every path, so the connection is closed before the result callback.
      super.closeConnection();
    }

    if (processor != null) {
      // Every code assigned here fits in a short, so the cast keeps its value.
      processor.onCheckInResult((short) errorCode, details);
    }

    Log.log(0, "...Done");
  }

  /** Return the account name */
  public final String getAccountName() throws InterruptedException {
    // Each call is also a cancellation point and throws InterruptedException once the task is
    // cancelled.
    checkCancelled();
    return accountName;
  }

  /** Return the language */
  public final String getLanguage() throws InterruptedException {
    checkCancelled();
    return language;
  }
}
