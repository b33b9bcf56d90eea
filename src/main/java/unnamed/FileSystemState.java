/*
 * Moves backup data between the application and the JSR-75 file systems and the record store. It
 * writes incoming streams to files, deletes single files, whole roots or the stored hash record
 * stores, opens files for reading, and searches every file system root for files of a FileType. A
 * search runs from findFiles through getMatchingDirs and the recursive collectMatchingDirs, which
 * pick directories; processFile then checks each entry and hashes it with computeFileHash before
 * adding it to the type. Paths become file URLs through toFileUrl and openFileConnection, and each
 * connection and stream is closed in a finally block by the close helpers. Long steps poll the
 * shared cancelled flag through checkCancelled, and the public methods hand any failure, checked
 * or not, to the caller unchanged through rethrow.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.rms.RecordStoreException;

/**
 * Responsible for all interaction between the Model and the formal file systems and RMS. This class is the layer of
 * abstraction between the backup application and the file systems/RMS.
 */
public class FileSystemState implements com.calnorix.cellbackup.j2me.AppLifecycle, FileStore {
	/**
	 * Static, so calling setDebug on any instance switches verbose logging for all of them; level
	 * 3 error lines are logged whatever this flag says.
	 */
	private static boolean debug = false;
	// Notified of progress while files are written and searched
	private static final ActionProcessor processor = AppState.getActionProcessor();

	/** Used to flag a cancel request by the user */
	private boolean cancelled = false;

	public final void setLogEnabled(boolean flag) {
		debug = flag;
	}

	public final boolean isLogEnabled() {
		return debug;
	}

	/**
	 * Writes exactly record.getSize() bytes from stream to the file named by the record's path and
	 * name, replacing any existing file and creating missing parent directories first. Each stage
	 * that fails becomes a BackupException with its own code (open 10, space 0, short read 2,
	 * write 1), and a cancel surfaces as InterruptedException.
	 */
	public final void storeFile(InputStream stream, FileEntry record) {
		try {
			checkCancelled();
			if (debug) {
				Log.log(0,
						"JSR-75(FC).add - Adding file:");
				Log.log(0, "PATH: " + record.getPath());
				Log.log(0, "NAME: " + record.getName());
			}
			// Both arguments are required; a null in either becomes a BackupException before any
			// connection is opened.
			if (record == null || stream == null)
				throw new BackupException("Received null dto or input stream.");

			FileConnection file = null;
			OutputStream os = null;
			try {
				int flen;

				if (debug)
					Log.log(0,
							"JSR-75(FC).add - Opening file connection...");
				try {
					file = openFileConnection(record.getPath(), record.getName());
				} catch (IOException e) {
					Log.log(3, "JSR-75(FC).add - Error opening file connection: " + e);
					throw new BackupException(e.toString(), 10);
				}

				String url = file.getURL();
				flen = record.getSize();
				if (debug)
					Log.log(0, "JSR-75(FC).add - Connected URL: "
							+ url);

				if (file == null) {
					Log.log(3, "JSR-75(FC).add - File connection is null: "
							+ url);
					throw new BackupException("Jsr75.a: " + "FileConnection object is null.");
				}

				int step = 1024;

				if (debug)
					Log.log(0, "JSR-75(FC).add - Verifying existence...");
				// Deleting first means new content never mixes with the tail of an older, longer
				// file, and the space check below runs only after the old copy is gone.
				if (file.exists()) {
					Log.log(1, "JSR-75(FC).add - File exists; deleting.");
					file.delete();
				}

				// Don't run out of space
				if (debug)
					Log.log(0, "JSR-75(FC).add - Verifying space...");
				long sizeAvailable;
				sizeAvailable = availableSize(file);
				long sizeRequired = flen;
				if (debug)
					Log.log(0, "Space required: " + sizeRequired);
				if (debug)
					Log.log(0, "Space available: "
							+ sizeAvailable);
				// A margin of 16 KiB beyond the file size must stay free: a 100000-byte file needs
				// at least 116384 bytes available, otherwise code 0 is thrown and nothing is
				// created.
				if (sizeAvailable < (sizeRequired + 16 * 1024)) {
					Log.log(3, "Not enough space to write file: "
							+ url);
					throw new BackupException("Jsr75.a: " + "File System is full.", 0);
				}

				// Create necessary directories and create empty file
				if (debug)
					Log.log(0, "JSR-75(FC).add - Creating file and directories...");
				// getPath gives the directory the connection lives in, so its whole folder chain
				// is made before create() is called on the file itself.
				createParentDirs(file.getPath());
				file.create();

				// get ready to save data to file
				if (debug)
					Log.log(0,
							"JSR-75(FC).add - Saving file...");
				os = file.openOutputStream();
				// move the bytes either from the inputstream to the file stream
				// in 1k or smaller increments.
				byte[] data = new byte[step];
				int cur, len = 0, remaining = flen;
				// A quarter of the expected size; a single read at least this large calls
				// processor.clearDisplay. With flen 2000 it is 500, so every 1024-byte read
				// triggers it; with flen 100000 it is 25000, which a read of at most 1024 bytes
				// never reaches.
				int bytes_per_tick = (flen >> 2);


				// Reads at most 1024 bytes at a time and never more than remaining, so exactly
				// flen bytes are copied even if the stream holds more. For flen 2500, full reads
				// are 1024, 1024 and 452. A negative read result means the stream ended early and
				// becomes code 2.
				while (remaining > 0) {
					checkCancelled();

					if (remaining < step)
						len = stream.read(data, 0, remaining);
					else {
						int min_bytes_req = (remaining > step) ? step : remaining;
						len = stream.read(data, 0, min_bytes_req);
					}
					if (len < 0) {
						String exMsg = "Cannot read file " +
								"(InputStream.read() returned (" + len + ")";
						Log.log(3, "JSR-75(FC).add - " + exMsg);
						throw new BackupException(exMsg, 2);
					}

					os.write(data, 0, len);

					remaining -= len;

					cur = len;
					if (cur >= bytes_per_tick) {
						processor.clearDisplay();
					}
				}

				if (debug)
					Log.log(0, "  " + url + " successfully written");
			} catch (InterruptedException e) {
				Log.log(3, "JSR-75(FC).add - Cancelled");
				throw e;
			} catch (IOException e) {
				Log.log(3, "JSR-75(FC).add - Error writing file: IOException: " + e);
				Log.log(3, "PATH: " + record.getPath());
				Log.log(3, "NAME: " + record.getName());

				throw new BackupException(e.toString(), 1);
			} finally {
				// Runs on every exit, including a cancel: it closes the output stream if one was
				// opened, then the connection.
				closeOutputStream(file, os);
			}
		} catch (Throwable t) {
			// rethrow throws t itself, so a BackupException or InterruptedException reaches the
			// caller unchanged although the method declares neither.
			throw rethrow(t);
		}

	}

