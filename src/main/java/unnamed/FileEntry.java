/*
 * Describes one file: its name, path, size, id, type, format, attributes and, optionally, its
 * bytes. Content can be held in memory or read through openStream from the file system, using the
 * path and the name. The path is stored with every '!' removed.
 */
package unnamed;

import java.io.InputStream;

public final class FileEntry {
	private int attributes = 0;
	private int format;
	private byte[] contents;
	private String name;
	private int id;
	private int size;
	private int type;
	private String pathToFile;

	public final int getAttributes() {
		return attributes;
	}

	public final int getFormat() {
		return format;
	}

	public final byte[] getContents() {
		return contents;
	}

	/**
	 * Returns null when FileSystemHolder reports no file system, so callers must check before
	 * reading.
	 */
	public final InputStream openStream() {
		if (FileSystemHolder.isAvailable())
			return FileSystemHolder.getFileSystem().open(pathToFile, name);
		else
			return null;
	}

	/**
	 * Lower-cases the text after the last dot, so "Photo.JPG" gives "jpg"; a name with no dot or
	 * ending in a dot gives "", and a null name gives null.
	 */
	public final String getExtension() {
		if (name == null)
			return null;
		int i = name.lastIndexOf('.');
		return i >= 0 ? name.substring(i + 1, name.length()).toLowerCase() : "";
	}

	public final String getName() {
		return name;
	}

	public final String getPathToFile() {
		return pathToFile;
	}

	public final int getId() {
		return id;
	}

	public final int getSize() {
		return size;
	}

	public final void setAttributes(int attributes) {
		this.attributes = attributes;
	}

	public final void setFormat(int formatIdentifier) {
		format = formatIdentifier;
	}

	public final void setContents(byte[] contents) {
		this.contents = contents;
	}

	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Copies every character except '!', so "a!b!c" becomes "abc"; null is stored as null.
	 */
	public final void setPathToFile(String value) {
		String s = value;
		char c = '!';
		value = null;
		if (s != null) {
			StringBuffer stringBuffer = new StringBuffer();
			int i = s.length();
			for (int j = 0; j < i; j++) {
				char c1 = s.charAt(j);
				if (c != c1)
					stringBuffer.append(c1);
			}

			s = stringBuffer.toString();
			value = s;
		}
		pathToFile = value;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final void setSize(int size) {
		this.size = size;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final String toString() {
		return new StringBuffer("FILE: name=").append(name).append(", size=")
				.append(size).append(", id=").append(id).append(", type=")
				.append(type).append(", pathToFile=").append(pathToFile)
				.append(", format=").append(format).append(", [").append(
						StringUtil.toHex(contents)).append("]").toString();
	}

	public final void reset() {
		attributes = 0;
		format = 0;
		contents = null;
		name = null;
		id = 0;
		size = 0;
		type = 0;
		pathToFile = null;
	}

	/**
	 * Contents, when set, are duplicated into a new array, so changing the copy's bytes leaves
	 * this entry untouched; the other fields are copied as values or shared string references.
	 */
	public final FileEntry copy() {
		FileEntry fileEntry = new FileEntry();
		fileEntry.attributes = attributes;
		fileEntry.format = format;
		if (contents != null) {
			fileEntry.contents = new byte[contents.length];
			System.arraycopy(contents, 0, fileEntry.contents, 0, contents.length);
		}
		fileEntry.name = name;
		fileEntry.id = id;
		fileEntry.size = size;
		fileEntry.type = type;
		fileEntry.pathToFile = pathToFile;
		return fileEntry;
	}

	// Accessors for the protocol code and the file system.

	public final int getRecordId() {
		return getId();
	}

	public final void setRecordId(int id) {
		setId(id);
	}

	/** The server's action for this file (1 delete, 2 add, 4 update, 8 upload). */
	public final int getType() {
		return type;
	}

	public final int getAction() {
		return getType();
	}

	public final void setAction(int action) {
		setType(action);
	}

	public final int getFileSize() {
		return getSize();
	}

	public final void setFileSize(int size) {
		setSize(size);
	}

	public final String getFileName() {
		return getName();
	}

	public final void setFileName(String name) {
		setName(name);
	}

	public final String getPath() {
		return getPathToFile();
	}

	public final void setPath(String path) {
		setPathToFile(path);
	}

	public final String getFileUrl() {
		return getPathToFile();
	}

	public final void setFileUrl(String url) {
		setPathToFile(url);
	}

	/** The file's 16-byte MD5, kept as the contents. */
	public final byte[] getHash() {
		return getContents();
	}

	public final void setHash(byte[] hash) {
		setContents(hash);
	}

	/** The id of the file type the file was found for, sent as the file's format. */
	public final void setTypeKey(int typeKey) {
		setFormat(typeKey);
	}
}
