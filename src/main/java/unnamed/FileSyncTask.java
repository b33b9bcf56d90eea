package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStoreException;

/**
 * Syncs every modified FileRecord over its own connection and serves as the callback target for
 * SyncProtocol. Each callback starts with checkOpen, so the task state is checked at every
 * protocol step.
 */
public final class FileSyncTask extends NetworkTask
{

	/**
	 * Session to update/notify
	 */
	private ActionProcessor host;

	/**
	 * Filesystem to use
	 */
	private FileStore fileStore;

	/**
	 * File record currently being processed
	 */
	private TransferItem currentRecord;

	/**
	 * Files currently being send
	 */
	private Vector pendingFiles;

	/**
	 * Files collected for upload
	 */
	private Vector receivedFiles;

	/**
	 * Create a new file synchronization task
	 *
	 * @param host Session to notify
	 */
	public FileSyncTask( ActionProcessor host )
	{
		this.host = host;
	}

	/**
	 * Performs the file synchronization
	 */
	public final void doWork( )
	{
		Log.write( 0, "Synchronizing files..." );

		int resultCode = 0;
		String detail = null;

		try
		{
			// Checked before any state is read or any connection is made.
			checkOpen( );

			// File store used while syncing
			fileStore = FileSystemHolder.getFileSystem( );

			// Server URL to connect to
			String serverUrl = AppState.getSyncUrl( );

			// Find out which file records need syncing
			Vector records = new Vector( );
			// Only modified records are tracked in the file store and synced. Unmodified ones are
			// skipped entirely.
			FileStore tempFileStore = FileSystemHolder.getFileSystem( );
			Hashtable allRecords = AppState.getFileRecords( );
			Enumeration recordsEnum = allRecords.elements( );

			while( recordsEnum.hasMoreElements( ) )
			{
				TransferItem record = (TransferItem)recordsEnum.nextElement( );

				if( record.isModified( ) )
				{
					// This record needs syncing, so set things up
					tempFileStore .track( record );
					records.addElement( record );
				}
			}

			// Iterate through the syncing records and sync them one-by-one
			recordsEnum = records.elements( );

			// The host shows this task's progress
			GlobalState.setCurrentSession( host );
			// Runs even when no record is modified.
			GlobalState.getCurrentSession( ).onSyncStart( );

			while( recordsEnum.hasMoreElements( ) )
			{
				// Checked before each record, so the loop can stop between records.
				checkOpen( );

				// Open connection streams to server
				super.connect( serverUrl );
				InputStream  inStream  = super.openInputStream( );
				OutputStream outStream = super.openOutputStream( );

				// Store the current file record
				currentRecord = (TransferItem)recordsEnum.nextElement( );
				// The counters are reset per record because addFile, updateFile and deleteFile
				// increment them during syncFiles.
				currentRecord.setAddedCount( 0 );
				currentRecord.setUpdatedCount( 0 );
				currentRecord.setDeletedCount( 0 );

				// Files of this record to send
				pendingFiles = currentRecord.getPendingFiles( );
				// pendingFiles and receivedFiles are replaced per record. The callbacks that read
				// them are valid only while a record is in progress.
				receivedFiles = new Vector( );

				// Perform the synchronization
				SyncProtocol.syncFiles( inStream, outStream, this );

				// Tie up stream with done value and close connection
				SyncProtocol.writeShort( outStream, (short)1 );

				// The short 1 is written before closing to end the exchange.
				super.closeConnection( );

				// Upload any added files
				if( receivedFiles.size( ) > 0 )
				{
					// Now upload the files
					super.connect( serverUrl );
					inStream  = super.openInputStream( );
					outStream = super.openOutputStream( );

					SyncProtocol.uploadFiles( inStream, outStream, this );

					// A second connection is opened only when uploadFile queued files during
					// syncFiles.
					super.closeConnection( );
				}
			}

			// Successful sync - store time
			AppState.setSynced( true );
			// The synced flag, the time and the saved state are reached only when every record
			// finished without an exception.
			AppState.setLastSyncTime( System.currentTimeMillis( ) );
			AppState.saveState( );

		}
		catch( OutOfMemoryError ex2 )
		{
			// Catch order matters: InterruptedIOException and ConnectionNotFoundException are
			// subclasses of IOException and must come before it. Throwable stays last.
			Log.write( 3, "Failed to sync files: out of memory:" );
			Log.write( 3, "\t" + ex2 );
			resultCode = -2104;
		}
		catch( ConnectionNotFoundException ex2 )
		{
			Log.write( 3, "Failed to sync files: network error:" );
			Log.write( 3, "\t" + ex2 );
			resultCode = -2105;
		}
		catch( InterruptedIOException ex2 )
		{
			Log.write( 3, "Failed to sync files: interrupted:" );
			Log.write( 3, "\t" + ex2 );
			resultCode = -2103;
		}
		catch( IOException ex2 )
		{
			Log.write( 3, "Failed to sync files: I/O error:" );
			Log.write( 3, "\t" + ex2 );

			// A generic I/O failure counts as cancellation (-2103) if the task was cancelled, and
			// as a network error (-2105) otherwise.
			if ( super.isCancelled( ) )
			{
				resultCode = -2103;
			}
			else
			{
				resultCode = -2105;
			}
		}
		catch( InterruptedException ex2 )
		{
			Log.write( 3, "Failed to sync files: cancelled:" );
			Log.write( 3, "\t" + ex2 );
			resultCode = -2103;
		}
		catch( SecurityException ex2 )
		{
			Log.write( 3, "Failed to sync files: security error:" );
			Log.write( 3, "\t" + ex2 );
			resultCode = -2102;
		}
		catch( RecordStoreException ex2 )
		{
			Log.write( 3, "Failed to sync files: persist error:" );
			Log.write( 3, "\t" + ex2 );
			resultCode = -2106;
		}
		catch( AuthException ex2 )
		{
			Log.write( 3, "Failed to sync files: auth error:" );
			Log.write( 3, "\t" + ex2 );
			resultCode = -2107;
			// Only auth and sync-request failures pass a detail string. Every other path reports
			// null, and success reports 0.
			detail = ex2.getDetail( );
		}
		catch( ErrorCodeException ex2 )
		{
			Log.write( 3, "Failed to sync files: filesystem error:" );
			Log.write( 3, "\t" + ex2 );

			// Filesystem code 0 maps to -2111. Every other code maps to -2112.
			switch ( ex2.getErrorCode( ) )
			{
			case 0:
				resultCode = -2111;
				break;

			default:
				resultCode = -2112;
				break;

			}
		}
		catch( SyncException ex2 )
		{
			Log.write( 3, "Failed to sync files: request error:" );
			Log.write( 3, "\t" + ex2 );
			resultCode = -2114;
			detail = ex2.getDetail( );
		}
		catch( ProtocolException ex2 )
		{
			Log.write( 3, "Failed to sync files: protocol error:" );
			Log.write( 3, "\t" + ex2 );
			resultCode = -2114;
		}
		catch( Throwable ex2 )
		{
			Log.write( 3, "Failed to sync files: unknown error:" );
			Log.write( 3, "\t" + ex2 );

			resultCode = -2101;
		}
		finally
		{
			// Runs on every path, so no connection stays open after an exception.
			super.closeConnection( );
		}

		// Report the result to the host
		if ( host != null )
		{
			// The result goes out as a short. With a null host, nothing is reported.
			host.report( (short)resultCode, detail );
		}

		Log.write( 0, "...Done" );

	}

