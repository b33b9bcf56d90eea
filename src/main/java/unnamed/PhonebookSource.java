/*
 * Runs one contact sync as a network task and is itself the ContactSource that SyncProtocol calls
 * back into. doWork opens the phonebook and counts its contacts. It then starts the progress
 * session through SessionState, connects to the server and hands the streams to
 * SyncProtocol.syncContacts. The protocol then uses the getters and the add, delete and update
 * methods, which change the phonebook and the counters. On success an ack listing the added ids is
 * written and the counts are saved to AppData. Each callback first checks for cancellation, so a
 * cancelled task stops at its next callback with InterruptedException. Every failure becomes a
 * negative error code plus a status short on the stream, and the code is reported to the callback.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStoreException;

public final class PhonebookSource extends NetworkTask implements ContactSource {
    /**
     * Cached by getContactCount; the other three are raised by addContact, deleteContact and
     * updateContact and saved to AppData after a successful run.
     */
    private int     contactCount  = 0;
    private int     addedCount    = 0;
    private int     deletedCount  = 0;
    private int     updatedCount  = 0;

    private ActionProcessor callback;

    /**
     * Phonebook ids of contacts added here, in add order, as Long; only ids of zero or more are
     * kept.
     */
    private Vector    addedIds = new Vector();
    private Jsr75Phonebook phonebook;

    public PhonebookSource(ActionProcessor callback) {
        this.callback  = callback;
    }

    public final void doWork() {
        Logger.log(0, "Synchronizing contacts...");

        // Stays 0, meaning success, only when the whole try block completes.
        int    errorCode = 0;
        String detail    = null;
        OutputStream out = null;
        try {
            // Throws InterruptedException if already cancelled, which ends in status 7 and code
            // -2003.
            checkCancelled();

            phonebook = PhonebookProvider.getPhonebook();
            // A plain Exception matches only the Throwable clause below, giving code -2001.
            if (phonebook == null) {
                throw new Exception("Phonebook module missing");
            }

            // The phonebook is opened and mapped before anything counts or reads contacts.
            phonebook.open();
            phonebook.initMappings();

            // Count the contacts before the session starts
            getContactCount();

            // The processor that started this task shows its progress
            SessionState.setHandler(callback);
            // The handler is set before beginSession and before the protocol runs, since the
            // callbacks below fetch it through SessionState.getHandler.
            SessionState.getHandler().beginSession();

            // Connect first; the streams are only available after it.
            super.connect(AppData.getServerUrl());
            InputStream in = super.getInputStream();
            out = super.getOutputStream();

            // Drives the whole exchange, calling the ContactSource methods of this object.
            SyncProtocol.syncContacts(in, out, this);

            // The ack carries one argument for each id in addedIds.
            AckMessage ack = new AckMessage();
            ack.acknowledge();

            // Send added contact ids
            Enumeration e = addedIds.elements();
            while (e.hasMoreElements()) {
                ack.addArgument(((Long)e.nextElement()).longValue());
            }

            DataOutputStream dout = new DataOutputStream(out);
            ContactProtocol.writeContactAck(dout, ack);

            // AppData is updated only after the ack is written, so a failed run leaves the
            // full-sync flag and the saved counts unchanged.
            AppData.setDoFullContactSync(false);
            AppData.setNumContactsBackedUp(contactCount);
            AppData.setNumContactsAdded(addedCount);
            AppData.setNumContactsUpdated(updatedCount);
            AppData.setNumContactsDeleted(deletedCount);
            AppData.clearSuspectSimChanged(true);
            AppData.setLastSyncTime(System.currentTimeMillis());
            AppData.saveProperties();
            SessionState.getHandler().endSession();
        } catch (OutOfMemoryError e) {
            Logger.log(3, "Failed to sync contacts: out of memory:");
            Logger.log(3, "\t" + e);
            // Status shorts: 3 for out of memory, 7 for a cancel or interrupt, 2 for a store error
            // or phonebook code 0, 0 for everything else.
            SyncProtocol.writeShort(out, (short) 3);
            errorCode = -2004;
        } catch (ConnectionNotFoundException e) {
            Logger.log(3, "Failed to sync contacts: network error:");
            Logger.log(3, "\t" + e);
            SyncProtocol.writeShort(out, (short) 0);
            errorCode = -2005;
        } catch (InterruptedIOException e) {
            Logger.log(3, "Failed to sync contacts: interrupted:");
            Logger.log(3, "\t" + e);
            SyncProtocol.writeShort(out, (short) 7);
            errorCode = -2003;
        } catch (IOException e) {
            Logger.log(3, "Failed to sync contacts: I/O error:");
            Logger.log(3, "\t" + e);
            // An I/O error during a cancel counts as a cancel (-2003) rather than a network error
            // (-2005).
            if (super.isCancelled()) {
                SyncProtocol.writeShort(out, (short) 7);
                errorCode = -2003;
            } else {
                SyncProtocol.writeShort(out, (short) 0);
                errorCode = -2005;
            }
        } catch (InterruptedException e) {
            Logger.log(3, "Failed to sync contacts: cancelled:");
            Logger.log(3, "\t" + e);
            SyncProtocol.writeShort(out, (short) 7);
            errorCode = -2003;
        } catch (SecurityException e) {
            Logger.log(3, "Failed to sync contacts: security error:");
            Logger.log(3, "\t" + e);
            SyncProtocol.writeShort(out, (short) 0);
            errorCode = -2002;
        } catch (RecordStoreException e) {
            Logger.log(3, "Failed to sync contacts: persist error:");
            Logger.log(3, "\t" + e);
            SyncProtocol.writeShort(out, (short) 2);
            errorCode = -2006;
        } catch (AuthException e) {
            Logger.log(3, "Failed to sync contacts: auth error:");
            Logger.log(3, "\t" + e);
            SyncProtocol.writeShort(out, (short) 0);
            errorCode = -2007;
            // Detail is kept only for auth and request errors and passed on to reportResult.
            detail = e.getDetail();
        } catch (CodedExceptionBase e) {
            Logger.log(3, "Failed to sync contacts: phonebook error:");
            Logger.log(3, "\t" + e);
            // Phonebook code 0 gives -2008 with status 2, code 1 gives -2009, and any other code
            // gives -2010.
            switch (e.getErrorCode()) {
                case 0:
                    SyncProtocol.writeShort(out, (short) 2);
                    errorCode = -2008;
                    break;
                case 1:
                    SyncProtocol.writeShort(out, (short) 0);
                    errorCode = -2009;
                    break;
                default:
                    SyncProtocol.writeShort(out, (short) 0);
                    errorCode = -2010;
                    break;
            }
        } catch (SyncException e) {
            Logger.log(3, "Failed to sync contacts: request error:");
            Logger.log(3, "\t" + e);
            SyncProtocol.writeShort(out, (short) 0);
            errorCode = -2014;
            detail = e.getDetail();
        } catch (ProtocolException e) {
            Logger.log(3, "Failed to sync contacts: protocol error:");
            Logger.log(3, "\t" + e);
            SyncProtocol.writeShort(out, (short) 0);
            errorCode = -2014;
        } catch (Throwable e) {
            Logger.log(3, "Failed to sync contacts: unknown error:");
            Logger.log(3, "\t" + e);
            SyncProtocol.writeShort(out, (short) 0);
            errorCode = -2001;
        } finally {
            // Runs on every path, so the connection and the phonebook are released after success
            // or any failure.
            super.closeConnection();
            closePhonebook();
        }

        // Reported for success too, with code 0.
        if (callback != null) {
            callback.reportResult((short) errorCode, detail);
        }

        Logger.log(0, "...Done");
    }

    public final String getAccountName() throws InterruptedException {
        checkCancelled();
        return AppData.getDeviceId();
    }

    public final String getPin() throws InterruptedException {
        checkCancelled();
        return AppData.getPin();
    }

    public final String getPhoneNumber() throws InterruptedException {
        checkCancelled();
        return AppData.getPhoneNumber();
    }

    public final int getFlags() throws InterruptedException {
        checkCancelled();
        return AppData.getSocketFlags();
    }

    public final String getDeviceName() throws InterruptedException {
        checkCancelled();
        return AppData.getDeviceName();
    }

    public final String getLanguage() throws InterruptedException {
        checkCancelled();
        return AppData.getLanguage();
    }

    public final boolean shouldReplace() throws InterruptedException {
        checkCancelled();
        // Mode 0 means the server copy replaces the local data.
        return (SessionState.getMode() == 0);
    }

    public final boolean needsFullContactSync() throws InterruptedException {
        checkCancelled();
        return (AppData.needsFullContactSync());
    }

    /**
     * A count of zero is never cached, so an empty phonebook is counted again on each call.
     * Requires phonebook to be set by doWork.
     */
    public final int getContactCount() throws InterruptedException {
        checkCancelled();

        if (contactCount == 0) {
            // phonebook must already be set by doWork.
            contactCount = phonebook.countContacts();
        }
        return contactCount;
    }

    public final ContactBook nextContact() throws InterruptedException {
        checkCancelled();

        return phonebook.nextContact();
    }

    public final void setExpectedCount(int count) throws InterruptedException {
        checkCancelled();

        AppData.setNumContactsReceived(count);
    }

    public final void addContact(ContactBook contact) throws InterruptedException {
        checkCancelled();

        SessionState.getHandler().prepareAdd();
        long id = phonebook.addContact(contact);
        // A negative id is a soft failure: it is logged, not counted and not put in the ack.
        if (id >= 0) {
            addedIds.addElement(new Long(id));
            ++addedCount;
        } else {
            Logger.log(1, "Contact add - soft fail");
        }
    }

    public final void deleteContact(ContactBook contact)
    throws CodedExceptionBase, InterruptedException {
        checkCancelled();

        SessionState.getHandler().prepareDelete();
        try {
            phonebook.deleteContact(contact);
            ++deletedCount;
        } catch (CodedExceptionBase e) {
            // Checking again here lets a cancel that happened during the call win, so it is
            // reported as -2003 rather than as a phonebook error.
            checkCancelled();

            Logger.log(3, "Contact delete - failed: phonebook error:");
            Logger.log(3, "\t" + e);
            throw e;
        } catch (SecurityException e) {
            Logger.log(3, "Contact delete - failed: security error:");
            Logger.log(3, "\t" + e);
            throw e;
        }
    }

    public final void updateContact(ContactBook contact)
    throws CodedExceptionBase, InterruptedException {
        checkCancelled();

        SessionState.getHandler().prepareUpdate();
        try {
            boolean success = phonebook.updateContact(contact);
            if (success) {
                ++updatedCount;
            }
            else {
                Logger.log(1, "Contact update - soft fail");
            }
        } catch (CodedExceptionBase e) {
            checkCancelled();

            Logger.log(3, "Contact update - failed: phonebook error:");
            Logger.log(3, "\t" + e);
            throw e;
        } catch (SecurityException e) {
            Logger.log(3, "Contact update - failed: security error:");
            Logger.log(3, "\t" + e);
            throw e;
        }
    }

    public final void contactReceived() throws InterruptedException {
        checkCancelled();
    }

    public final void beginSendContacts() throws InterruptedException {
        checkCancelled();

        Logger.log(0, "Sending contacts...");
        // Sends the count cached before the session started.
        SessionState.getHandler().sendContactCount(contactCount);
    }

    public final void endSend() throws InterruptedException {
        checkCancelled();

        Logger.log(0, "Sending contacts done.");
        SessionState.getHandler().sendDone();
    }

    public final void contactSent() throws InterruptedException {
        checkCancelled();

        SessionState.getHandler().endTransaction();
    }

    public final void reserveCapacity(int receiveCount) throws InterruptedException {
        checkCancelled();

        Logger.log(0, "Receiving contacts...");
        SessionState.getHandler().startReceive(receiveCount);
    }

    public final void endReceive() throws InterruptedException {
        checkCancelled();

        Logger.log(0, "Receiving contacts done.");
    }

    public final void beginSend() throws InterruptedException {
        checkCancelled();

        Logger.log(0, "Starting contact sync request.");
    }

    public final void beginReceive() throws InterruptedException {
        checkCancelled();

        Logger.log(0, "Starting contact sync response.");
    }

    private void closePhonebook() {
        if (phonebook == null) {
            return;
        }

        // A failed close is only logged, so it cannot replace the result already set in doWork.
        try {
            phonebook.close();
        } catch (CodedExceptionBase e) {
            Logger.log(3, "Failed to close phonebook: ");
            Logger.log(3, "\t" + e);
        }
    }
}
