/*
 * Performs one account-update exchange with the server and reports its outcome to an optional
 * ActionProcessor. doWork connects to the address from Settings, writes a type-4 request built
 * from the constructor's values, then reads a header and an explanation string. A non-negative
 * code stores the constructor's token and saves Settings; any thrown problem is logged and turned
 * into a negative short code. The connection is closed in every case before the listener gets the
 * code and a text value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStoreException;

/**
 * Sends an Update Account request to the server; on success keeps the response text, stores the token and saves the settings.
 */
public final class AccountTask extends NetworkTask {
    private String userName;
    private String password;
    private String phoneNumber;
    private String deviceName;
    private String language;
    private String newPin;
    private String sessionKey;
    private ActionProcessor listener;

    public AccountTask(String userName, String password, String phoneNumber, String deviceName, String language, String newPin, ActionProcessor listener) {
        this.userName = userName;
        this.password = password;
        this.phoneNumber = phoneNumber;
        this.deviceName = deviceName;
        this.language = language;
        this.newPin = newPin;
        this.listener = listener;
    }

    /** Sends Update Account request, maps failures to error codes, and persists the token on success. */
    public final void doWork() {
        // result stays 0 and detail ends as the server's explanation only if every step succeeds;
        // each catch overwrites result, and for auth, protocol and request errors also detail.
        short result = 0;
        String detail = null;

        Log.write(0, "Updating account...");
        try {
            checkState();
            super.connect(Settings.getServerAddress());
            DataInputStream dis = new DataInputStream(super.getInputStream());
            DataOutputStream dos = new DataOutputStream(super.getOutputStream());
            RequestMessage request = new RequestMessage();

            request.setType(4);
            request.setUserName(this.getUserName());
            request.setPassword(this.getPassword());

            checkState();
            request.setPhoneNumber(this.phoneNumber);
            checkState();

            // The device name field joins the device name and language with a colon, so "abc" and
            // "en" give "abc:en".
            String device = this.deviceName + ':';
            checkState();
            request.setDeviceName(device + this.language);
            request.setLanguage(this.language);

            checkState();
            request.setNewPassword(this.newPin);
            checkState();

            Log.write(0, "Starting Update Account request.");
            ContactProtocol.writeRequestHeader(dos, request);
            dos.flush();
            checkState();
            Log.write(0, "Starting Update Account response.");

            HeaderInfo info = ContactProtocol.readHeaderInfo(dis);
            String explain = ContactProtocol.readExplanation(dis);
            int code;
            // Negative codes fail the request: -2 becomes an AuthException, reported as -1207 with
            // its detail, and any other negative code becomes a SyncException, reported as -1208.
            if ((code = info.getCode()) < 0) {
                switch (code) {
                    case -2:
                        throw new AuthException("Account " + this.getUserName() + " attempted to login with incorrect pin.", 1, explain);
                    default:
                        throw new SyncException("Account " + this.getUserName() + " setup failed", explain);
                }
            }

            checkState();
            this.sessionKey = explain;
            // detail is set before the token is stored, so if storing or saving then fails, a
            // failure code is reported while detail still holds the explanation.
            detail = sessionKey;
            Settings.storeToken(newPin);
            Settings.save();
        } catch (OutOfMemoryError err) {
            Log.write(3, "Failed to update account: out of memory:");
            Log.write(3, "\t" + err);
            result = (short)-1204;
        } catch (ConnectionNotFoundException ce) {
            Log.write(3, "Failed to update account: network error:");
            Log.write(3, "\t" + ce);
            result = (short)-1205;
        } catch (InterruptedIOException ioe) {
            Log.write(3, "Failed to update account: interrupted:");
            Log.write(3, "\t" + ioe);
            result = (short)-1203;
        } catch (IOException ioe) {
            Log.write(3, "Failed to update account: I/O error:");
            Log.write(3, "\t" + ioe);
            // A plain I/O error counts as a cancellation (-1203) when the task reports itself
            // cancelled, and as a network error (-1205) otherwise.
            if (super.isCancelled())
                result = (short)-1203;
            else
                result = (short)-1205;
        } catch (InterruptedException e) {
            Log.write(3, "Failed to update account: cancelled:");
            Log.write(3, "\t" + e);
            result = (short)-1203;
        } catch (SecurityException se) {
            Log.write(3, "Failed to update account: security error:");
            Log.write(3, "\t" + se);
            result = (short)-1202;
        } catch (AuthException e) {
            Log.write(3, "Failed to update account: auth error:");
            Log.write(3, "\t" + e);
            result = (short)-1207;
            detail = e.getDetail();
        } catch (RecordStoreException e) {
            Log.write(3, "Failed to update account: persist error:");
            Log.write(3, "\t" + e);
            result = (short)-1206;
        } catch (ProtocolException e) {
            Log.write(3, "Failed to update account: protocol error:");
            Log.write(3, "\t" + e);
            result = (short)-1208;
            detail = e.getMessage();
        } catch (SyncException e) {
            Log.write(3, "Failed to update account: request error:");
            Log.write(3, "\t" + e);
            result = (short)-1208;
            detail = e.getDetail();
        } catch (Throwable t) {
            Log.write(3, "Failed to update account: unknown error:");
            Log.write(3, "\t" + t);
            result = (short)-1201;
        } finally {
            // Closing in finally runs on success and on every caught failure, before the listener
            // learns the result.
            super.closeConnection();
        }

        // The listener is optional and is called after closing, with result and detail.
        if (listener != null)
            listener.onResult(result, detail);

        Log.write(0, "...Done");
    }

    /**
     * Both getters call checkState before returning the stored value, so doWork's reads of name
     * and password pass the same check as its other steps.
     */
    public final String getUserName() {
        checkState();
        return userName;
    }

    public final String getPassword() {
        checkState();
        return password;
    }
}
