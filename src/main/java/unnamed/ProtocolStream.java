/*
 * Encodes and decodes a binary request/response protocol over data streams: request headers, data
 * headers, contact and file records, acks, heartbeats and end markers. Writers that need a length
 * prefix first serialize into a ByteArrayOutputStream, then write the computed length and copy the
 * buffered bytes after it. Variable-length text is carried as zero-terminated ISO-8859-1 strings,
 * written by writeField and read back by readField. Contact records mark which fields are present
 * with a 64-bit mask tested against fieldBits, which comes from ProtocolFieldIds. All methods are
 * static and share the logEnabled switch, the two-byte end marker and a progress tracker obtained
 * once at class load.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import com.calnorix.cellbackup.j2me.TimeUtils;

public class ProtocolStream implements ProtocolFieldIds {
	/**
	 * Gates every Logger call in the class; it is public and mutable, so any caller can switch
	 * tracing on or off for all streams at once.
	 */
	public static boolean logEnabled = false;
	/**
	 * Never assigned, so both bytes keep Java's default zero; writeEndRequest sends it as the
	 * terminator that readEndResponse reads as a zero short.
	 */
	private final static byte[] endOfResponse = new byte[2];
	/**
	 * Taken from SessionState when the class initializes; writeFileWithData reports to this same
	 * instance, so a handler set in SessionState later is not seen here.
	 */
	private static Connection2 progressTracker = SessionState.getHandler();

	/**
	 * Reads a single file meta information header into the given entry.
	 */
	public static void readFileMeta(DataInputStream dis, FileEntry fle) throws IOException, ProtocolException
	{
		// Layout read in order: int record size, int id, unsigned short action, unsigned short
		// format, int file size, then zero-terminated name and path. This matches what writeFile
		// puts before its trailing hash bytes. The first size is only logged and is then
		// overwritten by the file size at the second readInt.
		if (logEnabled) Logger.log(0,"(+) PS.readFileMeta");
		int size = dis.readInt();
		if (logEnabled) Logger.log(0,"  Record Size: "+ size);
		int id = dis.readInt();
		if (logEnabled) Logger.log(0,"  Record Id: "+ id);
		fle.setId(id);

		int value = dis.readUnsignedShort();
		if (logEnabled) Logger.log(0,"  Action: "+ value);
		fle.setState(value);
		value = dis.readUnsignedShort();
		if (logEnabled) Logger.log(0,"  Format: "+ value);
		fle.setFormat(value);

		size = dis.readInt();
		if (logEnabled) Logger.log(0,"  File Size: "+ size);
		fle.setSize(size);
		String fileName = readField(dis);
		if (logEnabled) Logger.log(0,"  File Name: "+ fileName);
		fle.setName(fileName);
		fileName = readField(dis);
		if (logEnabled) Logger.log(0,"  File Url: "+ fileName);
		fle.setPath(fileName);
		if (logEnabled) Logger.log(0,"(-) PS.readFileMeta");
	}

	
	/**
	 * Sets the bit of each fieldBits entry whose FieldEntry exists and has a non-empty name. For
	 * example, if only the second entry qualifies and the contact name is non-empty, the result is
	 * fieldBits[1] | 0x0800000000000000.
	 */
	private static long getBitMask(ContactBook po){
		if (logEnabled) Logger.log(0,"(+) PS.getBitMask (contact: "+po+")");
		long mask = 0;
		boolean isNullFlag = false;
		FieldEntry entry = null;
		for (int i = 0; i < fieldBits.length; i++) {
			entry = po.getEntry(fieldBits[i]);
			if ( entry == null || 
				( (entry.getName() == null) || 
				  (entry.getName().length() == 0))){
				isNullFlag = true;
			} else {
				isNullFlag = false;
			}
			if (isNullFlag == false ){
				mask |= fieldBits[i];
			}
		}
		if (po.getName() != null && po.getName().length() > 0){
			if (logEnabled) Logger.log(0,"Including num values string: adding flag to bitmask");
			// This high bit only signals that the name string is non-empty; writeContact writes
			// the name field whether or not the bit is set.
			mask |= 0x800000000000000L;
		}
		if (logEnabled) Logger.log(0,"(-) PS.getBitMask");
		return mask;
	}
	
	public static void readContact(DataInputStream dis, ContactBook po) throws IOException, ProtocolException
	{
		if (logEnabled) Logger.log(0,"(+) PS.readContact");
		// The leading length is only logged; nothing here uses it to bound the bytes read.
		int recordSize = dis.readUnsignedShort();
		if (logEnabled) Logger.log(0,"  Length: "+ recordSize);
		long mask = dis.readLong();
		if (logEnabled) Logger.log(0,"  Flags: "+ TextUtils.toBinaryString(mask));
		// The presence mask read from the stream is what gets stored through setTimestamp.
		po.setTimestamp(mask);
		long recordId = dis.readLong();
		if (logEnabled) Logger.log(0,"  RecordId: "+ recordId);
		po.setContactId(recordId);

		long tempFieldBit = 0;
		// Fields are read in fieldBits order and only for bits set in the mask, so this order must
		// match the order writeContact writes them in.
		for (int i=0;i < fieldBits.length;i++){
			tempFieldBit = fieldBits[i];
			if ( ( mask & tempFieldBit ) == tempFieldBit){
				String value = readField(dis);
				if (logEnabled) Logger.log(0,"    Read field["+tempFieldBit+"]: "+value);
				po.putEntry(tempFieldBit, value);
			}
		}
		// A zero trailing length means no device data. Otherwise the length counts its own two
		// bytes: a value of 12 gives a 10-byte payload, followed by a zero short that
		// readEndResponse consumes.
		recordSize = dis.readUnsignedShort();
		if (logEnabled) Logger.log(0,"Read ending length: "+ recordSize);
		if (recordSize > 0){
			// Rejects the value 1, which would otherwise make recordSize - 2 negative and fail the
			// array allocation.
			if (recordSize < 2) {
				throw new ProtocolException("Invalid device info length: " + recordSize);
			}
			if (logEnabled) Logger.log(0,"Found device info bytes of length: "+(recordSize -2));
			byte[] data = new byte[recordSize -2];
			dis.readFully(data, 0, data.length);
			po.setData(data);
			//Size of zero will come after
			readEndResponse(dis);
		}
		if (logEnabled) Logger.log(0,"(-) PS.readContact ("+po+")");
	}

	public static void writeContact(DataOutputStream dos, ContactBook po) throws IOException {
		if (logEnabled) Logger.log(0,"(+) PS.writeContact");
		long mask = 0;
		// Mask, id and fields are buffered first so the total length can be written ahead of them.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos2 = new DataOutputStream(baos);
		
		mask = getBitMask(po);
		if (logEnabled) Logger.log(0,"  Bitmask: "+ TextUtils.toBinaryString(mask));
		dos2.writeLong(mask);
		long recordId = po.getContactId();
		if (logEnabled) Logger.log(0,"  Record Id: "+ recordId);
		dos2.writeLong(recordId);

		if (logEnabled) Logger.log(0,"  Writing standard fields: ");
		for (int i = 0; i < fieldBits.length; i++) {
			// Writes each present field in fieldBits order; the index i passed to writeField only
			// appears in its log line.
			if ((mask & fieldBits[i]) == fieldBits[i]) {
				String fieldValue = po.getLabel(fieldBits[i]);
				writeField(dos2, fieldValue, i);
				if (logEnabled) Logger.log(0,"Wrote value [ "+fieldValue+"] to protocol flag: "+
						fieldBits[i]+"("+i+")");
			}
		}
		String numstr = po.getName();
		// The name is always written; when it is null or blank this is just a single zero byte.
		writeField(dos2, numstr, -1);

		byte[] packetBytes = baos.toByteArray();
		// The length counts its own two bytes, so 30 buffered bytes give 32. writeShort keeps only
		// the low 16 bits, so totals above 65535 do not survive on the wire.
		int recordLength = packetBytes.length + 2;
		if (logEnabled) Logger.log(0,"  Record Length: "+ recordLength);
		dos.writeShort(recordLength);
		if (logEnabled) Logger.log(0,"  Writing buffer to actual stream");
		for (int i = 0; i < packetBytes.length; i++) {
			dos.write(packetBytes[i]);
		}
		byte[] extraData = po.getData();
		if (extraData != null && extraData.length > 0){
			if (logEnabled) Logger.log(0,"  Writing device-specific data");
			//Write the extra info
			short length = (short) (extraData.length + 2);
			dos.writeShort(length);
			if (logEnabled) Logger.log(0, "  Writing extra data of length: "+length);
			for (int i = 0; i < extraData.length; i++) {
				dos.write(extraData[i]);
			}
		} else {
			if (logEnabled) Logger.log(0,"No extra device-specific data for this contact");
		}
		//End the record
		dos.writeShort(0);
		dos.flush();
		if (logEnabled) Logger.log(0,"(-) PS.writeContact return(void)");
	}

	public static void writeContactAck(DataOutputStream dos, AckMessage ackm) throws IOException {
		if (logEnabled) Logger.log(0,"(+) PS.writeContactAck");
		//Write header and ack code
		if (logEnabled) Logger.log(0,"  Ack Code: "+ackm.getCode());
		// The code is flushed on its own before any arguments are sent.
		dos.writeShort(ackm.getCode());
		dos.flush();//Flush to send ack
		
		Enumeration args = ackm.getArguments();
		int count = 0;
		// Each argument must be a Long (any other type fails the cast) and is written as 8 bytes.
		// No count is written, so the receiver has to know how many ids follow.
		while (args.hasMoreElements()) {
			Long element = (Long) args.nextElement();
			if (logEnabled) Logger.log(0,"    Record Id["+(count++)+"]: "+element.longValue());
			dos.writeLong(element);
		}
		dos.flush();
		if (logEnabled) Logger.log(0,"(-) PS.writeContactAck");
	}

	public static void writeDataHeader(DataOutputStream dos, DataHeader hdr) throws IOException {
		if (logEnabled) Logger.log(0,"(+) PS.writeDataHeader");
		if (logEnabled) Logger.log(0,"  DataType Id: "+ hdr.getDataType());
		// Layout: short type, int entry count, int max entries (always 0 here), int device flags.
		// This is the same layout readDataHeader reads.
		dos.writeShort(hdr.getDataType());
		if (logEnabled) Logger.log(0,"  Num Entries: "+ hdr.getNumEntries());
		dos.writeInt(hdr.getNumEntries());
		if (logEnabled) Logger.log(0,"  Max Entries: "+ 0);
		dos.writeInt(0);
		if (logEnabled) Logger.log(0,"  Device Flags: "+ Integer.toBinaryString(hdr.getDeviceFlags()));
		dos.writeInt(hdr.getDeviceFlags());
		dos.flush();
		if (logEnabled) Logger.log(0,"(-) PS.writeDataHeader");
	}

	public static void writeFile(DataOutputStream dos, FileEntry fle) throws IOException 
    {
		if (logEnabled) Logger.log(0,"(+) PS.writeFile");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos2 = new DataOutputStream(baos);

		String name = null;
		String path = null;
		int size = fle.getSize();
		name = fle.getName();
		path = fle.getPath();
		int recordLength = -1;
		if (logEnabled) Logger.log(0,"  Record Id: "+ fle.getId());
		dos2.writeInt(fle.getId());
		if (logEnabled) Logger.log(0,"  Action: "+ fle.getState());
		dos2.writeShort(fle.getState());
		if (logEnabled) Logger.log(0,"  Format: "+ fle.getFormat());
		dos2.writeShort(fle.getFormat());
		if (logEnabled) Logger.log(0,"  File Size: "+ size);
		dos2.writeInt(size);
		if (logEnabled) Logger.log(0,"  File Name: "+ name);
		writeField(dos2, name, 0);
		if (logEnabled) Logger.log(0,"  Path to File: "+ path);
		writeField(dos2, path, 1);

		// The length covers the buffered header bytes, 4 bytes for the length int itself and the
		// hash bytes from getData(). For example, 40 + 4 + 16 = 60.
		recordLength = baos.size() + 4+fle.getData().length;
		if (logEnabled) Logger.log(0,"  Record Size: "+ recordLength);
		
		dos.writeInt(recordLength);
		if (logEnabled) Logger.log(0,"  Start writing buffer to the actual stream.");
		dos.write(baos.toByteArray());
		
		if (logEnabled) Logger.log(0,"    [#] File Hash: "+CommonUtil.toHex(fle.getData()));
		dos.write(fle.getData());
		dos.flush();
		if (logEnabled) Logger.log(0,"(-) PS.writeFile");
    }
	
	
	public static void writeFileWithData(DataOutputStream dos, FileEntry fle, InputStream fis) throws IOException 
    {
		if (logEnabled) Logger.log(0,"(+) PS.writeFile");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos2 = new DataOutputStream(baos);

		String name = null;
		String path = null;
		int size = fle.getSize();
		name = fle.getName();
		path = fle.getPath();
		int recordLength = -1;
		if (logEnabled) Logger.log(0,"  Record Id: "+ fle.getId());
		dos2.writeInt(fle.getId());
		if (logEnabled) Logger.log(0,"  Action: "+ fle.getState());
		dos2.writeShort(fle.getState());
		if (logEnabled) Logger.log(0,"  Format: "+ fle.getFormat());
		dos2.writeShort(fle.getFormat());
		if (logEnabled) Logger.log(0,"  File Size: "+ size);
		dos2.writeInt(size);
		if (logEnabled) Logger.log(0,"  File Name: "+ name);
		writeField(dos2, name, 0);
		if (logEnabled) Logger.log(0,"  Path to File: "+ path);
		writeField(dos2, path, 1);

		recordLength = baos.size() + 4+fle.getData().length;

		//include the file contents in the record length
		if (fis != null) {
			// Adds the declared size, but the copy loop below writes whatever the stream yields.
			// The stream therefore has to deliver exactly getSize() bytes for the length to match.
			recordLength += fle.getSize();
		}
		if (logEnabled) Logger.log(0,"  Record Size: "+ recordLength);
		
		dos.writeInt(recordLength);
		if (logEnabled) Logger.log(0,"  Start writing buffer to the actual stream.");
		dos.write(baos.toByteArray());
		if (fis != null) {
			int bufferLength = ApplicationData.getFileReadBufferLength();
			// Integer division: with 10000 bytes and a 4096-byte buffer this gives 2 steps, while
			// the loop advances once per non-empty read (3 times if each read fills the buffer). A
			// buffer length of zero throws ArithmeticException here.
			int numSteps = size / bufferLength;
			if (logEnabled) Logger.log(0,"  Read buffer length: "+ bufferLength);
			if (logEnabled) Logger.log(0,"  Num steps: "+ numSteps);
			progressTracker.setProgress(numSteps);

			//read and write file
			if (logEnabled) Logger.log(0,"  Streaming file data...");

			byte[] data = new byte[bufferLength];
			int read = 0;
			int totalRead = 0;
			// read returns -1 only at end of stream. Zero-byte reads are skipped and do not
			// advance progress.
			while ((read = fis.read(data)) >= 0) {
				if (read > 0) {
					totalRead += read;
					dos.write(data, 0, read);
					progressTracker.advance();
				}
			}
			if (logEnabled) Logger.log(0,"  Done reading/writing stream.  Read/Wrote "+totalRead+" bytes.");
		}
		if (logEnabled) Logger.log(0,"    [#] File Hash: "+CommonUtil.toHex(fle.getData()));
		// The hash goes after the file contents, in the same trailing position as in writeFile.
		dos.write(fle.getData());
		dos.flush();
		if (logEnabled) Logger.log(0,"(-) PS.writeFile");
    }
	
	private static void writeField(DataOutputStream dos, String fieldValue, int fieldId) throws IOException {
		if (logEnabled) Logger.log(0,"(+) PS.writeField ( Field ID: "+ fieldId+" fieldValue: "+fieldValue+")");
		// Values are trimmed before encoding. Null, empty or whitespace-only input produces only
		// the zero terminator, and readField returns that as an empty string. Characters outside
		// ISO-8859-1 are replaced during encoding, and an embedded zero char would end the field
		// early on read.
		if (fieldValue != null)
			fieldValue = fieldValue.trim();
		
		if (fieldValue != null && fieldValue.length() > 0) {
			dos.write(fieldValue.getBytes("ISO-8859-1"));
		}
		dos.write(0);
		if (logEnabled) Logger.log(0,"(-) PS.writeField");
	}

	public static void writeHeartbeat(DataOutputStream dos, short requestType) throws IOException {
		// The heartbeat code is the request type plus 10, so request type 3 sends 13 as a short.
		int heartbeat = requestType + 10;
		if (logEnabled) Logger.log(0,"(+) PS.writeHeartbeat "+heartbeat);
		dos.writeShort(heartbeat);
		dos.flush();
		if (logEnabled) Logger.log(0,"(-) PS.writeHeartbeat");
	}

	public static void writeRequestFlags(DataOutputStream dos, int requestFlags) throws IOException {
		if (logEnabled) Logger.log(0,"(+) PS.writeRequestFlags (" + Integer.toBinaryString(requestFlags) +")");
		// A bare 4-byte int with no length or tag; the receiver must expect it at this point in
		// the exchange.
		dos.writeInt(requestFlags);
		dos.flush();
	}

	public static void writeRequestHeader(DataOutputStream dos, Request request) throws IOException {
		if (logEnabled) Logger.log(0,"(+) PS.writeRequestHeader");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Despite its name, this DataOutputStream writes into baos so the header size can be
		// computed first.
		DataOutputStream dis = new DataOutputStream(baos);
		if (logEnabled) Logger.log(0,"  Request Type: " + request.getRequestType());
		dis.writeInt(request.getRequestType());

		String username = request.getUsername();
		if (logEnabled) Logger.log(0,"  Username: " + username);
		// Fields 0 to 3 are always written, even when null, so they always occupy fixed positions
		// after the request type.
		writeField(dis, username, 0);

		String password = request.getPassword();
		if (logEnabled) Logger.log(0,"  Password: ****");
		writeField(dis, password, 1);

		if (logEnabled) Logger.log(0,"  Phone Number: " + request.getPhoneNumber());
		writeField(dis, request.getPhoneNumber(), 2);
		String deviceLang = request.getDeviceName();
		if (logEnabled) Logger.log(0,"  DeviceName:lang: " + deviceLang);
		writeField(dis, deviceLang, 3);

		// Language and new password are written only when non-null. The fields after them then
		// shift position, and nothing in the stream marks which ones were omitted.
		if (request.getLanguage() != null) {
			if (logEnabled) Logger.log(0,"  Language: " + request.getLanguage());
			writeField(dis, request.getLanguage(), 4); //language
		}
		if (request.getNewPassword() != null) {
			if (logEnabled) Logger.log(0,"  New Password: ****");
			writeField(dis, request.getNewPassword(), 5);
		}
		
		if (logEnabled) Logger.log(0,"  App Version: " + request.getAppVersion());
		
		// Builds "version:SSDDHHMM:next", where SS is the schedule number and DD, HH and MM are
		// two digits each. For example, schedule 2 on a Tuesday (Calendar.TUESDAY is 3) at 09:05
		// gives "2030905". When version is null, no version or schedule field is written at all.
		if (request.getAppVersion() != null) {
    		StringBuffer tmpBuffer = new StringBuffer(request.getAppVersion());
            tmpBuffer.append(":");
            
            Calendar scheduledTime = Calendar.getInstance();
            scheduledTime.setTime(new Date(ApplicationData.getAutoSyncScheduleTime()));
            
            String scheduleString = "";
    		int schedule = ApplicationData.getAutoSyncSchedule();
            
    		// With auto-sync disabled, schedule is forced to 0, so the day becomes "00" even
    		// though the time digits are still sent.
    		if (!ApplicationData.isAutoSyncEnabled())
    			schedule = 0;
    		
            scheduleString += schedule;
            
            int dayOfWeekOrMonth = scheduledTime.get(Calendar.DAY_OF_WEEK);
            int hour = scheduledTime.get(Calendar.HOUR_OF_DAY);
            int minute = scheduledTime.get(Calendar.MINUTE);

            // Schedule 3 uses the day of the month and falls through to the padding in case 2.
            // Schedule 2 keeps the day of the week. Any other value writes "00".
            switch(schedule) {
            case 3:
                 dayOfWeekOrMonth =scheduledTime.get(Calendar.DAY_OF_MONTH);
                 // fall through
            case 2:
                scheduleString += (dayOfWeekOrMonth < 10) ? "0" + dayOfWeekOrMonth : "" + dayOfWeekOrMonth;
                break;
            default:
                scheduleString += "00";
                break;
            }
            scheduleString += (hour < 10) ? "0" + hour : "" + hour;
            scheduleString += (minute < 10) ? "0" + minute : "" + minute;
            
			tmpBuffer.append(scheduleString).append(":").append(TimeUtils.nextAlignedTime(request.getSyncSchedule()));
			
			String app = tmpBuffer.toString();
			if (logEnabled) Logger.log(0,"Writing version and sync schedule: " + app);
			
	        writeField(dis, app, 6);
    	}
		
		// + 4 bytes for the header size field itself
		int headerSize = baos.size() + 4;
		if (logEnabled) Logger.log(0,"  Header Size: " + headerSize);
		// The header size counts the 4-byte size int itself, so a 50-byte buffer is announced as
		// 54.
		dos.writeInt(headerSize);
		dos.write(baos.toByteArray());
		dos.flush();
		if (logEnabled) Logger.log(0,"(-) PS.writeRequestHeader");
	}

	public static void writeEndRequest(OutputStream os) throws IOException
	{
		// Writes the shared two-zero-byte marker, then flushes so it leaves the stream right away.
		if (logEnabled) Logger.log(0,"(+) PS.writeEndRequest");
		//Send the 2 0-bytes which indicates end of client-side requests
		os.write(endOfResponse, 0, 2);
		if (logEnabled) Logger.log(0,"(-) PS.writeEndRequest");
		os.flush();
	}

	public static DataHeader readDataHeader(DataInputStream dis) throws IOException
	{
		if (logEnabled) Logger.log(0,"(+) PS.readDataHeader");
		DataHeader hdr = new DataHeader();
		int datatype = dis.readUnsignedShort();
		if (logEnabled) Logger.log(0,"  DataType Id: "+ datatype);
		hdr.setDataType(datatype);
		int numEntries = dis.readInt();
		if (logEnabled) Logger.log(0,"  Num Entries: "+ numEntries);
		hdr.setNumEntries(numEntries);
		// Read only to keep the stream aligned; the value is logged but not stored in the header.
		int maxEntries = dis.readInt();
		if (logEnabled) Logger.log(0,"  Max Entries: "+ maxEntries);
		int activeLog = dis.readInt();//Device-specific flags
		if (logEnabled) Logger.log(0,"  Device Flags: "+ Integer.toBinaryString(activeLog));

		hdr.setDeviceFlags(activeLog);
		if (logEnabled) Logger.log(0,"(-) PS.readDataHeader");
		return hdr;
	}


	public static StatusResponse readHeaderInfo(DataInputStream dis)
			throws IOException {
		if (logEnabled) Logger.log(0,"(+) PS.readHeaderInfo");
		StatusResponse resp = new StatusResponse();
		// Only 8 bytes are consumed; the size is logged and ignored, and only the code is kept.
		int hdrSize = dis.readInt();
		if (logEnabled) Logger.log(0,"  Header Size: "+ hdrSize);
		int hdrCode = dis.readInt();
		if (logEnabled) Logger.log(0,"  Header Type: "+ hdrCode);

		resp.setStatusCode(hdrCode);
		if (logEnabled) Logger.log(0,"(-) PS.readHeaderInfo");
		return resp;
	}

	public static String readDeviceName(DataInputStream dis) 
		throws IOException, ProtocolException {
		if (logEnabled) Logger.log(0,"(+) PS.readDeviceName");
		String name = readField(dis);
		if (logEnabled) Logger.log(0,"  Device Name: "+ name);
		if (logEnabled) Logger.log(0,"(-) PS.readDeviceName");
		return name;
	}

	public static byte[] readFileHash(DataInputStream dis) 
		throws IOException {
		// The hash is a fixed 16 bytes with no length prefix; readFully throws EOFException if the
		// stream ends first.
		byte[] hash = new byte[16];
		dis.readFully(hash);
		if (logEnabled) Logger.log(0,"  [#] File Hash: 0x"+ CommonUtil.toHex(hash));
		return hash;
	}
	
	public static String readExplanation(DataInputStream dis)
		throws IOException, ProtocolException {
		if (logEnabled) Logger.log(0,"(+) PS.readExplanation");
		String explanation = readField(dis);
		if (logEnabled) Logger.log(0,"  Explanation:  "+ TextUtils.escape(explanation));
		if (logEnabled) Logger.log(0,"(-) PS.readExplanation");
		return explanation;
	}

	private static String readField(DataInputStream dis) 
	throws IOException, ProtocolException {
		if (logEnabled) Logger.log(0,"(+) PS.readField");
		StringBuffer outputString = new StringBuffer("");
		// Each byte becomes one char directly, which decodes ISO-8859-1 text. Reading stops at the
		// first zero byte, which is consumed but not returned. End of stream surfaces as
		// EOFException from readUnsignedByte.
		int b = dis.readUnsignedByte();
		while (b != 0) {
			if ( b == -1) {
				throw new ProtocolException("Unexpected end of data when reading variable length field");
			}
			outputString.append((char) b);
			b = dis.readUnsignedByte();
		}
		if (logEnabled) Logger.log(0,"(-) PS.readField return("+TextUtils.escape(outputString.toString())+")");
		return outputString.toString();
	}

	public static void readEndResponse(DataInputStream dis) 
		throws IOException 
	{
		//read in 2 zero bytes signifying the end of a response
		int value = dis.readUnsignedShort();
		// A non-zero value is only logged, never thrown; the two bytes are consumed either way.
		if (logEnabled) Logger.log(0,"End Response: "+value);
		if (value != 0 && logEnabled) Logger.log(0,"Invalid End of Response");
	}
	
	/**
	 * Writes a short to the DataOutputStream for acknowledgement.
	 */
	public static void writeAck(DataOutputStream dos, short requestType) throws IOException 
	{
		if (logEnabled) Logger.log(0,"(+) PS.writeAck "+requestType);
	    // Echoes the request type unchanged, whereas writeHeartbeat adds 10 to it.
	    dos.writeShort(requestType);
	    if (logEnabled) Logger.log(0,"(-) PS.writeAck");
	    dos.flush();
    }
}
