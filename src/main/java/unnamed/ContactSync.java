package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Helper methods for syncing a phonebook or a file system with the gateway server. */
public final class ContactSync {

  /**
   * Writes a short value to the stream; any error is ignored.
   */
  public static void writeShort(final OutputStream out, final short value) {
    // A new DataOutputStream wraps the stream on each call. Exceptions are dropped, so callers get
    // no sign of failure.
    try {
      final DataOutputStream dos = new DataOutputStream(out);
      ProtocolService.writeShort(dos, value);
    } catch (final Exception e) {

    }
  }

  /**
   * Sends the phonebook contacts to the server, then reads the server's response and applies the
   * additions, deletions and updates it sends back to the phonebook. Gateway errors are thrown as
   * exceptions.
   */
  public static void syncPhonebook(final InputStream responseSocketIn,
      final OutputStream requestSocketOut, final PhonebookSource src) throws IOException,
      LoginException, PhonebookException, FileSourceException, SyncException {
    final DataInputStream inputStream = new DataInputStream(responseSocketIn);
    final DataOutputStream outputStream = new DataOutputStream(requestSocketOut);

    // ---------------- RequestHeader ----------------
    final RequestHeader req = new RequestHeader();
    // Phonebook and file sync both use command 16. Upload uses 10.
    req.setCommand(16);
    req.setAccount(src.getAccount());
    req.setPin(src.getPin());
    req.setClientVersion(src.getClientVersion());

    // Phone number and device id joined by ':', e.g. "123:456".
    req.setCredentials(src.getPhoneNumber() + ':' + src.getDeviceId());

    int flags = src.getFlags();
    // These bits are ORed onto the source's flags, so bits already set are kept. 1 and 0x20000000
    // are always set, 0x4000000 only with photos and 0x2000 only with short group names.
    flags |= 1;

    flags |= 0x20000000;
    if (src.syncPhotos())
      flags |= 0x4000000;

    if (src.useShortGroupNames()) {
      flags |= 0x2000;
    }

    // ---------------- SyncHeader ----------------
    final int numberOfContacts = src.getContactCount();

    final SyncHeader info = new SyncHeader();
    info.setMode(1);
    info.setCount(numberOfContacts);

    // Print out a message detailing how many contacts we'll be sending
    Log.log(0, "Sending " + numberOfContacts + " contacts");

    // Initialize any context (source) or open up any connections (destination)
    src.openSync();

    // Send the request header to the server
    ProtocolService.writeRequestHeader(outputStream, req);

    // Send the flags as an integer
    ProtocolService.writeInt(outputStream, flags);

    // Send the sync info to the server
    ProtocolService.writeSyncHeader(outputStream, info);

    // ---------------- Step 1) write out contacts to server
    src.beginSend();
    // Exactly the count taken above is sent. A null contact aborts with PhonebookException code 2.
    for (int i = 0; i < numberOfContacts; i++) {
      final Contact c = src.nextContact();
      if (c == null) {
        Log.log(3, "Contact " + i + " is null");
        throw new PhonebookException("Received null contact from phonebook",
            2);
      }
      ProtocolService.writeContact(outputStream, c);
      src.contactSent();
    }

    ProtocolService.writeEnd(outputStream);
    // The request is flushed before the response is read, so it is not left buffered while
    // waiting.
    outputStream.flush();

    src.endSend();

    // ---------------- Step 2) Now read in the responses ----------------

    src.beginReceive();

    // Receive the response header
    final SyncResponse response = ProtocolService.readResponse(inputStream);

    // Read and report any error conditions.
    int nCode;
    // A negative code is followed by a message, which is read before throwing. -2 becomes
    // LoginException and any other negative code becomes SyncException.
    if ((nCode = response.getCode()) < 0) {
      // Get the textual description of the problem
      final String msg = ProtocolService.readMessage(inputStream);

      // Possibly transform special error codes into Exceptions
      switch (nCode) {
        case -2: {
          throw new LoginException("Account " + src.getAccount() + " attempted to login with incorrect pin.",
              1, msg);
        }

        default: {
          throw new SyncException("Account " + src.getAccount() + " contact sync failed", msg);
        }
      }
    }

    // This is an update stream
    if (nCode == 3) {
      // Read in timestamp
      ProtocolService.readTimestamp(inputStream);
      // Get the SyncHeader from the stream
      final SyncHeader nInfo = ProtocolService.readSyncHeader(inputStream);

      // Number of records the server sends back
      final int nDeleted = nInfo.getCount();
      // Despite its name, nDeleted counts every record sent back: additions, deletions and
      // updates.
      src.setReceiveCount(nDeleted);

      src.prepareReceive(nDeleted);

      // Operate on every record that was received
      final Contact contact = new Contact();
      long lastLatency = 0;
      Log.log(0, "Receiving " + nDeleted + " updates");

      for (int i = 0; i < nDeleted; i++) {

        long timeNow = System.currentTimeMillis();

        // Get contact from stream
        ProtocolService.readContact(inputStream, contact);

        timeNow = System.currentTimeMillis();

        final long contactFlags = contact.getFlags();

        // New Contact
        if ((contactFlags & 0x4000000000000000L) == 0x4000000000000000L) {
          // Each operation is retried once. A second failure propagates and ends the sync.
          try {
            src.addContact(contact);
          } catch (final Throwable tt) {
            // trying once more to add the contact
            Log.log(3, "Unable to add contact: " + tt);
            Log.log(3, "Trying once more; if unsuccessful, error out");
            src.addContact(contact);
          }
        }
        // Deletion
        else if ((contactFlags & 0x2000000000000000L) == 0x2000000000000000L) {
          // trying once more to delete the contact
          try {
            src.deleteContact(contact);
          } catch (final Throwable tt) {
            Log.log(3, "Unable to delete contact: " + tt);
            Log.log(3, "Trying once more; if unsuccessful, error out");
            src.deleteContact(contact);
          }
        }
        // Update
        else {
          // trying once more to update the contact
          try {
            src.updateContact(contact);
          } catch (final Throwable tt) {
            Log.log(3, "Unable to update contact: " + tt);
            Log.log(3, "Trying once more; if unsuccessful, error out");
            src.updateContact(contact);
          }
        }

        // Acknowledge update to the server
        timeNow = System.currentTimeMillis();
        // An ack carrying the number handled so far goes out only when more than 2000 ms have
        // passed since the last one. lastLatency starts at 0, so the first record is always acked.
        // The short cast wraps counts above 32767.
        if (lastLatency + 2000 < timeNow) {
          ProtocolService.writeAck(outputStream, (short) (i + 1));
          outputStream.flush();
          lastLatency = timeNow;
        }

        src.contactReceived();

        // Reuse the contact for the next record
        contact.reset();

      }
      src.endReceive();

      // Read off done code
      ProtocolService.readDone(inputStream);

      // The records are all applied first. The full count is then acked, and PhonebookException
      // code 0 is thrown.
      if ((nInfo.getFlags() & 0x2000) == 0x2000) {
        // Acknowledge update to the server
        ProtocolService.writeAck(outputStream, (short) nDeleted);
        outputStream.flush();

        throw new PhonebookException("Gateway has sent us the maximum number of contacts "
            + "this phonebook can hold", 0);
      }

    }

  }

