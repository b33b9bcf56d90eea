/*
 * Stand-in for the backup server, for runs and tests on this machine. It speaks the client's wire
 * protocol on a loopback TCP port and keeps what it receives in a data folder:
 * accounts/<user>/account.properties (user name, PIN, phone, device name, language),
 * accounts/<user>/contacts/<phone record id>.properties, and accounts/<user>/files/<type>/<n>.properties
 * with <n>.bin (name, path, size, MD5, content). Check-in and create account answer with the device
 * sheet devicesheet.txt of the data folder (copied there from the shipped one on the first start).
 *
 * Usage: java server.BackupServer <port> <data folder>
 */
package server;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;

public final class BackupServer {
	private static final int FIELDS = 43;
	private static final long ADD = 0x4000000000000000L;
	private final File data;

	public BackupServer(File data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java server.BackupServer <port> <data folder>");
			System.exit(2);
		}
		final BackupServer server = new BackupServer(new File(args[1]));
		server.data.mkdirs();
		server.deviceSheet();
		ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		log("listening on " + listener.getLocalSocketAddress() + ", data in " + server.data.getAbsolutePath());
		server.accept(listener);
	}

	/** Serves each connection on a thread of its own until the listener is closed. */
	public void accept(ServerSocket listener) {
		try {
			while (true) {
				final Socket socket = listener.accept();
				new Thread(() -> serve(socket)).start();
			}
		} catch (IOException closed) {
		}
	}

	/** Thrown to refuse a request with a status and the explanation the client shows. */
	static final class Refused extends Exception {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One connection carries one request; the reply is written, then the client's trailer is read to EOF. */
	public void serve(Socket socket) {
		try {
			socket.setSoTimeout(60000);
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			byte[] header = new byte[in.readInt() - 4];
			in.readFully(header);
			DataInputStream headerIn = new DataInputStream(new ByteArrayInputStream(header));
			int type = headerIn.readInt();
			List<String> fields = new ArrayList<String>();
			while (headerIn.available() > 0)
				fields.add(cstring(headerIn));
			while (fields.size() < 4)
				fields.add("");
			synchronized (this) {
				handle(type, fields, in, out);
			}
		} catch (IOException e) {
			log("connection failed: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void handle(int type, List<String> fields, DataInputStream in, DataOutputStream out) throws IOException {
		String user = fields.get(0), pin = fields.get(1);
		log("request " + type + " from " + user);
		try {
			switch (type) {
			case 15: {
				in.readInt();
				if (user.length() == 0 || pin.length() == 0 || fields.get(2).length() == 0)
					throw new Refused(-11, "User name, PIN and phone number are required");
				Properties account = load(accountFile(user));
				if (account.getProperty("pin") != null && !pin.equals(account.getProperty("pin")))
					throw new Refused(-2, "Account " + user + " exists with another PIN");
				saveAccount(user, pin, fields, fields.size() > 4 ? fields.get(4) : null);
				log("account " + user + " registered");
				reply(out, 0, deviceSheet());
				break;
			}
			case 18:
				in.readInt();
				account(user, pin, -9);
				saveAccount(user, pin, fields, fields.size() > 4 ? fields.get(4) : null);
				reply(out, 0, deviceSheet());
				break;
			case 4: {
				// After the four fixed strings: the language when sent, and the new PIN last.
				account(user, pin, -1);
				String newPin = fields.size() > 4 ? fields.get(fields.size() - 1) : "";
				if (newPin.length() == 0)
					throw new Refused(-1, "No new PIN given");
				saveAccount(user, newPin, fields, fields.size() > 5 ? fields.get(4) : null);
				log("PIN of " + user + " changed");
				reply(out, 0, "");
				break;
			}
			case 16:
			case 10:
				sync(type, user, pin, in, out);
				break;
			default:
				throw new Refused(-1, "Unknown request type " + type);
			}
		} catch (Refused r) {
			log("refused " + user + ": " + r.status + " " + r.getMessage());
			reply(out, r.status, r.getMessage());
		}
	}

	/** Types 16 (sync) and 10 (upload): the whole request is read before the account is checked. */
	private void sync(int type, String user, String pin, DataInputStream in, DataOutputStream out) throws IOException,
			Refused {
		in.readInt();
		int dataType = in.readUnsignedShort();
		int count = in.readInt();
		in.readInt();
		in.readInt();
		List<Properties> records = new ArrayList<Properties>();
		for (int i = 0; i < count; i++)
			records.add(dataType == 1 ? readContact(in) : readFile(in, type == 10));
		in.readUnsignedShort();
		File dir = account(user, pin, -1);
		if (type == 10) {
			for (Properties file : records)
				storeFile(new File(dir, "files/" + dataType), file);
			log(records.size() + " files of type " + dataType + " uploaded by " + user);
			out.writeInt(8);
			out.writeInt(0);
			out.flush();
			return;
		}
		List<Properties> answer = dataType == 1 ? syncContacts(new File(dir, "contacts"), records)
				: syncFiles(new File(dir, "files/" + dataType), records);
		out.writeInt(8);
		out.writeInt(answer.isEmpty() ? 0 : 3);
		if (!answer.isEmpty()) {
			out.write(0);
			out.writeShort(dataType);
			out.writeInt(answer.size());
			out.writeInt(0);
			out.writeInt(0);
			for (Properties p : answer) {
				if (dataType == 1)
					writeContact(out, p);
				else
					writeFile(out, p);
			}
			out.writeShort(0);
		}
		out.flush();
		// Heartbeats are 11 and up; then the final code, for contacts 1 and the new ids of the adds.
		List<Long> ids = new ArrayList<Long>();
		int code = -1;
		try {
			while ((code = in.readUnsignedShort()) > 10)
				;
			while (code == 1 && dataType == 1)
				ids.add(in.readLong());
		} catch (EOFException e) {
		}
		log("sync of type " + dataType + " for " + user + ": " + count + " received, " + answer.size()
				+ " sent, final code " + code);
		if (dataType == 1 && code == 1)
			rekey(new File(dir, "contacts"), answer, ids);
	}

	// ---- contacts: kept by the phone's record id ----

	private Properties readContact(DataInputStream in) throws IOException {
		in.readUnsignedShort();
		long mask = in.readLong();
		Properties p = new Properties();
		p.setProperty("id", Long.toString(in.readLong()));
		for (int bit = 0; bit < FIELDS; bit++)
			if ((mask & (1L << bit)) != 0)
				p.setProperty("f" + bit, cstring(in));
		p.setProperty("numvalues", cstring(in));
		int end = in.readUnsignedShort();
		if (end > 0) {
			byte[] device = new byte[end - 2];
			in.readFully(device);
			p.setProperty("devicedata", hex(device));
			in.readUnsignedShort();
		}
		return p;
	}

	private void writeContact(DataOutputStream out, Properties p) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(buffer);
		long mask = 0;
		for (int bit = 0; bit < FIELDS; bit++)
			if (p.getProperty("f" + bit) != null)
				mask |= 1L << bit;
		body.writeLong(mask | ADD);
		body.writeLong(Long.parseLong(p.getProperty("id")));
		for (int bit = 0; bit < FIELDS; bit++)
			if ((mask & (1L << bit)) != 0)
				writeCstring(body, p.getProperty("f" + bit));
		out.writeShort(2 + buffer.size());
		buffer.writeTo(out);
		byte[] device = unhex(p.getProperty("devicedata", ""));
		if (device.length > 0) {
			out.writeShort(2 + device.length);
			out.write(device);
		}
		out.writeShort(0);
	}

	/** Stores what the phone sent and answers with the stored contacts it did not list, as adds. */
	private List<Properties> syncContacts(File dir, List<Properties> received) throws IOException {
		dir.mkdirs();
		Set<String> listed = new HashSet<String>();
		for (Properties p : received) {
			String id = p.getProperty("id");
			if (Long.parseLong(id) < 0) {
				log("contact without a record id not stored");
				continue;
			}
			listed.add(id);
			store(p, new File(dir, id + ".properties"));
		}
		List<Properties> adds = new ArrayList<Properties>();
		for (File file : sorted(dir, ".properties")) {
			Properties p = load(file);
			if (!listed.contains(p.getProperty("id")))
				adds.add(p);
		}
		return adds;
	}

	/** The phone acknowledged the adds with their new ids, in order: keep those contacts under them. */
	private void rekey(File dir, List<Properties> adds, List<Long> ids) throws IOException {
		int n = Math.min(adds.size(), ids.size());
		for (int i = 0; i < n; i++)
			new File(dir, adds.get(i).getProperty("id") + ".properties").delete();
		for (int i = 0; i < n; i++) {
			adds.get(i).setProperty("id", ids.get(i).toString());
			store(adds.get(i), new File(dir, ids.get(i) + ".properties"));
		}
	}

	// ---- files: kept per file type by path and name ----

	private Properties readFile(DataInputStream in, boolean withContent) throws IOException {
		int recordSize = in.readInt();
		Properties p = new Properties();
		p.setProperty("id", Integer.toString(in.readInt()));
		in.readUnsignedShort();
		p.setProperty("format", Integer.toString(in.readUnsignedShort()));
		p.setProperty("size", Integer.toString(in.readInt()));
		String name = cstring(in), path = cstring(in);
		p.setProperty("name", name);
		p.setProperty("path", path);
		if (withContent) {
			// The record size tells how many content bytes came (none when the phone could not read the file).
			byte[] content = new byte[recordSize - 4 - 12 - latin1(name).length - 1 - latin1(path).length - 1 - 16];
			in.readFully(content);
			p.put("content", content);
		}
		byte[] hash = new byte[16];
		in.readFully(hash);
		p.setProperty("md5", hex(hash));
		return p;
	}

	private void writeFile(DataOutputStream out, Properties p) throws IOException {
		int action = Integer.parseInt(p.getProperty("action"));
		byte[] content = action == 2 ? (byte[]) p.get("content") : new byte[0];
		String name = p.getProperty("name"), path = p.getProperty("path");
		out.writeInt(4 + 12 + latin1(name).length + 1 + latin1(path).length + 1 + content.length + 16);
		out.writeInt(Integer.parseInt(p.getProperty("id")));
		out.writeShort(action);
		out.writeShort(Integer.parseInt(p.getProperty("format", "0")));
		out.writeInt(Integer.parseInt(p.getProperty("size")));
		writeCstring(out, name);
		writeCstring(out, path);
		out.write(content);
		out.write(unhex(p.getProperty("md5")));
	}

	/** Asks for the upload (8) of listed files it lacks or holds with another MD5, and adds (2) the unlisted ones. */
	private List<Properties> syncFiles(File dir, List<Properties> listed) throws IOException {
		Map<String, Properties> stored = storedFiles(dir);
		Set<String> keys = new HashSet<String>();
		List<Properties> answer = new ArrayList<Properties>();
		for (Properties p : listed) {
			String key = p.getProperty("path") + p.getProperty("name");
			keys.add(key);
			Properties held = stored.get(key);
			if (held == null || !held.getProperty("md5").equals(p.getProperty("md5"))) {
				p.setProperty("action", "8");
				p.setProperty("id", held == null ? "0" : held.getProperty("id"));
				answer.add(p);
			}
		}
		for (Properties held : stored.values())
			if (!keys.contains(held.getProperty("path") + held.getProperty("name"))) {
				held.setProperty("action", "2");
				held.put("content", read(new File(dir, held.getProperty("id") + ".bin")));
				answer.add(held);
			}
		return answer;
	}

	private void storeFile(File dir, Properties file) throws IOException {
		dir.mkdirs();
		byte[] content = (byte[]) file.remove("content");
		Properties held = storedFiles(dir).get(file.getProperty("path") + file.getProperty("name"));
		int id = 1;
		if (held != null)
			id = Integer.parseInt(held.getProperty("id"));
		else
			while (new File(dir, id + ".properties").exists())
				id++;
		if (!hex(md5(content)).equals(file.getProperty("md5")))
			log("MD5 of uploaded " + file.getProperty("name") + " differs from the phone's hash");
		file.setProperty("id", Integer.toString(id));
		file.setProperty("size", Integer.toString(content.length));
		write(new File(dir, id + ".bin"), content);
		store(file, new File(dir, id + ".properties"));
	}

	private Map<String, Properties> storedFiles(File dir) throws IOException {
		Map<String, Properties> files = new LinkedHashMap<String, Properties>();
		for (File file : sorted(dir, ".properties")) {
			Properties p = load(file);
			files.put(p.getProperty("path") + p.getProperty("name"), p);
		}
		return files;
	}

	// ---- accounts and the device sheet ----

	private File accountFile(String user) {
		return new File(data, "accounts/" + user.replaceAll("[^A-Za-z0-9._-]", "_") + "/account.properties");
	}

	/** The account's folder, or a refusal: -2 for a wrong PIN, unknownStatus for an unknown user. */
	private File account(String user, String pin, int unknownStatus) throws IOException, Refused {
		File file = accountFile(user);
		if (!file.exists())
			throw new Refused(unknownStatus, "Account " + user + " is not registered");
		if (!pin.equals(load(file).getProperty("pin")))
			throw new Refused(-2, "Incorrect PIN for account " + user);
		return file.getParentFile();
	}

	/** Field 3 is "device name:language"; the language field, when sent, wins. */
	private void saveAccount(String user, String pin, List<String> fields, String language) throws IOException {
		File file = accountFile(user);
		Properties p = load(file);
		String device = fields.get(3);
		int colon = device.lastIndexOf(':');
		p.setProperty("user", user);
		p.setProperty("pin", pin);
		p.setProperty("phone", fields.get(2));
		p.setProperty("device", colon < 0 ? device : device.substring(0, colon));
		p.setProperty("language", language != null ? language : colon < 0 ? "" : device.substring(colon + 1));
		store(p, file);
	}

	/** The data folder's sheet; the shipped one is copied there when it has none. LF line ends only. */
	private String deviceSheet() throws IOException {
		File file = new File(data, "devicesheet.txt");
		if (!file.exists()) {
			// The shipped sheet: a resource beside this class, or stubs/server/ of the checkout
			// (from the current folder, or from target/classes where this class was built).
			InputStream shipped = BackupServer.class.getResourceAsStream("devicesheet.txt");
			File source = new File("stubs/server/devicesheet.txt");
			if (!source.exists())
				source = new File(BackupServer.class.getProtectionDomain().getCodeSource().getLocation().getPath(),
						"../../stubs/server/devicesheet.txt");
			write(file, shipped != null ? readAll(shipped) : read(source));
		}
		return new String(read(file), "ISO-8859-1").replace("\r", "").replace("\0", "");
	}

	// ---- wire and storage helpers ----

	private void reply(DataOutputStream out, int status, String explanation) throws IOException {
		out.writeInt(8);
		out.writeInt(status);
		writeCstring(out, explanation);
		out.flush();
	}

	private static String cstring(DataInputStream in) throws IOException {
		StringBuilder s = new StringBuilder();
		for (int b; (b = in.readUnsignedByte()) != 0;)
			s.append((char) b);
		return s.toString();
	}

	private static void writeCstring(DataOutputStream out, String s) throws IOException {
		if (s != null)
			out.write(latin1(s));
		out.write(0);
	}

	private static byte[] latin1(String s) throws UnsupportedEncodingException {
		return s.getBytes("ISO-8859-1");
	}

	private static byte[] md5(byte[] content) {
		try {
			return MessageDigest.getInstance("MD5").digest(content);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes)
			s.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		return s.toString();
	}

	private static byte[] unhex(String s) {
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	private static File[] sorted(File dir, final String suffix) {
		File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	private static Properties load(File file) throws IOException {
		Properties p = new Properties();
		if (file.exists())
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			}
		return p;
	}

	private static void store(Properties p, File file) throws IOException {
		file.getParentFile().mkdirs();
		Properties copy = new Properties();
		for (String key : p.stringPropertyNames())
			copy.setProperty(key, p.getProperty(key));
		try (OutputStream out = new FileOutputStream(file)) {
			copy.store(out, null);
		}
	}

	private static byte[] read(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	private static void write(File file, byte[] content) throws IOException {
		Files.write(file.toPath(), content);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
	}

	private static void log(String line) {
		System.out.println("[BackupServer] " + line);
	}
}
