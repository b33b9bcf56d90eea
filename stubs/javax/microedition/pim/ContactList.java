/*
 * Stand-in for the device's JSR-75 PIM API (javax.microedition.pim), which no package
 * registry serves. Only the members the MIDlet calls.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {

    Contact createContact();

    void removeContact(Contact contact) throws PIMException;
}