	/**
	 * Signals the cancel flag when the cancel button is pressed.
	 * <b>NOTE: NOT SYNCHRONIZED</b>
	 */
	public final void close() {
		// Once set, every later checkCancelled throws InterruptedException; nothing in this class
		// sets it back to false.
		cancelled = true;
	}

	/**
	 * Walks the tree below root depth-first and appends to defdirs each directory whose path
	 * contains all strings of filters in their given order. A matching directory is stored and not
	 * searched further, so matches nested under it are never visited. Entries that are not
	 * directories are opened and closed without effect, and a root refused by the security policy
	 * is skipped silently.
	 */
	private void collectMatchingDirs(String root, Vector filters, Vector defdirs) throws InterruptedException {
		checkCancelled();
		FileConnection dir = null;
		try {
			String fileUrl = toFileUrl(root);
			try {
				dir = (FileConnection) Connector.open(fileUrl);
			} catch (SecurityException sex) {
				return;
			}

			// a directory whose path contains all the filter strings in order
			// is stored; any other directory is searched recursively
			if (dir.isDirectory()) {
				int index = 0;
				boolean is_filtered_dir = true;

				// Each filter is searched from just past the end of the previous match, so filters
				// must appear in order without overlapping. For root E:/DCIM/Camera/ with filters
				// DCIM and Camera, DCIM is found at 3, index becomes 7, and Camera is found at 8,
				// so the directory matches; filters Camera then DCIM would not match. An empty
				// filters list leaves is_filtered_dir true, so root itself is stored.
				for (int counter2 = 0; counter2 < filters.size(); counter2++) {
					checkCancelled();
					String filter = (String) filters.elementAt(counter2);
					index = root.indexOf(filter, index);
					if (index == -1) {
						is_filtered_dir = false;
						break;
					}
					index += (filter.length());
				}
				if (is_filtered_dir == false) {
					// If a directory already matches a filter, it will not be
					// scanned
					// for nested recurring dirs to the file search
					Enumeration dden = (PropertyStore.listHidden) ?
							dir.list("*", true) : dir.list();
					while (dden.hasMoreElements()) {
						checkCancelled();
						// JSR-75 lists directory names with a trailing '/', so root + temp forms
						// the child's path directly.
						String temp = dden.nextElement().toString();
						// this is the name of the file or directory as a
						// string.
						if (temp != null)
							collectMatchingDirs(
									(root + temp), filters, defdirs);
					}
				}
				else {
					defdirs.addElement(root);
				}
				return;
			}
		} catch (InterruptedException e) {
			Log.log(0, "JSR-75(FC).checkForMatch - Cancelled");
			throw e;
		} catch (IOException e) {
			Log.log(3, "JSR-75(FC).checkForMatch - Error getting dir match: " + e);
		} finally {
			closeFile(dir);
		}

	}

