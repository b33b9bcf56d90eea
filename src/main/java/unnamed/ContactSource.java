/*
 * What SyncProtocol.syncContacts asks of the phone's side of a contact sync (PhonebookSource):
 * the request's values, the contacts to send, the server's changes to apply, and progress hooks.
 */
package unnamed;

/**
 * Every method declares InterruptedException, so any call, even a plain getter, may end the sync.
 * Only deleteContact and updateContact also declare CodedExceptionBase.
 */
public interface ContactSource {
	String getAccountName() throws InterruptedException;

	String getPin() throws InterruptedException;

	String getPhoneNumber() throws InterruptedException;

	String getDeviceName() throws InterruptedException;

	String getLanguage() throws InterruptedException;

	int getFlags() throws InterruptedException;

	boolean shouldReplace() throws InterruptedException;

	boolean needsFullContactSync() throws InterruptedException;

	int getContactCount() throws InterruptedException;

	ContactBook nextContact() throws InterruptedException;

	void setExpectedCount(int count) throws InterruptedException;

	void reserveCapacity(int count) throws InterruptedException;

	void addContact(ContactBook contact) throws InterruptedException;

	/**
	 * A failed delete or update carries its code in CodedExceptionBase, read through getErrorCode,
	 * which gives -1 when no code was given.
	 */
	void deleteContact(ContactBook contact) throws CodedExceptionBase, InterruptedException;

	void updateContact(ContactBook contact) throws CodedExceptionBase, InterruptedException;

	/**
	 * beginSend, beginSendContacts, contactSent and endSend are the sending progress hooks, and
	 * beginReceive, contactReceived and endReceive do the same for receiving.
	 */
	void beginSend() throws InterruptedException;

	void beginSendContacts() throws InterruptedException;

	void contactSent() throws InterruptedException;

	void endSend() throws InterruptedException;

	void beginReceive() throws InterruptedException;

	void contactReceived() throws InterruptedException;

	void endReceive() throws InterruptedException;
}
