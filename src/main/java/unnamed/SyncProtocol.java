/*
 * Runs three client exchanges with a sync server over one input and one output stream: a two-way
 * contact sync, a two-way file sync and a one-way file upload. Each writes a request header with
 * credentials and a name:language device string, the flags, a data header with the item count, the
 * items and an end marker, flushes, then reads a status. A negative status reads an error text and
 * throws AuthException for -2 or SyncException otherwise; in the two sync methods, status 3
 * introduces a list of server changes applied through the caller's source or task. The begin and
 * end callbacks on that source or task mark each phase, and ContactProtocol does all field
 * encoding.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SyncProtocol
{

    /**
     * Writes one short through ContactProtocol.writeAck; any exception is caught and dropped, so
     * the call never reports failure.
     */
    public static void writeShort(OutputStream outputstream, short value)
    {
        try
        {
            ContactProtocol.writeAck(new DataOutputStream(outputstream), value);
        }
        catch(Exception exception) { }
    }

    public static void syncContacts(InputStream inputstream, OutputStream outputstream, ContactSource contactsource)
        throws IOException, ContactSyncException, CodedExceptionBase, SyncException, AuthException, ProtocolException, InterruptedException
    {
        DataInputStream datainputstream = new DataInputStream(inputstream);
        DataOutputStream dataoutputstream = new DataOutputStream(outputstream);
        RequestMessage requestmessage = new RequestMessage();
        // Contact and file sync both send request type 16; uploadFiles sends 10.
        requestmessage.setType(16);
        requestmessage.setAccount(contactsource.getAccountName());
        requestmessage.setPassword(contactsource.getPin());
        requestmessage.setPhoneNumber(contactsource.getPhoneNumber());
        // String.valueOf turns a null device name into the text null; name N and language en give
        // N:en.
        requestmessage.setDeviceName((new StringBuffer(String.valueOf(contactsource.getDeviceName()))).append(':').append(contactsource.getLanguage()).toString());
        int flags = contactsource.getFlags();
        // Bits 1 and 0x20000000 are always set. With replace and full sync on and no source flags,
        // the value is 0x24002001.
        flags |= 1 | 0x20000000;
        if(contactsource.shouldReplace())
            flags |= 0x4000000;
        if(contactsource.needsFullContactSync())
            flags |= 0x2000;
        int count = contactsource.getContactCount();
        CountMessage countmessage = new CountMessage();
        countmessage.setType(1);
        countmessage.setCount(count);
        Log.log(0, (new StringBuffer("Sending ")).append(count).append(" contacts").toString());
        // beginSend runs before the headers and beginSendContacts after the data header, so the
        // source sees the header and contact phases separately.
        contactsource.beginSend();
        ContactProtocol.writeRequestHeader(dataoutputstream, requestmessage);
        ContactProtocol.writeRequestFlags(dataoutputstream, flags);
        ContactProtocol.writeDataHeader(dataoutputstream, countmessage);
        contactsource.beginSendContacts();
        // Exactly count contacts are pulled; a null one aborts with code 2 after the headers and
        // earlier contacts have already been written.
        for(int k = 0; k < count; k++)
        {
            ContactBook contact = contactsource.nextContact();
            if(contact == null)
            {
                Log.log(3, (new StringBuffer("Contact ")).append(k).append(" is null").toString());
                throw new ContactSyncException("Received null contact from phonebook", 2);
            }
            ContactProtocol.writeContact(dataoutputstream, contact);
            contactsource.contactSent();
        }

        ContactProtocol.writeEndRequest(dataoutputstream);
        // Flushing before the read hands the whole request to the server before this thread blocks
        // on the reply.
        dataoutputstream.flush();
        contactsource.endSend();
        contactsource.beginReceive();
        HeaderInfo headerinfo = ContactProtocol.readHeaderInfo(datainputstream);
        int status;
        if((status = headerinfo.getStatus()) >= 0)
        {
            // Non-negative statuses other than 3 end the exchange with nothing more read.
            if(status != 3)
                return;
            // The reply's device name is read only to advance the stream.
            ContactProtocol.readDeviceName(datainputstream);
            // countmessage now holds the reply's data header, whose count and flags drive the
            // rest.
            countmessage = ContactProtocol.readDataHeader(datainputstream);
            int updateCount = countmessage.getCount();
            contactsource.setExpectedCount(updateCount);
            contactsource.reserveCapacity(updateCount);
            // One ContactBook is reused for every received record.
            ContactBook contact2 = new ContactBook();
            long lastHeartbeat = 0L;
            Log.log(0, (new StringBuffer("Receiving ")).append(updateCount).append(" updates").toString());
            for(int i = 0; i < updateCount; i++)
            {
                System.currentTimeMillis();
                ContactProtocol.readContact(datainputstream, contact2);
                System.currentTimeMillis();
                long recordFlags = contact2.getFlags();
                // The top flag bits choose the action in this order: 0x4000000000000000 adds, else
                // 0x2000000000000000 deletes, else update; a record with both bits, such as
                // 0x6000000000000000, is added.
                if((recordFlags & 0x4000000000000000L) == 0x4000000000000000L)
                {
                    // Each action is retried once after any Throwable; a second failure propagates
                    // out of syncContacts.
                    try
                    {
                        contactsource.addContact(contact2);
                    }
                    catch(Throwable throwable1)
                    {
                        Log.log(3, (new StringBuffer("Unable to add contact: ")).append(throwable1).toString());
                        Log.log(3, "Trying once more; if unsuccessful, error out");
                        contactsource.addContact(contact2);
                    }
                } else
                if((recordFlags & 0x2000000000000000L) == 0x2000000000000000L)
                {
                    try
                    {
                        contactsource.deleteContact(contact2);
                    }
                    catch(Throwable throwable2)
                    {
                        Log.log(3, (new StringBuffer("Unable to delete contact: ")).append(throwable2).toString());
                        Log.log(3, "Trying once more; if unsuccessful, error out");
                        contactsource.deleteContact(contact2);
                    }
                } else
                {
                    try
                    {
                        contactsource.updateContact(contact2);
                    }
                    catch(Throwable throwable3)
                    {
                        Log.log(3, (new StringBuffer("Unable to update contact: ")).append(throwable3).toString());
                        Log.log(3, "Trying once more; if unsuccessful, error out");
                        contactsource.updateContact(contact2);
                    }
                }
                long now = System.currentTimeMillis();
                // Heartbeats go out at most about once per 2000 ms; lastHeartbeat starts at 0, so
                // the first record always sends one carrying 1. The short cast wraps above 32767,
                // so the 32768th record sends -32768.
                if(lastHeartbeat + 2000L < now)
                {
                    ContactProtocol.writeHeartbeat(dataoutputstream, (short)(i + 1));
                    lastHeartbeat = now;
                }
                contactsource.contactReceived();
                contact2.markSynced();
            }

            contactsource.endReceive();
            ContactProtocol.readEndResponse(datainputstream);
            int replyFlags = countmessage.getFlags();
            // 0x2000 equals 8192, so this tests that single bit of the reply flags; when set, a
            // last heartbeat with the full count goes out and a code 0 exception is thrown after
            // all updates were applied.
            if((replyFlags & 0x2000) == 8192)
            {
                ContactProtocol.writeHeartbeat(dataoutputstream, (short)updateCount);
                throw new ContactSyncException("Gateway has sent us the maximum number of contacts this phonebook can hold", 0);
            }
        } else
        {
            // The error text is read before the exception is chosen and travels with it.
            String s = ContactProtocol.readErrorMessage(datainputstream);
            switch(status)
            {
            // -2 maps to AuthException with code 1; every other negative status maps to
            // SyncException.
            case -2: 
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append("Account ");
                stringbuffer.append(contactsource.getAccountName());
                stringbuffer.append(" attempted to login with incorrect pin.");
                throw new AuthException(stringbuffer.toString(), 1, s);

            default:
                StringBuffer stringbuffer1 = new StringBuffer();
                stringbuffer1.append("Account ");
                stringbuffer1.append(contactsource.getAccountName());
                stringbuffer1.append(" contact sync failed");
                throw new SyncException(stringbuffer1.toString(), s);
            }
        }
    }

    public static void syncFiles(InputStream inputstream, OutputStream outputstream, FileSyncTask filesynctask)
        throws IOException, SyncException, AuthException, ProtocolException
    {
        DataInputStream datainputstream = new DataInputStream(inputstream);
        DataOutputStream dataoutputstream = new DataOutputStream(outputstream);
        RequestMessage requestmessage = new RequestMessage();
        requestmessage.setType(16);
        requestmessage.setAccount(filesynctask.getUsername());
        requestmessage.setPassword(filesynctask.getPin());
        requestmessage.setPhoneNumber(filesynctask.getPhoneNumber());
        requestmessage.setDeviceName((new StringBuffer(String.valueOf(filesynctask.getDeviceName()))).append(':').append(filesynctask.getLanguage()).toString());
        int flags = filesynctask.getFlags();
        // Only bit 1 is forced here; task flags 0 with transfer idle give 0x4000001.
        flags |= 1;
        if(filesynctask.isTransferIdle())
            flags |= 0x4000000;
        int count = filesynctask.getFileCount();
        CountMessage countmessage = new CountMessage();
        // The data type comes from the task rather than a fixed value.
        countmessage.setType(filesynctask.getDataType());
        countmessage.setCount(count);
        filesynctask.beginSyncRequest();
        ContactProtocol.writeRequestHeader(dataoutputstream, requestmessage);
        ContactProtocol.writeRequestFlags(dataoutputstream, flags);
        ContactProtocol.writeDataHeader(dataoutputstream, countmessage);
        filesynctask.beginSending();
        // getFile is indexed 0 to count - 1, so the task must hold count entries; flushTransfer
        // runs after each file.
        for(int k = 0; k < count; k++)
        {
            FileEntry fileentry = filesynctask.getFile(k);
            ContactProtocol.writeFile(dataoutputstream, fileentry);
            filesynctask.flushTransfer();
        }

        ContactProtocol.writeEndRequest(dataoutputstream);
        dataoutputstream.flush();
        filesynctask.endSending();
        filesynctask.beginSyncResponse();
        HeaderInfo headerinfo = ContactProtocol.readHeaderInfo(datainputstream);
        int status;
        if((status = headerinfo.getStatus()) >= 0)
        {
            if(status != 3)
                return;
            ContactProtocol.readDeviceName(datainputstream);
            countmessage = ContactProtocol.readDataHeader(datainputstream);
            int fileCount = countmessage.getCount();
            filesynctask.beginReceiving(fileCount);
            // One FileEntry is reused, and reset runs at the end of each record before the next
            // readFileMeta.
            FileEntry fileentry1 = new FileEntry();
            long lastHeartbeat = 0L;
            for(int i = 0; i < fileCount; i++)
            {
                ContactProtocol.readFileMeta(datainputstream, fileentry1);
                // Type 2 lets addFile read the file body from the stream before the hash, so
                // addFile must consume exactly that body; types 1, 4 and 8 read the hash first and
                // then act. Any other type reads no hash, so the next record is read straight
                // after its metadata.
                switch(fileentry1.getType())
                {
                case 1:
                    fileentry1.setHash(ContactProtocol.readFileHash(datainputstream));
                    filesynctask.deleteFile(fileentry1);
                    break;

                case 2:
                    filesynctask.addFile(fileentry1, datainputstream);
                    fileentry1.setHash(ContactProtocol.readFileHash(datainputstream));
                    break;

                case 4:
                    fileentry1.setHash(ContactProtocol.readFileHash(datainputstream));
                    filesynctask.updateFile(fileentry1);
                    break;

                case 8:
                    fileentry1.setHash(ContactProtocol.readFileHash(datainputstream));
                    filesynctask.uploadFile(fileentry1);
                    break;
                }
                long now = System.currentTimeMillis();
                // Same 2000 ms heartbeat schedule as contact sync, with the same short wrap of i +
                // 1.
                if(lastHeartbeat + 2000L < now)
                {
                    ContactProtocol.writeHeartbeat(dataoutputstream, (short)(i + 1));
                    lastHeartbeat = now;
                }
                filesynctask.ensureOpen();
                fileentry1.reset();
            }

            filesynctask.endReceiving();
            ContactProtocol.readEndResponse(datainputstream);
        } else
        {
            String s = ContactProtocol.readErrorMessage(datainputstream);
            switch(status)
            {
            case -2: 
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append("Account ");
                stringbuffer.append(filesynctask.getUsername());
                stringbuffer.append(" attempted to login with incorrect pin.");
                throw new AuthException(stringbuffer.toString(), 1, s);

            default:
                StringBuffer stringbuffer1 = new StringBuffer();
                stringbuffer1.append("Account ");
                stringbuffer1.append(filesynctask.getUsername());
                stringbuffer1.append(" file sync failed");
                throw new SyncException(stringbuffer1.toString(), s);
            }
        }
    }

    public static void uploadFiles(InputStream inputstream, OutputStream outputstream, FileSyncTask filesynctask)
        throws IOException, SyncException, AuthException, ProtocolException
    {
        DataInputStream datainputstream = new DataInputStream(inputstream);
        DataOutputStream dataoutputstream = new DataOutputStream(outputstream);
        RequestMessage requestmessage = new RequestMessage();
        requestmessage.setType(10);
        requestmessage.setAccount(filesynctask.getUsername());
        requestmessage.setPassword(filesynctask.getPin());
        requestmessage.setPhoneNumber(filesynctask.getPhoneNumber());
        requestmessage.setDeviceName((new StringBuffer(String.valueOf(filesynctask.getDeviceName()))).append(':').append(filesynctask.getLanguage()).toString());
        // The count is the task's received files, and the request flags are always 0.
        int count = filesynctask.getReceivedCount();
        CountMessage countmessage = new CountMessage();
        countmessage.setType(filesynctask.getDataType());
        countmessage.setCount(count);
        filesynctask.beginUploadRequest();
        ContactProtocol.writeRequestHeader(dataoutputstream, requestmessage);
        ContactProtocol.writeRequestFlags(dataoutputstream, 0);
        ContactProtocol.writeDataHeader(dataoutputstream, countmessage);
        filesynctask.sendFiles();
        for(int j = 0; j < count; j++)
        {
            FileEntry fileentry = filesynctask.getReceivedFile(j);
            InputStream inputstream1 = null;
            try
            {
                // closeStream runs in the finally even when opening or writing throws; if
                // openReceivedStream threw, it receives null.
                inputstream1 = filesynctask.openReceivedStream(j);
                ContactProtocol.writeFileWithData(dataoutputstream, fileentry, inputstream1);
            }
            finally
            {
                filesynctask.closeStream(inputstream1);
            }
            filesynctask.refresh();
        }

        ContactProtocol.writeEndRequest(dataoutputstream);
        dataoutputstream.flush();
        filesynctask.finishUpload();
        filesynctask.beginUploadResponse();
        HeaderInfo headerinfo = ContactProtocol.readHeaderInfo(datainputstream);
        int status;
        // Any non-negative status ends the upload at once, with no reply body read.
        if((status = headerinfo.getStatus()) >= 0)
            return;
        String s = ContactProtocol.readErrorMessage(datainputstream);
        switch(status)
        {
        case -2: 
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append("Account ");
            stringbuffer.append(filesynctask.getUsername());
            stringbuffer.append(" attempted to login with incorrect pin.");
            throw new AuthException(stringbuffer.toString(), 1, s);

        default:
            StringBuffer stringbuffer1 = new StringBuffer();
            stringbuffer1.append("Account ");
            stringbuffer1.append(filesynctask.getUsername());
            stringbuffer1.append(" file upload failed");
            throw new SyncException(stringbuffer1.toString(), s);
        }
    }
}