	/**
	 * Get the account's user name
	 */
	public final String getUsername( )
	{
		checkOpen( );
		return AppState.getDeviceId( );
	}

	/**
	 * Get the PIN to authenticate with
	 */
	public final String getPin( )
	{
		checkOpen( );
		return AppState.getPin( );
	}

	/**
	 * Get the phone number
	 */
	public final String getPhoneNumber( )
	{
		checkOpen( );
		return AppState.getPhoneNumber( );
	}

	/**
	 * Returns the request flags
	 */
	public final int getFlags( )
	{
		checkOpen( );
		return AppState.getSocketFlags( );
	}

	/**
	 * Get the device name
	 */
	public final String getDeviceName( )
	{
		checkOpen( );
		return AppState.getDeviceName( );
	}

	/**
	 * Get the language
	 */
	public final String getLanguage( )
	{
		checkOpen( );
		return AppState.getLanguage( );
	}

	/**
	 * Returns true when the global transfer mode is 0
	 */
	public final boolean isTransferIdle( )
	{
		checkOpen( );
		// Only mode 0 counts as idle. GlobalState stores every value other than 1 as 0.
		if ( GlobalState.getTransferMode( ) == 0 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the data type of the current record: its file type's id
	 */
	public final short getDataType( )
	{
		checkOpen( );
		return (short)currentRecord.getRequestStatus( );
	}

	/**
	 * Returns the amount of files to send in total
	 */
	public final int getFileCount( )
	{
		checkOpen( );
		// Valid only while a record is being synced. pendingFiles is unset before the first
		// record.
		return pendingFiles.size( );
	}

	/**
	 * Fetches the file at <code>index</code>
	 *
	 * @param index Index of file
	 *
	 * @return File at <code>index</code>
	 */
	public final FileEntry getFile( int index )
	{
		checkOpen( );
		return (FileEntry)pendingFiles.elementAt( index );
	}

	/**
	 * Stores <code>file</code>, read from <code>stream</code>,
	 * in the local file store
	 *
	 * @param file File to store
	 * @param stream Stream to read file from
	 */
	public final void addFile( FileEntry file, InputStream stream )
	{
		checkOpen( );

		Log.write( 0, "Adding file:" );
		Log.write( 0, "\tNAME: " + file.getName( ) );
		Log.write( 0, "\tPATH: " + file.getPath( ) );

		GlobalState.getCurrentSession( ).onAddFile( );

		// The added count grows only after storeFile returns normally.
		fileStore.storeFile( stream, file );

		// Update progress indicator
		currentRecord.setAddedCount( currentRecord.getAddedCount( ) + 1 );
	}

	/**
	 * Records an update of <code>file</code>
	 *
	 * @param file Updated file
	 */
	public final void updateFile( FileEntry file )
	{
		checkOpen( );

		Log.write( 0, "Updating file:" );
		Log.write( 0, "\tNAME: " + file.getName( ) );
		Log.write( 0, "\tPATH: " + file.getPath( ) );

		GlobalState.getCurrentSession( ).onUpdateFile( );

		// Update progress indicator
		currentRecord.setUpdatedCount( currentRecord.getUpdatedCount( ) + 1 );
	}

	/**
	 * Removes <code>file</code> from the local file store
	 *
	 * @param file File to delete
	 */
	public final void deleteFile( FileEntry file )
	{
		checkOpen( );

		Log.write( 0, "Deleting file:" );
		Log.write( 0, "\tNAME: " + file.getName( ) );
		Log.write( 0, "\tPATH: " + file.getPath( ) );

		GlobalState.getCurrentSession( ).onDeleteFile( );

		// Security, I/O and filesystem errors from removal are logged and do not stop the sync.
		// The deleted count is still incremented.
		try
		{
			fileStore.removeFile( file );
		}
		catch ( SecurityException ex )
		{
			Log.write( 3, "Failed to delete file: security error:" );
			Log.write( 3, "\t" + ex );
		}
		catch ( IOException ex )
		{
			checkOpen( );
			Log.write( 3, "Failed to delete file: I/O error:" );
			Log.write( 3, "\t" + ex );
		}
		catch( ErrorCodeException ex )
		{
			checkOpen( );
			Log.write( 3, "Failed to delete file: filesystem error:" );
			Log.write( 3, "\t" + ex );
		}

		// Update progress indicator
		currentRecord.setDeletedCount( currentRecord.getDeletedCount( ) + 1 );
	}

	/**
	 * Adds a copy of <code>file</code> to the files to upload
	 *
	 * @param file File to upload
	 */
	public final void uploadFile( FileEntry file )
	{
		checkOpen( );

		Log.write( 0, "Uploading file:" );
		Log.write( 0, "\tNAME: " + file.getName( ) );
		Log.write( 0, "\tPATH: " + file.getPath( ) );

		GlobalState.getCurrentSession( ).onUploadFile( );

		// A copy is queued, and the upload phase reads it back through getReceivedFile and
		// openReceivedStream.
		FileEntry copy = file.copy( );
		receivedFiles.addElement( copy );
	}

	/**
	 * Called before sync request is sent
	 */
	public final void beginSyncRequest( )
	{
		checkOpen( );

		Log.write( 0, "Starting file sync request." );
		Log.write( 0, "\t" + currentRecord.getRecordId( ) );
	}

	/**
	 * Called before file sync sending begins
	 */
	public final void beginSending( )
	{
		checkOpen( );

		Log.write( 0, "Sending files..." );

		// Initialize progress indicator
		int maxCount = pendingFiles.size( );

		GlobalState.getCurrentSession( ).onSendStart( maxCount );
	}

	/**
	 * Notifies the session of a flush
	 */
	public final void flushTransfer( )
	{
		checkOpen( );

		GlobalState.getCurrentSession( ).onFlush( );
	}

	/**
	 * Called upon completion of the file sync sending
	 */
	public final void endSending( )
	{
		checkOpen( );

		Log.write( 0, "Sending files done." );

		GlobalState.getCurrentSession( ).onSendDone( );
	}

	/**
	 * Called before sync response is sent
	 */
	public final void beginSyncResponse( )
	{
		checkOpen( );

		Log.write( 0, "Starting file sync response." );
		Log.write( 0, "\t" + currentRecord.getRecordId( ) );
	}

	/**
	 * Called before file sync receiving begins
	 */
	public final void beginReceiving( int fileCount )
	{
		checkOpen( );

		Log.write( 0, "Receiving files..." );

		GlobalState.getCurrentSession( ).onReceiveStart( fileCount );
	}

	public final void ensureOpen( )
	{
		checkOpen( );
	}

	/**
	 * Called upon completion of the file sync receiving
	 */
	public final void endReceiving( )
	{
		checkOpen( );

		Log.write( 0, "Receiving files done." );
	}

	/**
	 * Returns number of files being uploaded
	 */
	public final int getReceivedCount( )
	{
		checkOpen( );
		return receivedFiles.size( );
	}

	/**
	 * Returns the file with the given index
	 *
	 * @param index Index of file
	 *
	 * @return File at <code>index</code>
	 */
	public final FileEntry getReceivedFile( int index )
	{
		checkOpen( );
		return (FileEntry)receivedFiles.elementAt( index );
	}

	/**
	 * Returns a stream to read the data of the file at <code>index</code>.
	 *
	 * @param index Index of file
	 *
	 * @return Stream to read the file's data from
	 */
	public final InputStream openReceivedStream( int index )
	{
		checkOpen( );
		FileEntry entry = (FileEntry)receivedFiles.elementAt( index );

		return entry.openStream( );
	}

	/**
	 * Close files data stream
	 */
	public final void closeStream( InputStream stream )
	{
		checkOpen( );

		try
		{
			// Errors while closing are ignored.
			stream.close( );
		}
		catch( Exception ex )
		{
		}
	}

	/**
	 * Called before upload request is sent
	 */
	public final void beginUploadRequest( )
	{
		checkOpen( );

		Log.write( 0, "Starting file upload request." );
		Log.write( 0, "\t" + currentRecord.getRecordId( ) );
	}

	/**
	 * Called before the files to upload are sent
	 */
	public final void sendFiles( )
	{
		checkOpen( );

		Log.write( 0, "Sending files..." );

		String recordId = currentRecord.getRecordId( );
		int maxCount = receivedFiles.size( );

		GlobalState.getCurrentSession( ).onUploadSend( recordId, maxCount );
	}

	/**
	 * Checks that the task is still open
	 */
	public final void refresh( )
	{
		checkOpen( );
	}

	/**
	 * Called upon completion of the file upload
	 */
	public final void finishUpload( )
	{
		checkOpen( );

		Log.write( 0, "Sending files done." );

		GlobalState.getCurrentSession( ).onUploadDone( );
	}

	/**
	 * Called when the upload response starts
	 */
	public final void beginUploadResponse( )
	{
		checkOpen( );

		Log.write( 0, "Starting file upload response." );
		Log.write( 0, "\t" + currentRecord.getRecordId( ) );
	}

}
