/*
 * Encodes and decodes the binary messages of a backup sync exchange: contact records, file records
 * with optional file data, request and data headers, acknowledgements, heartbeats and end markers.
 * Numbers go big-endian through DataInputStream and DataOutputStream, and text travels as
 * zero-terminated ISO-8859-1 fields written by writeField and read back by readField. The contact,
 * file and request-header writers buffer their body in a ByteArrayOutputStream first, so a length
 * prefix that also counts its own bytes can be sent ahead of it. Contact fields are chosen by
 * walking fieldBits in the same order on both sides, guided by a presence bitmask. The static
 * debugLogging flag and progressMonitor are shared by every caller.
 */
package unnamed;

import com.calnorix.cellbackup.j2me.CBUtils;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

public class ContactProtocol implements ProtocolConstants {

    /**
     * Shared by all callers; when true, each method logs its entry, its exit and the values it
     * reads or writes through Log.write, with passwords shown as asterisks. It never changes the
     * bytes sent.
     */
    public static boolean debugLogging = false;

    /**
     * Builds the presence mask for writeContact by ORing in each fieldBits entry whose field
     * exists with a non-empty value. A value of only spaces still sets its bit, and writeField
     * then trims it to an empty field. A non-empty num-values string also sets bit 59 through the
     * constant below.
     */
    private static long getBitMask(ContactBook c) {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.getBitMask (contact: " + c + ")");
        }
        long bitmask = 0;
        for (int i = 0; i < fieldBits.length; i++) {
            long b = fieldBits[i];
            Field f = c.getField(b);
            String value;
            boolean isAbsentOrEmpty = (f == null || (value = f.getValue()) == null || value.length() == 0);
            if (!isAbsentOrEmpty) {
                bitmask |= b;
            }
        }
        if (c.getNumValues() != null && c.getNumValues().length() > 0) {
            if (ContactProtocol.debugLogging) {
                Log.write(0, "Including num values string: adding flag to bitmask");
            }
            bitmask |= 0x800000000000000L;
        }
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.getBitMask");
        }
        return bitmask;
    }

    /**
     * Reads one record in writeContact's layout: a two-byte length, an eight-byte mask, an
     * eight-byte record id, then one zero-terminated field per mask bit, in fieldBits order. The
     * length is only logged, so the field reads alone decide how many bytes are consumed.
     */
    public static void readContact(DataInputStream in, ContactBook c) throws IOException, ProtocolException {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.readContact");
        }
        int recordLength = in.readUnsignedShort();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Length: " + recordLength);
        }
        long flags = in.readLong();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Flags: " + StringUtil.toBinary(
                    flags));
        }
        c.setFlags(flags);
        long recordId = in.readLong();
        if (ContactProtocol.debugLogging) {
            Log.write(0,
                    "  RecordId: " + recordId);
        }
        c.setRecordId(recordId);
        for (int i = 0; i < fieldBits.length; i++) {
            long currentFlag = fieldBits[i];
            // No field id is on the stream, so fields must come in the writer's fieldBits order;
            // mask bits not listed in fieldBits are kept by setFlags, but no field is read for
            // them.
            if ((flags & currentFlag) == currentFlag) {
                String value = ContactProtocol.readField(in);
                if (ContactProtocol.debugLogging) {
                    Log.write(0, "    Read field["
                            + currentFlag + "]: " + value);
                }
                c.setField(currentFlag, value);
            }
        }
        // A zero here ends the record. Otherwise a device-info block follows, whose length counts
        // its own two bytes, and then a closing zero short. Example: 7 means 5 info bytes, after
        // which readEndResponse consumes the trailing short.
        int endLength = in.readUnsignedShort();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "Read ending length: " + endLength);
        }
        if (endLength > 0) {
            if (ContactProtocol.debugLogging) {
                Log.write(0, "Found device info bytes of length: " + (endLength - 2));
            }
            byte[] extraData = new byte[endLength - 2];
            in.readFully(extraData, 0, extraData.length);
            c.setDeviceInfo(extraData);
            ContactProtocol.readEndResponse(in);
        }
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.readContact (" + c + ")");
        }
    }

    /**
     * Reads the 14-byte header that writeDataHeader writes: a two-byte data type, then three
     * four-byte ints for the entry count, the maximum entries and the device flags.
     */
    public static CountMessage readDataHeader(DataInputStream input)
            throws IOException {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.readDataHeader");
        }
        CountMessage dataHeader = new CountMessage();
        int dataType = input.readUnsignedShort();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  DataType Id: " + dataType);
        }
        dataHeader.setDataType(dataType);
        int numEntries = input.readInt();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Num Entries: " + numEntries);
        }
        dataHeader.setNumEntries(numEntries);
        // Read to keep the stream aligned, but only logged and never stored in the header.
        int maxEntries = input.readInt();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Max Entries: " + maxEntries);
        }

        int deviceFlags = input.readInt();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Device Flags: "
                    + Integer.toBinaryString(deviceFlags));
        }
        dataHeader.setDeviceFlags(deviceFlags);

        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.readDataHeader");
        }

        return dataHeader;
    }

    /**
     * The result is an empty string, not null, when the terminator comes first.
     */
    public static String readDeviceName(DataInputStream in) throws IOException, ProtocolException {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.readDeviceName");
        }
        String deviceName = ContactProtocol.readField(in);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Device Name: " + deviceName);
        }
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.readDeviceName");
        }
        return deviceName;
    }

    /**
     * Consumes the two-byte terminator that closes a response; a non-zero value is only logged and
     * throws nothing.
     */
    public static void readEndResponse(DataInputStream in) throws IOException {
        int response = in.readUnsignedShort();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "End Response: " + response);
        }
        if (response != 0 && ContactProtocol.debugLogging) {
            Log.write(0, "Invalid End of Response");
        }
    }

    public static String readExplanation(DataInputStream in) throws IOException, ProtocolException {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.readExplanation");
        }
        String explanation = ContactProtocol.readField(in);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Explanation:  " + StringUtil.escape(explanation));
        }
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.readExplanation");
        }
        return explanation;
    }

    /**
     * Error messages share the explanation's wire form: one zero-terminated field.
     */
    public static String readErrorMessage(DataInputStream in) throws IOException, ProtocolException {
        return ContactProtocol.readExplanation(in);
    }

    /**
     * Always reads exactly 16 bytes, and readFully throws EOFException if the stream ends sooner;
     * this matches writeFile only when getHash returns 16 bytes.
     */
    public static byte[] readFileHash(DataInputStream input) throws IOException {
        byte[] hash = new byte[16];
        input.readFully(hash);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  [#] File Hash: 0x" + DateUtil.toHex(hash));
        }
        return hash;
    }

    /**
     * Reads a file record's meta information (record size, record id, action,
     * format, file size, file name and file url) into the given entry.
     *
     * @param c FileEntry
     * @param in DataInputStream
     */
    public static void readFileMeta(DataInputStream in, FileEntry c)
            throws IOException, ProtocolException {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.readFileMeta");
        }
        // Only logged. In writeFile's layout the hash follows the url, and it is left unread on
        // the stream here.
        int recordSize = in.readInt();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Record Size: " + recordSize);
        }
        // File record ids are four-byte ints, while contact record ids are eight-byte longs.
        int recordId = in.readInt();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Record Id: " + recordId);
        }
        c.setRecordId(recordId);
        int action = in.readUnsignedShort();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Action: " + action);
        }
        c.setAction(action);
        int format = in.readUnsignedShort();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Format: " + format);
        }
        c.setFormat(format);
        int fileSize = in.readInt();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  File Size: " + fileSize);
        }
        c.setFileSize(fileSize);
        String fileName = ContactProtocol.readField(in);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  File Name: " + fileName);
        }
        c.setFileName(fileName);
        String fileUrl = ContactProtocol.readField(in);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  File Url: " + fileUrl);
        }
        c.setFileUrl(fileUrl);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.readFileMeta");
        }
    }

    /**
     * Reads eight bytes: a four-byte length, which is only logged, and a four-byte type, the only
     * value stored.
     */
    public static HeaderInfo readHeaderInfo(DataInputStream in) throws IOException {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.readHeaderInfo");
        }
        HeaderInfo headerInfo = new HeaderInfo();
        int respLength = in.readInt();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Header Size: " + respLength);
        }
        int responseType = in.readInt();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Header Type: " + responseType);
        }
        headerInfo.setHeaderType(responseType);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.readHeaderInfo");
        }
        return headerInfo;
    }

    /**
     * Takes unsigned bytes up to a zero byte and turns each into the char with the same code,
     * which reverses writeField's ISO-8859-1 encoding. The terminator is consumed but not kept; if
     * the stream ends first, readUnsignedByte throws EOFException.
     */
    private static String readField(DataInputStream in) throws IOException, ProtocolException {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.readField");
        }
        StringBuffer value = new StringBuffer("");
        int nextByte;
        while ((nextByte = in.readUnsignedByte()) != 0) {
            if (nextByte == -1) {
                throw new ProtocolException("Unexpected end of data "
                        + "when reading variable length field");
            }
            value.append((char) nextByte);
        }
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.readField return("
                    + StringUtil.escape(value.toString()) + ")");
        }
        return value.toString();
    }

    /**
     * Flushes straight away so the peer gets the two-byte code without waiting for further output.
     */
    public static void writeAck(DataOutputStream out, short responseCode)
            throws IOException {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.writeAck " + responseCode);
        }
        out.writeShort(responseCode);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.writeAck");
        }
        out.flush();
    }

    /**
     * Sends a two-byte length, the buffered mask, record id, present fields and num-values field,
     * then an optional device-info block and a closing zero short.
     */
    public static void writeContact(DataOutputStream out, ContactBook c) throws IOException {

        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.writeContact");
        }
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);
        long bitMask = ContactProtocol.getBitMask(c);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Bitmask: " + StringUtil.toBinary(bitMask));
        }

        dataOut.writeLong(bitMask);
        long recordId = c.getRecordId();

        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Record Id: " + recordId);
        }
        dataOut.writeLong(recordId);

        // loop through the list of field-bits and see if each one is set in this contact,
        // if so then write the value of that field.
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Writing standard fields: ");
        }
        for (int i = 0; i < fieldBits.length; i++) {
            // Uses the same fieldBits order and bit test as readContact; i is passed to writeField
            // only for its log line.
            if ((bitMask & fieldBits[i]) == fieldBits[i]) {
                String field = c.getFieldValue(fieldBits[i]);
                ContactProtocol.writeField(dataOut, field, i);
                if (ContactProtocol.debugLogging) {
                    Log.write(0, "Wrote value [ " + field
                            + "] to protocol flag: " + fieldBits[i] + "(" + i + ")");
                }
            }
        }
        // write the number of values field
        ContactProtocol.writeField(dataOut, c.getNumValues(), -1);

        // The length counts the buffer plus its own two bytes. Example: a mask naming one field
        // "Ann" with no num values buffers 8 + 8 + 4 + 1 = 21 bytes, so 23 is sent. The num-values
        // field is always buffered, as a lone zero byte when it is null or empty; writeShort keeps
        // only the low 16 bits.
        int length = bytesOut.size() + 2;
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Record Length: " + length);
        }
        out.writeShort(length);

        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Writing buffer to actual stream");

        }
        byte[] rawData = bytesOut.toByteArray();


        for (int b = 0; b < rawData.length; b++) {
            out.write(rawData[b]);
        }

        byte[] extra = c.getDeviceInfo();

        if (extra != null && extra.length > 0) {
            if (ContactProtocol.debugLogging) {
                Log.write(0, "  Writing device-specific data");
            }
            int b = 0;
            // The block length counts its own two bytes, so 5 info bytes give 7, and readContact
            // subtracts 2.
            short br = (short) (2 + extra.length);
            out.writeShort(br);
            if (ContactProtocol.debugLogging) {
                Log.write(0, "  Writing extra data of length: " + br);
            }
            for (int x = 0; x < extra.length; x++) {
                out.write(extra[x]);
            }
        } else {
            if (ContactProtocol.debugLogging) {
                Log.write(0, "No extra device-specific data for this contact");
            }
        }
        // Ends the record when no info block was written, and otherwise follows the block, where
        // readContact's readEndResponse consumes it.
        out.writeShort(0);
        out.flush();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.writeContact return(void)");
        }
    }

    /**
     * Sends the two-byte code, flushed on its own, then each argument as an eight-byte id. No
     * count comes before the ids, so their end is not marked in this output. Every element must be
     * a Long, or the cast throws ClassCastException.
     */
    public static void writeContactAck(DataOutputStream out, AckMessage ack)
            throws IOException {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.writeContactAck");
        }
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Ack Code: " + ack.getCode());
        }
        out.writeShort(ack.getCode());
        out.flush();
        Enumeration ids = ack.getArguments();
        for (int i = 0; ids.hasMoreElements();) {
            Long id = (Long) ids.nextElement();
            if (ContactProtocol.debugLogging) {
                Log.write(0, "    Record Id[" + (i++) + "]: "
                        + id.longValue());
            }
            out.writeLong(id.longValue());
        }
        out.flush();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.writeContactAck");
        }
    }

    /**
     * Matches readDataHeader's 14-byte layout, except that the maximum entry count is always sent
     * as 0.
     */
    public static void writeDataHeader(DataOutputStream out,
            CountMessage dataHeader) throws IOException {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.writeDataHeader");
        }
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  DataType Id: " + dataHeader.getDataType());
        }
        out.writeShort(dataHeader.getDataType());
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Num Entries: " + dataHeader.getNumEntries());
        }
        out.writeInt(dataHeader.getNumEntries());

        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Max Entries: " + 0);
        }
        out.writeInt(0);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Device Flags: " + Integer.toBinaryString(
                    dataHeader.getDeviceFlags()));
        }

        out.writeInt(dataHeader.getDeviceFlags());

        out.flush();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.writeDataHeader");
        }
    }
    /**
     * Two zero bytes, since a new byte array is zero-filled; the array is shared, never changed,
     * and on the stream it equals a zero short.
     */
    private static final byte[] endRequestBytes = new byte[2];

    /**
     * Writes the 0x00 0x00 at the end of a stream of records.
     *
     * @param out OutputStream
     * @throws IOException
     */
    public static void writeEndRequest(OutputStream out) throws IOException {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.writeEndRequest");
        }
        out.write(endRequestBytes, 0, endRequestBytes.length);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.writeEndRequest");
        }
        out.flush();
    }

    /**
     * Writes a file to the stream by writing (as DataOutputStream)  everything
     * up to the file contents with the passed-in DataOutputStream, and written
     * as the file data, from the fileIn InputStream.
     *
     * @param out DataOutputStream
     * @param c FileEntry
     * @throws IOException
     */
    public static void writeFileWithData(
            DataOutputStream out, FileEntry c, InputStream fileIn) throws IOException {

        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.writeFile");
        }

        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);

        int size = c.getFileSize();
        String filename = c.getFileName();
        String fileUrl = c.getFileUrl();

        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Record Id: " + c.getRecordId());
        }
        dataOut.writeInt(c.getRecordId());
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Action: " + c.getAction());
        }
        dataOut.writeShort(c.getAction());
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Format: " + c.getFormat());
        }
        dataOut.writeShort(c.getFormat());
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  File Size: " + size);
        }
        dataOut.writeInt(size);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  File Name: " + filename);
        }
        ContactProtocol.writeField(dataOut, filename, 0);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Path to File: " + fileUrl);
        }
        ContactProtocol.writeField(dataOut, fileUrl, 1);

        // compute the "record size" from the buffered fields, 4 more bytes and the hash
        int length = bytesOut.size() + 4 + c.getHash().length;

        // With data, the size also counts getFileSize, so fileIn must deliver exactly that many
        // bytes. Example: a 5-character name and a 10-character url buffer 12 + 6 + 11 = 29 bytes;
        // with a 16-byte hash the size is 49 without data, or 1049 with a 1000-byte file.
        if (fileIn != null) {
            // add the size of the FILE DATA to the total record size
            length += c.getFileSize();
        }
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Record Size: " + length);
        }
        out.writeInt(length);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Start writing buffer to the actual stream.");

        }
        // write the stringy data
        out.write(bytesOut.toByteArray());


        if (fileIn != null) {
            // The buffer size must be positive, since it divides size. Example: a 10000-byte file
            // with a 4096-byte buffer gives 2 steps, while full reads call step three times, so
            // the count rounds down.
            int bufferSize = AppState.getReadBufferSize();
            int numSteps = size / bufferSize;

            if (ContactProtocol.debugLogging) {
                Log.write(0, "  Read buffer length: " + bufferSize);
            }
            if (ContactProtocol.debugLogging) {
                Log.write(0, "  Num steps: " + numSteps);
            }

            // set the number of steps for this backup
            progressMonitor = GlobalState.getCurrentSession();
            // progressMonitor is static, so each file upload replaces it for every caller of this
            // class.
            progressMonitor.setStepCount(numSteps);

            if (ContactProtocol.debugLogging) {
                Log.write(0, "  Streaming file data...");
            }
            int read = 0;
            int totalRead = 0;
            byte[] buffer = new byte[bufferSize];

            long startRead = System.currentTimeMillis();

            // read returns -1 only at end of stream, and a zero-length read writes nothing and
            // does not step. Each chunk goes straight to out, so the whole file is never held in
            // memory.
            while ((read = fileIn.read(buffer)) >= 0) {
                if (read > 0) {
                    totalRead += read;
                    out.write(buffer, 0, read);
                    // increment the progress monitoring
                    progressMonitor.step();

                }
            }
            if (ContactProtocol.debugLogging) {
                Log.write(0, "  Done reading/writing stream.  Read/Wrote "
                        + totalRead + " bytes.");
            }
        }

        // write the hash to the stream
        if (ContactProtocol.debugLogging) {
            Log.write(0, "    [#] File Hash: " + DateUtil.toHex(c.getHash()));
        }

        // The hash always closes the record, after the file data when there is any.
        out.write(c.getHash());

        out.flush();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.writeFile");
        }
    }

    /**
     * On-write method...this method does not write the data.  It only writes
     * the meta information and the hash to the passed-in DataOutputStream.
     */
    public static void writeFile(DataOutputStream out, FileEntry c)
            throws IOException {

        // Same layout and size formula as writeFileWithData without data, so the size leaves out
        // getFileSize even though the file-size field still carries it.
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.writeFile");
        }

        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);

        int size = c.getFileSize();
        String filename = c.getFileName();
        String fileUrl = c.getFileUrl();

        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Record Id: " + c.getRecordId());
        }
        dataOut.writeInt(c.getRecordId());
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Action: " + c.getAction());
        }
        dataOut.writeShort(c.getAction());
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Format: " + c.getFormat());
        }
        dataOut.writeShort(c.getFormat());
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  File Size: " + size);
        }
        dataOut.writeInt(size);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  File Name: " + filename);
        }
        ContactProtocol.writeField(dataOut, filename, 0);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Path to File: " + fileUrl);
        }
        ContactProtocol.writeField(dataOut, fileUrl, 1);

        // compute the "record size" from the buffered fields, 4 more bytes and the hash
        int length = bytesOut.size() + 4 + c.getHash().length;
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Record Size: " + length);
        }
        out.writeInt(length);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Start writing buffer to the actual stream.");

        }
        // write the stringy data
        out.write(bytesOut.toByteArray());

        // write the hash to the stream
        if (ContactProtocol.debugLogging) {
            Log.write(0, "    [#] File Hash: " + DateUtil.toHex(c.getHash()));
        }
        out.write(c.getHash());

        out.flush();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.writeFile");
        }
    }

    /**
     * Sends code plus 10 as a short; for example, code 1 goes out as 11.
     */
    public static void writeHeartbeat(DataOutputStream pout, short code)
            throws IOException {
        int heartbeat = code + 10;
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.writeHeartbeat " + heartbeat);
        }
        pout.writeShort(heartbeat);
        pout.flush();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.writeHeartbeat");
        }
    }
    /**
     * Taken again from the current session before each upload with data.
     */
    private static ActionProcessor progressMonitor = GlobalState.getCurrentSession();

    public static void writeRequestFlags(DataOutputStream out, int flags)
            throws IOException {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.writeRequestFlags ("
                    + Integer.toBinaryString(flags) + ")");
        }
        out.writeInt(flags);
        out.flush();
    }

    /**
     * Username, password, phone number and device name are always written, as a lone zero byte
     * when null. Language, the new password and the version string are written only when set, and
     * nothing marks which optional fields are present. The four-byte length in front counts
     * itself.
     */
    public static void writeRequestHeader(DataOutputStream out,
            RequestMessage r) throws IOException {
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.writeRequestHeader");
        }
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Request Type: " + r.getRequestType());
        }
        dataOut.writeInt(r.getRequestType());
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Username: " + r.getUsername());
        }
        ContactProtocol.writeField(dataOut, r.getUsername(), 0);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Password: ****");
        }
        ContactProtocol.writeField(dataOut, r.getPassword(), 1);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Phone Number: " + r.getPhoneNumber());
        }
        ContactProtocol.writeField(dataOut, r.getPhoneNumber(),
                2);
        String deviceName = r.getDeviceName();

        if (ContactProtocol.debugLogging) {
            Log.write(0, "  DeviceName:lang: " + deviceName);
        }

        ContactProtocol.writeField(dataOut, deviceName,
                3);

        // send the language, if set
        if (r.getLanguage() != null) {
            if (ContactProtocol.debugLogging) {
                Log.write(0, "  Language: "
                        + r.getLanguage());
            }
            ContactProtocol.writeField(dataOut, r.getLanguage(),
                    4);
        }

        // send the new password, if set
        if (r.getNewPassword() != null) {
            if (ContactProtocol.debugLogging) {
                Log.write(0, "  New Password: ****");
            }
            ContactProtocol.writeField(dataOut, r.getNewPassword(),
                    5);
        }

        String versionAndSchedule = null;
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  App Version: "
                    + r.getAppVersion());
        }
        // Joins the app version, the schedule settings and nextSyncTime with colons, for example
        // "1.2:2030705:" followed by the next sync time.
        if (r.getAppVersion() != null) {
            versionAndSchedule = r.getAppVersion();
            versionAndSchedule += ":";

            // Calendar.getInstance splits the schedule time using the default time zone.
            Calendar now = Calendar.getInstance();
            now.setTime(new Date(AppState.getAutoSyncScheduleTime()));
            String settings = "";
            int mode = AppState.getScheduleMode();

            // A disabled schedule goes out as mode 0 whatever mode is stored, which also puts "00"
            // in the day position.
            if (!AppState.isScheduleEnabled()) {
                mode = 0;
            }

            settings = settings + mode;
            int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
            int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
            int minuteOfHour = now.get(Calendar.MINUTE);

            // append the two-digit day for the schedule mode, "00" otherwise
            switch (mode) {
                // Mode 3 swaps in the day of the month and falls through to mode 2's padding.
                // Example: mode 2 on a Tuesday (DAY_OF_WEEK 3) at 07:05 gives "2030705"; mode 3 on
                // the 14th at 21:30 gives "3142130"; mode 1 at 09:00 gives "1000900".
                case 3:
                    // mode 3 uses the day of the month instead of the day of the week
                    dayOfWeek = now.get(Calendar.DAY_OF_MONTH);
                case 2:
                    settings = settings
                            + (dayOfWeek < 10 ? "0" + dayOfWeek : "" + dayOfWeek);
                    break;
                default:
                    settings = settings + "00";
                    break;
            }
            // Hour and minute are each padded to two digits, so the settings are the mode followed
            // by six digits.
            settings = settings + (hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay);
            settings = settings + (minuteOfHour < 10 ? "0" + minuteOfHour : ""
                    + minuteOfHour);

            versionAndSchedule += settings;

            long nextSyncTime = CBUtils.nextSyncTime(r.getSyncSchedule());
            versionAndSchedule += ":" + nextSyncTime;

            if (ContactProtocol.debugLogging) {
                Log.write(0,
                        "Writing version and sync schedule: " + versionAndSchedule);
            }
            ContactProtocol.writeField(dataOut, versionAndSchedule,
                    6);
        }

        int length = bytesOut.size() + 4;
        if (ContactProtocol.debugLogging) {
            Log.write(0, "  Header Size: " + length);
        }
        out.writeInt(length);

        out.write(bytesOut.toByteArray());

        out.flush();
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.writeRequestHeader");
        }
    }

    /**
     * Writes the trimmed value's ISO-8859-1 bytes, then one zero byte. Null, empty and all-space
     * values all become a lone zero byte, which readField returns as an empty string, and leading
     * or trailing spaces are lost on the way back. fieldId is used only for logging.
     */
    private static void writeField(DataOutputStream out, String fieldValue,
            int fieldId) throws IOException {

        // NPE-proof the field-writing
        if (fieldValue != null) {
            fieldValue = fieldValue.trim();
        }

        if (ContactProtocol.debugLogging) {
            Log.write(0, "(+) PS.writeField ( Field ID: "
                    + fieldId + " fieldValue: " + fieldValue + ")");
        }

        // if the fieldValue is null, don't write anything...just write the 0x00
        // to represent the field's end
        if (fieldValue != null && fieldValue.length() > 0) {
            byte[] b = fieldValue.getBytes("ISO-8859-1");
            out.write(b);
        }

        out.write(0);
        if (ContactProtocol.debugLogging) {
            Log.write(0, "(-) PS.writeField");
        }
    }
}