  /**
   * Sends the file records to the server, then reads the server's response and applies the
   * additions, modifications, deletions and moves it sends back. Gateway errors are thrown as
   * exceptions.
   */
  public static void syncFiles(final InputStream responseIn, final OutputStream requestOut,
      final FileSource src) throws IOException, LoginException, FileSourceException, SyncException {
    final DataInputStream inputStream = new DataInputStream(responseIn);
    final DataOutputStream outputStream = new DataOutputStream(requestOut);

    // ---------------- RequestHeader ----------------
    final RequestHeader req = new RequestHeader();
    req.setCommand(16);
    req.setAccount(src.getAccount());
    req.setPin(src.getPin());
    req.setClientVersion(src.getClientVersion());

    req.setCredentials(src.getPhoneNumber() + ':' + src.getDeviceId());

    int flags = src.getFlags();
    flags |= 1;
    // Unlike the phonebook request, only bit 1 and the optional photo bit are added here.
    if (src.syncPhotos())
      flags |= 0x4000000;

    // ---------------- SyncHeader ----------------
    final int numberOfFiles = src.getFileCount();

    final SyncHeader info = new SyncHeader();
    info.setMode(src.getSyncMode());
    info.setCount(numberOfFiles);

    // Initialize any context (source) or open up any connections (destination)
    src.openSync();

    // ---------------- Begin sending requests to server ----------------

    // Send the request header to the server
    ProtocolService.writeRequestHeader(outputStream, req);
    ProtocolService.writeInt(outputStream, flags);

    // Send the sync info to the server
    ProtocolService.writeSyncHeader(outputStream, info);

    // ---------------- Step 1) write out file records to server
    src.beginSend();
    for (int i = 0; i < numberOfFiles; i++) {
      ProtocolService.writeFileRecord(outputStream, src.getFileRecord(i));
      src.recordSent();
    }

    ProtocolService.writeEnd(outputStream);
    outputStream.flush();
    src.endSend();
    src.beginReceive();

    // ---------------- Step 2) Now read in the responses ----------------

    // Receive the response header
    final SyncResponse response = ProtocolService.readResponse(inputStream);

    // Read and report any error conditions.
    int nCode;
    if ((nCode = response.getCode()) < 0) {
      // Get the textual description of the problem
      final String msg = ProtocolService.readMessage(inputStream);

      // Possibly transform special error codes into Exceptions
      switch (nCode) {
        case -2: {
          throw new LoginException("Account " + src.getAccount() + " attempted to login with incorrect pin.",
              1, msg);
        }

        default: {
          throw new SyncException("Account " + src.getAccount() + " file sync failed", msg);
        }
      }
    }

    if (nCode == 3) {

      // Read in timestamp
      ProtocolService.readTimestamp(inputStream);
      final SyncHeader nInfo = ProtocolService.readSyncHeader(inputStream);

      // Get the number of files that have changed
      final int nChangeCount = nInfo.getCount();
      src.setReceiveCount(nChangeCount);

      FileRecord file = new FileRecord();

      long lastLatency = 0;
      long timeNow;

      // Operate on every record that was received
      for (int i = 0; i < nChangeCount; i++) {
        ProtocolService.readFileRecord(inputStream, file);
        byte[] buffer;

        final int changeType = file.getChangeType();

        // The stream order differs by type. Types 1, 4 and 8 read the hash before applying the
        // change. Type 2 lets modifyFile read the content first and reads the hash after it. Any
        // other type reads nothing further and is only counted.
        switch (changeType) {
          case 1: {
            buffer = ProtocolService.readBytes(inputStream);
            file.setHash(buffer);
            src.addFile(file);
            break;
          }

          case 2: {
            src.modifyFile(file, inputStream);
            file.setHash(ProtocolService.readBytes(inputStream));

            break;
          }

          case 4: {
            buffer = ProtocolService.readBytes(inputStream);
            file.setHash(buffer);
            src.deleteFile(file);
            break;
          }

          case 8: {
            buffer = ProtocolService.readBytes(inputStream);
            file.setHash(buffer);
            src.moveFile(file);
            break;
          }
        }
        timeNow = System.currentTimeMillis();
        // Same throttled ack as the phonebook loop: at most one every 2000 ms, with the short cast
        // wrapping above 32767.
        if (lastLatency + 2000 < timeNow) {
          ProtocolService.writeAck(outputStream, (short) (i + 1));
          lastLatency = timeNow;
        }

        src.recordReceived();

        file.reset();

      }

      src.endReceive();

      ProtocolService.readDone(inputStream);
    }
    // Pushes out any acks still buffered.
    outputStream.flush();
  }