	/**
	 * Closes the file handle on FileConnection after a stream is closed
	 * 
	 * @param file
	 *            the underlying file connection to be closed
	 * @param is
	 *            the input stream to also ensure to closed before the file
	 *            connection
	 */
	private void closeInputStream(FileConnection file, InputStream is) {
		// A failed close is swallowed, logged only in debug mode, so that the connection below is
		// still closed.
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				if (debug)
					Log.log(0,
					"JSR-75(FC).closeAll - Failed to close InputStream: " + e);
			}
		}
		closeFile(file);

	}

	/**
	 * Closes the file handle on FileConnection after a stream is closed
	 * 
	 * @param file
	 *            the underlying file connection to be closed
	 * @param os
	 *            the output stream to also ensure to closed before the file
	 *            connection
	 */
	private void closeOutputStream(FileConnection file, OutputStream os) {
		// Same order as for input: stream first, then the connection, with a stream close failure
		// never stopping the connection close.
		if (os != null) {
			try {
				os.close();
			} catch (Exception e) {
				if (debug)
					Log.log(0,
					"JSR-75(FC).closeAll - Failed to close OutputStream: " + e);
			}
		}
		closeFile(file);
	}

	/**
	 * Closes the FileConnection if it is not null, logging any failure.
	 * 
	 * @param file
	 *            the file connection to close
	 */
	private static void closeFile(FileConnection file) {
		// Never throws, so it can sit in finally blocks without hiding an exception that is
		// already in flight.
		if (file != null) {
			try {
				file.close();
			} catch (Exception e2) {
				e2.printStackTrace();
				Log.log(3, "JSR-75(FC).closeFile - Failed to close FC " +
						"(and failed to free FC resources): " + e2);
			}
		}
	}	

	/**
	 * Creates the given directory, creating all of its parent directories
	 * first.
	 * 
	 * @param path
	 *            the directory path to create.
	 */
	private void createParentDirs(String path) throws InterruptedException, IOException {
		checkCancelled();
		FileConnection dir = null;

		try {
			dir = (FileConnection) Connector.open("file://" + path);

			if (dir == null) {
				Log.log(3, "JSR-75(FC).cAPD - Cannot create all parents (file://"
						+ path + "): FC (null).");
				return;
			}

			// Recursively create the parent directories first
			String parentName = dir.getPath();

			if (parentName == null || parentName.length() == 0)
				return;

			String lowerPath = path.toLowerCase();
			String lowerParent = parentName.toLowerCase();

			// avoids infinite loop
			if (lowerParent.equals(lowerPath))
				return;

			Log.log(0,
					"JSR-75(FC).cAPD - path: " + parentName);
			// Recurses with the parent path this connection reports, e.g. /E:/a/ for /E:/a/b/, and
			// only then runs mkdir here, so each directory is created after its parent. The chain
			// stops at an empty parent path or one equal to path, ignoring case.
			createParentDirs(parentName);
			if (!dir.exists()) {
				dir.mkdir();
			}
		} catch (InterruptedException e) {
			Log.log(0, "JSR-75(FC).cAPD - Cancelled");
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			Log.log(3, "JSR-75(FC).cAPD - Cannot creating dir ["
					+ path + "]: " + e);
			// Rethrown so that addFile reports it through its IOException branch as a write error,
			// code 1.
			throw e;
		} finally {
			closeFile(dir);
		}
	}

	/**
	 * Deletes the file named by the record; a missing file is only logged and is not an error.
	 * Open failures become code 10 and delete failures code 4, and the connection is closed in
	 * every case.
	 */
	public final void removeFile(FileEntry record) {
		try {
			checkCancelled();
			if (debug)
				Log.log(0, "(+) JSR-75(FC).deleteFile");

			FileConnection file = null;
			try {
				file = openFileConnection(record.getPath(), record.getName());
			} catch (IOException e) {
				throw new BackupException(e.toString(), 10);
			}
			try {
				if (debug)
					Log.log(0, "  Attempting to open file: "
							+ file.getURL());

				if (file.exists()) {
					if (debug)
						Log.log(0, "    File exists...deleting file.");
					file.delete();
				} else {
					Log.log(3, "JSR-75(FC).delete - Failed to delete file["
							+ file.getURL() + "]: it does not exist.");
				}
			} catch (IOException e) {
				Log.log(3, "Error deleting file ("+ file.getURL() +"): " + e);
				throw new BackupException(e.toString(), 4);
			} finally {
				closeFile(file);
				if (debug)
					Log.log(0, "(-) deleteFile");
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Empties the directory behind dir depth-first: each listed entry is opened relative to the
	 * directory URL, a subdirectory is handled by a recursive call, and any other entry is
	 * deleted. A failure on one entry is logged and the loop moves on, so one bad entry does not
	 * stop the rest; only a cancel ends it. The caller owns dir and closes it.
	 */
	private void deleteDirectory(FileConnection dir) throws InterruptedException {
		checkCancelled();
		if (dir == null)
			return;

		String dirUrl = dir.getURL();

		if (debug)
			Log.log(0, "(+) JSR-75(FC).deleteDirectory (" + dirUrl + ")");

		Enumeration dfiles = null;
		try {
			dfiles = (PropertyStore.listHidden) ?
					dir.list("*", true) : dir.list();
		} catch (Throwable ext) {
			ext.printStackTrace();
			Log.log(3,
					"JSR-75(FC).deleteDirectory - Couldn't get files from dir [" + dirUrl + "]: " + ext);
			return;
		}

		while (dfiles.hasMoreElements()) {
			checkCancelled();
			FileConnection file = null;

			try {
				// openFileConnection joins the entry name to the directory URL with exactly one
				// '/'.
				file = openFileConnection(dirUrl, (String) dfiles.nextElement());
				if (file == null)
					continue;

				if (file.isDirectory())
					deleteDirectory(file);
				else
					file.delete();

			} catch (InterruptedException e) {
				Log.log(0, "JSR-75(FC).deleteDirectory - Cancelled");
				throw e;
			} catch (Throwable ext) {
				ext.printStackTrace();
				Log.log(3, "JSR-75(FC).deleteDirectory - Throwable: " + ext);
			} finally {
				closeFile(file);
			}
		}

		if (debug)
			Log.log(0, "(-) JSR-75(FC).deleteDirectory (" + dirUrl + ")");
	}

	/**
	 * Runs deleteDirectory on every file system root in turn. A failure on one root is logged and
	 * the next root is still tried, while a cancel stops everything.
	 */
	public final void deleteAll() {
		try {
			checkCancelled();
			Enumeration dirs =
				FileSystemRegistry.listRoots();

			while (dirs.hasMoreElements()) {
				checkCancelled();
				String path = (String) dirs.nextElement();
				FileConnection file = null;
				try {
					file = openFileConnection(path, null);
					deleteDirectory(file);
				} catch (InterruptedException e2) {
					Log.log(0, "JSR-75(FC).deleteFilesystem - Cancelled");
					throw e2;
				} catch (Throwable e) {
					e.printStackTrace();
					Log.log(3, "JSR-75(FC).deleteFilesystem - Cannot delete root: " + e);
				} finally {
					closeFile(file);
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}

	}

	/**
	 * Removes the record store of file hashes kept for each file type. If an
	 * exception occurs when attempting to delete the hashes, it continues to
	 * the next hash record and attempts to delete that record. The last
	 * exception that occurred during the deletion of a record is reported
	 * when all deletes are attempted.
	 */
	public final void reset() throws IOException {
		try {
			checkCancelled();
			Hashtable ftypes = PropertyStore.getFileTypes();
			RecordStoreException ex = null;
			Enumeration etypes = ftypes.elements();

			while (etypes.hasMoreElements()) {
				checkCancelled();
				FileType ftype = (FileType) etypes.nextElement();
				// One record store per file type, named by appending the type's key to a fixed
				// prefix.
				String name = "cb_rms_file_hash_" + ftype.getKey();
				try {
					Log.log(1, "JSR-75(FC).deleteHashes - Deleting " + name + "...");
					RmsUtil.deleteRecordStore(name);
				} catch (RecordStoreException e) {
					Log.log(3, "JSR-75(FC).deleteHashes - Cannot delete record store ("
							+ name + "): " + e);
					ex = e;
				}
			}
			// Thrown inside the outer try, so the catch below passes it on unchanged through
			// rethrow.
			if (ex != null) {
				throw new IOException("Cannot delete record " +
						"store with file hashes (there may have been more than " +
						"1 failure): " + ex);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Fills fileType with a FileRecord for each accessible matching file in the directories its
	 * patterns select, and a failing prepare() is only logged. Each directory is listed once and
	 * its connection closed; every listed name is then passed to processFile with the directory
	 * URL. Errors on one entry or one directory are logged and skipped, while a cancel ends the
	 * whole search.
	 */
	public final void findFiles(FileType fileType) {
		try {
			checkCancelled();
			if (debug)
				Log.log(0, "(+) JSR-75(FC).find");

			checkCancelled();
			try {
				fileType.prepare();
			}
			catch (Exception ex) {
				Log.log(3, "@@@@@@@@@@@.error " + ex);

			}

			Log.log(3, "xxxxxxxxxxxxxx before getMatchingDirs xxxxxxxxxxxxxxxxx ");
			Vector defdirs = getMatchingDirs(fileType.getDirectories());
			Log.log(3, "xxxxxxxxxxxxxx before defdirs.elements() xxxxxxxxxxxxxxxxx ");
			Enumeration dden = defdirs.elements();

			while (dden.hasMoreElements()) {
				checkCancelled();
				Log.log(3, "xxxxxxxxxxxxxx before dden.nextElement().toString() xxxxxxxxxxxxxxxxx ");
				String dn = dden.nextElement().toString();
				Log.log(3, "xxxxxxxxxxxxxx after dden.nextElement().toString() xxxxxxxxxxxxxxxxx ");

				FileConnection dir = null;
				try {
					dir = openFileConnection(dn, null);
				}
				catch (Throwable any) {
					Log.log(3, "JSR-75(FC).find - Error opening default dir [" + dn + "]: " + any);
					closeFile(dir);
					continue;
				}

				if (dir != null) {
					String parent_dir = dir.getURL();
					Enumeration dfilenames;
					try {
						dfilenames = (PropertyStore.listHidden) ?
								dir.list("*", true) : dir.list();
					}
					catch (Throwable ext) {
						ext.printStackTrace();
						Log.log(3, "JSR-75(FC).find - Throwable listing records in dir [" + parent_dir + "]: " + ext);
						continue;
					}
					finally {
						closeFile(dir);
					}

					// Progress reporting: showWaiting once per directory, then onLoadStep once per
					// entry before that entry is processed.
					processor.showWaiting();

					try {
						while (dfilenames.hasMoreElements()) {
							checkCancelled();
							processor.onLoadStep();
							String filename = (String) dfilenames.nextElement();
							try {
								processFile(parent_dir, filename, fileType);
							}
							catch (InterruptedException e) {
								Log.log(0, "JSR-75(FC).find - Cancelled");
								throw e;
							}
							catch (Throwable ext) {
								ext.printStackTrace();
								Log.log(3, "JSR-75(FC).find - Error processing file: " + ext);
							}
						}
					}
					catch (InterruptedException e) {
						Log.log(0, "JSR-75(FC).find - Cancelled");
						throw e;
					}
					catch (Throwable ex) {
						Log.log(3, "JSR-75(FC).find - Cannot compute FAST_FILE_SYNC status: " + ex);
					}
					finally {
						closeFile(dir);
					}
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}

		return;
	}

	/**
	 * Feeds the whole file to a HashDigestImpl in reads of up to 4096 bytes and returns the
	 * 16-byte result, or null if the connection is not open or any read or digest step fails. The
	 * loop stops once the count reaches fileSize(), so a 10000-byte file read in full blocks goes
	 * 4096, 4096, 1808; an empty file skips the loop and gets the digest of no input.
	 */
	private byte[] computeFileHash(FileConnection file) throws InterruptedException {
		checkCancelled();
		if (file != null && file.isOpen()) {
			InputStream is = null;
			// open the stream
			try {
				is = file.openInputStream();
			}
			catch (IOException e) {
				Log.log(3, "JSR-75(FC).getFileDTOHash - Failed to open inputstream: " + e);
				return null;
			}

			if (debug)
				Log.log(0, "JSR-75(FC).getFileDTOHash - Getting hash...");

			try {
				if (debug)
					Log.log(0, "  file size: " + file.fileSize());

				BlockDigest hd = new Md5Digest();
				int cumulative = 0;
				int len = 4096;
				final  int fsize = (int) file.fileSize();
				byte[] data = new byte[len];

				while (cumulative < fsize) {
					checkCancelled();
					// move the bytes from the inputstream to the digest in 4k
					// or smaller increments.
					int bytesRead = is.read(data, 0, data.length);
					// The stream ending before fileSize() bytes is turned into an IOException,
					// which the Throwable catch below turns into a null result.
					if (bytesRead < 0) {
						throw new IOException("Cannot get hash - read() returned (-1)");
					}
					cumulative += bytesRead;
					checkCancelled();
					// Hashing routine
					hd.update(data, 0, bytesRead);
				}

				byte[] hash = new byte[16];
				if (debug)
					Log.log(0, "  hash length: " + hash.length);
				hd.writeDigest(hash, 0);

				if (debug)
					Log.log(0, "  successfully " + "created " + hd.getDigestName()
							+ " hash of file.");

				return hash;
			}
			catch (InterruptedException e) {
				Log.log(0, "JSR-75(FC).getFileDTOHash - Cancelled");
				throw e;
			}
			catch (Throwable e) {
				e.printStackTrace();
				Log.log(3, "JSR-75(FC).getFileDTOHash - Throwable: " + e);
				return null;
			}
			finally {
				// closeInputStream also closes file, so the caller's connection is closed once
				// this returns.
				closeInputStream(file, is);
			}
		}
		if (debug) {
			String emsg = "JSR-75(FC).getFileHash - file isn't actually open [file.isOpen() == false]";
			Log.log(3, emsg);
		}

		return null;
	}

	/**
	 * Returns an open stream over dir joined with fname, wrapped together with its connection in a
	 * ConnectionInputStream; the connection is not closed here. Returns null, with the connection
	 * closed, if the file does not exist or anything fails while opening it.
	 */
	public final InputStream open(String dir, String fname) {
		// Open the files inputstream
		if (debug)
			Log.log(0, "JSR-75(FC).getFileInputStream " +
					"- Get input stream: (" + dir + ", " + fname + ")");

		FileConnectionInputStream result = null;
		InputStream is = null;
		FileConnection file = null;
		try {
			file = openFileConnection(dir, fname);
			if (!file.exists()) {
				if (debug)
					Log.log(0, "JSR-75(FC).getFileInputStream " +
							"- file (" + dir + ", " + fname + ") does not exist.");
				closeFile(file);
				return null;
			}
			is = file.openInputStream();
			result = new FileConnectionInputStream(is, file);
		}
		catch (Throwable t) {
			Log.log(3, "JSR-75(FC).getFileInputStream " +
					"- Error opening file (" + dir + ", " + fname + ")" + t);
			closeInputStream(file, is);
		}

		if (debug)
			Log.log(0, "(-) JSR-75(FC).getFileInputStream - open SUCCESSFUL.");
		return result;
	}

	/**
	 * Attempts to find directories given the search filters
	 * 
	 * @param dnames
	 *            directory patterns; each is split into filter strings that a
	 *            directory path must contain to be selected
	 * @return the paths of the matching directories in all file system roots
	 */
	private Vector getMatchingDirs(Enumeration dnames) throws InterruptedException {
		checkCancelled();
		Enumeration roots;

		String defaultdir;

		Vector defdirs = new Vector();
		while (dnames.hasMoreElements()) {
			checkCancelled();
			defaultdir = (dnames.nextElement()).toString();

			// StringUtil.split turns each pattern into the ordered filter strings that
			// collectMatchingDirs looks for.
			Vector filterbits = StringUtil.split(defaultdir, "*", '!');
			roots = FileSystemRegistry.listRoots();
			// Every pattern is searched under every root and defdirs keeps duplicates, so a
			// directory that matches two patterns appears twice.
			while (roots.hasMoreElements()) {
				checkCancelled();
				String currstroot;
				currstroot = roots.nextElement().toString();
				if (currstroot != null)
					collectMatchingDirs(currstroot, filterbits, defdirs);
			}
		}
		Log.log(3, "return9");
		return defdirs;
	}

	/**
 * Opens a connection to a file or directory given its directory and name.
 * 
 * <p /> The 'fname' field may be null if directly opening a file.  
 * If the file parent directory and file name are specified, no file separator 
 * is necessary; the two are joined with a single '/'.
 * 
 * @param dir the absolute directory path to the file that is to be opened
 * '/' FILE SEPARTOR OR NO FILE SEPARATOR CHARACTER IS REQUIRED for correctness.
 * @param fname the relative file path to the file that is to be opened.
 * 
 * @return the new connection for the file in the location, or null if both
 * arguments are null
 */
	private FileConnection openFileConnection(String dir, String fname) throws IOException {
		FileConnection file;
		String url;

		// !dir && !fname is the only case where a URL is null
		if (dir == null && fname == null)
			url = null;
		else {
			if (dir == null)
				dir = "";
			else if (fname == null)
				fname = "";

			// dir may already be a URL or a bare path; toFileUrl adds the file prefix as needed
			// and leaves an empty dir empty.
			url = toFileUrl(dir);

			// true iff the directory is empty, so no file URL prefix was built
			boolean isMissingEnding = url.length() <= 0;

			boolean missingSep = false;
			if (url.length() == 0)
				url = "file://";

			// true iff the url already ends with the file separator '/'
			missingSep = '/' == url.charAt(url.length() - 1);

			if (fname.length() <= 0)
				url = url;
			else if ('/' == fname.charAt(0)) {
				if (isMissingEnding) {
					url = (url + fname);
				}
				else if (missingSep) {
					fname = fname.substring(1);
					url = (url + fname);
				}
				else
					url = (url + fname);
			}
			else {
				if (isMissingEnding) {
					url = (url + '/');
					url = (url + fname);
				} else if (missingSep) {
					url = (url + fname);
				} else {
					url = (url + '/');
					url = (url + fname);
				}

			}
		}

		if (url == null) {
			Log.log(1, "            JSR-75(FC).openVFP - Unable to open URL: " + url);
			return null;
		}

		try {
			file = (FileConnection) Connector.open(url);
			if (file.isDirectory()) {
				;
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			Log.log(3, "            JSR-75(FC).openVFP " +
					"- Primary file path "
					+ url + "] failed: IOEx: " + ioe);
			// Open failures are logged with the URL and rethrown, so each caller maps them to its
			// own error handling.
			throw ioe;
		}
		return file;
	}

	/**
	 * Opens the file dd + fname and, if it is an accessible file matching the
	 * given file type, hashes it and adds its record to the file type.
	 * 
	 * @param dd
	 *            The absolute directory path of the file
	 * @param fname
	 *            The name of the file within the directory
	 * @param ftype
	 *            The file type whose names the file must match to be added
	 */
	private void processFile(String dd, String fname, FileType ftype) throws InterruptedException {
		checkCancelled();
		if (dd != null && fname != null && ftype != null) {
			// dd is the listed directory's URL, which ends in '/', so plain concatenation gives
			// the file's URL; it is then opened as a single path with no name.
			String filepath = dd + fname;

			FileConnection file = null;
			try {
				if (debug)
					Log.log(0,
							"JSR-75(FC).processFilename - Opening file connection...");
				try {
					file = openFileConnection(filepath, null);
					filepath = file.getURL();
				} catch (Throwable e) {
					Log.log(3, "JSR-75(FC).processFilename - Throwable in open (SUSPECT device sheet error): '"
							+ filepath + "': " + e);
					e.printStackTrace();
					return;
				}
				if (file == null) {
					Log.log(3, "JSR-75(FC).processFilename - Connection is null: "
							+ filepath);
					return;
				}

				if (debug)
					Log.log(0, "JSR-75(FC).processFilename - "
							+ "Verifying existence...");
				if (!file.exists()) {
					Log.log(1,
							"JSR-75(FC).processFilename - "
							+ "File does not exist! " + filepath);
					return;
				}

				if (debug)
					Log.log(0, "JSR-75(FC).processFilename - "
							+ "Verifying is file...");
				if (file.isDirectory()) {
					Log.log(1, "JSR-75(FC).processFilename - "
							+ "File is a directory " + filepath);
					return;
				}

				if (debug)
					Log.log(0, "JSR-75(FC).processFilename - "
							+ "Verifying permissions...");
				// Files that cannot be both read and written are skipped; hidden files are skipped
				// too unless PropertyStore.listHidden is set, the same setting that chose whether
				// hidden entries were listed.
				if (PropertyStore.listHidden) {
					if (!file.canRead() || !file.canWrite()) {
						Log.log(1, "JSR-75(FC).processFilename - "
								+ "File is not accesible " + filepath);
						return;
					}
				} else {
					if ( !file.canRead() || !file.canWrite() ||
							file.isHidden() ) {
						Log.log(1, "JSR-75(FC).processFilename - "
								+ "File is not accesible " + filepath);
						return;
					}
				}

				if (debug)
					Log.log(0, "JSR-75(FC).processFilename - "
							+ "Gathering information...");
				FileEntry ndto = new FileEntry();
				String fsname = file.getName();
				String fpath = file.getPath();
				int fsize = (int) file.fileSize();
				file.canRead();
				file.canWrite();
				file.isHidden();

				ndto.setName(fsname);
				ndto.setPath(fpath);
				ndto.setSize(fsize);

				String mname = ndto.getExtension();

				// type 8 matches every file; other types match by file extension
				boolean isMatch;
				if (8 == ftype.getKey()) {
					isMatch = true;
				} else if (mname != null && mname.length() != 0) {
					// Types other than 8 need the record's getExtension() value to be in
					// ftype.getMatchNames().
					isMatch = ftype.getMatchNames().contains(mname);
				} else {
					Log.log(3, "FileDTO [" + ndto + "] does not have a valid filename");
					isMatch = false;
				}

				FileEntry dto = null;
				byte[] hash = null;
				if (isMatch) {
					dto = ndto;
					// Only matches are hashed, and a null hash keeps the file out of the type; the
					// type key and hash are set on the same record object after it is added.
					if ((hash = computeFileHash(file)) != null) {
						if (debug)
							Log.log(0,
									"        [+] Adding FileDTO to FileTypeData matching list: "
									+ dto.getName());

						ftype.addFile(dto);
						dto.setTypeKey(ftype.getKey());
						dto.setHash(hash);
					} else {
						if (debug)
							Log.log(3,
									"        [-] Unable to add FileDTO to FileTypeData matching list: null hash: "
									+ "file unreadable: "
									+ dto.getName());
					}
				}

			} catch (InterruptedException e) {
				Log.log(0, "JSR-75(FC).processFilename - Cancelled");
				throw e;
			} catch (Throwable e) {
				e.printStackTrace();
				Log.log(3, "JSR-75(FC).processFilename - Throwable: '" +
						filepath + "': " + e);
				return;
			} finally {
				closeFile(file);
			}
		}

	}

	private static String toFileUrl(String strpath) {
		if (strpath == null)
			return null;

		if (strpath.length() == 0)
			return strpath;

		if ( ! strpath.startsWith("file:///") ) {
			if ('/' == strpath.charAt(0)) {
				strpath = ("file://" + strpath);

			} else {
				strpath = ("file:///" + strpath);
			}
		}

		return strpath;
	}

	/**
	 * Polled at the start of each step and loop pass, so a cancel takes effect at the next poll
	 * rather than at once.
	 */
	private void checkCancelled() throws InterruptedException {
		if (cancelled)
			throw new InterruptedException("Cancelled");
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Java infers T as RuntimeException at each call site, so any Throwable leaves without a
		// checked declaration; the cast is erased, so the original object is thrown as it is. No
		// value is ever returned; the return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}

	/**
	 * Free space where the file is to be written. A file that does not exist yet may report 0
	 * (MicroEmulator's FileConnection asks the missing file itself), so then the nearest folder
	 * above it that exists is asked instead.
	 */
	private long availableSize(FileConnection file) throws IOException {
		long size = file.availableSize();
		String dir = file.getPath();
		while (size <= 0 && dir != null && dir.length() > 1) {
			FileConnection parent = null;
			try {
				parent = openFileConnection(dir, null);
				if (parent.exists())
					return parent.availableSize();
				String up = parent.getPath();
				dir = (up == null || up.equals(dir)) ? null : up;
			} finally {
				closeFile(parent);
			}
		}
		return size;
	}

	/** Searches the file system for the files of a file type, as findFiles does. */
	public final void track(TransferItem fileType) {
		findFiles((FileType) fileType);
	}
}
