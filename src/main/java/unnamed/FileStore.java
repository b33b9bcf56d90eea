package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * The phone's file system as the file sync and the remote wipe use it: find the files of a file
 * type, write a restored file, delete one file or every file, open a file for upload, cancel.
 * FileSystemState is the implementation.
 */
public interface FileStore {

	void track(TransferItem fileType) throws ErrorCodeException, InterruptedException;

	void storeFile(InputStream stream, FileEntry file);

	void removeFile(FileEntry file) throws IOException, ErrorCodeException;

	InputStream open(String path, String name);

	void deleteAll();

	void close();
}