  /**
   * Uploads the files of the source to the server and checks the server's response. Gateway errors
   * are thrown as exceptions.
   */
  public static void uploadFiles(final InputStream responseIn, final OutputStream requestOut,
      final FileSource src) throws IOException, LoginException, FileSourceException, SyncException {
    final DataInputStream inputStream = new DataInputStream(responseIn);
    final DataOutputStream outputStream = new DataOutputStream(requestOut);

    // ---------------- RequestHeader ----------------
    final RequestHeader req = new RequestHeader();
    req.setCommand(10);
    req.setAccount(src.getAccount());
    req.setPin(src.getPin());
    req.setClientVersion(src.getClientVersion());
    req.setCredentials(src.getPhoneNumber() + ':' + src.getDeviceId());

    // ---------------- SyncHeader ----------------
    final int numberOfFiles = src.getUploadCount();

    final SyncHeader info = new SyncHeader();
    info.setMode(src.getSyncMode());
    info.setCount(numberOfFiles);

    // Initialize any context (source) or open up any connections (destination)
    src.openUpload();

    // ---------------- Begin sending requests to server ----------------
    // Send the request header to the server
    ProtocolService.writeRequestHeader(outputStream, req);
    // The flags word is always 0 for uploads.
    ProtocolService.writeInt(outputStream, 0);

    // Send the sync info to the server
    ProtocolService.writeSyncHeader(outputStream, info);

    // ---------------- Step 1) write out files to server
    src.beginUploadSend();
    for (int i = 0; i < numberOfFiles; i++) {
      final FileRecord frec = src.getUploadRecord(i);
      InputStream data = null;
      try {
        data = src.openUploadStream(i);
        ProtocolService.writeFile(outputStream, frec, data);
      } finally {
        src.closeUploadStream(data);
      }
      src.fileUploaded();
    }

    ProtocolService.writeEnd(outputStream);
    outputStream.flush();
    src.endUploadSend();
    src.beginUploadReceive();

    // Receive the response header
    final SyncResponse response = ProtocolService.readResponse(inputStream);
    // Read and report any error conditions.
    int nCode;
    // A non-negative code means success. No records are read back after an upload.
    if ((nCode = response.getCode()) < 0) {
      // Get the textual description of the problem
      final String msg = ProtocolService.readMessage(inputStream);

      // Possibly transform special error codes into Exceptions
      switch (nCode) {
        case -2: {
          throw new LoginException("Account " + src.getAccount() + " attempted to login with incorrect pin.",
              1, msg);
        }

        default: {
          throw new SyncException("Account " + src.getAccount() + " file upload failed", msg);
        }
      }
    }
  }
}
