/*
 * Maps the device address book, reached through the JSR-75 PIM ContactList, to a table of protocol
 * field ids. It reads contacts into ContactBook objects and turns ContactBook objects back into
 * added, updated or deleted device contacts. Parallel arrays give each protocol index its JSR-75
 * field, attribute, data type, subfield slot and group, plus a write order and fill-in flags, and
 * the server may override any of them through setDeviceProperty. initMappings turns them into the
 * static groupTable, keyed by field and attribute, which readContact uses to route each device
 * value to protocol ids; values nothing maps to are serialized into a device-info blob. Overrides
 * must come before initMappings, and open must run before initMappings and before contacts are
 * read, counted, added, updated or deleted. The scratch name and address arrays, the static slot
 * counters and the static list of saved values tie calls together, and long operations poll a
 * cancel flag.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.calnorix.cellbackup.j2me.CBMarker;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.FieldEmptyException;
import javax.microedition.pim.FieldFullException;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.rms.RecordStoreException;

public class Jsr75Phonebook implements ProtocolFieldIds, CBMarker, PhonebookState, FieldStore
{
    /**
     * Static, so setLogEnabled on any instance switches it for all of them.
     */
    public static boolean logging;

    /**
     * Maps a Long key from toKey (JSR-75 field id in the high 32 bits, attribute bits in the low
     * 32) to the ItemIndex listing, group by group, which protocol index each array slot feeds. It
     * is static, so initMappings on one instance fills it and readContact on any instance reads
     * it. Nothing in this class empties it, so a second initMappings call reuses the items already
     * there and writes into their existing child arrays.
     */
    private static Hashtable groupTable;

    /**
     * Opened by open() and set back to null by close(). initArraySizes throws CodedException while
     * it is null, so adds, updates, deletes and counts all need open() first.
     */
    private ContactList contactList;

    /**
     * Enumeration taken once in open(). nextContact consumes it and close drops it, so a new pass
     * over the contacts needs close and then open.
     */
    private Enumeration contactEnum = null;

    /**
     * Scratch array sized by initArraySizes to the device's NAME string-array size, or null when
     * the list has no NAME field. setContactInfo fills it slot by slot from subfieldIndexes, and
     * updates reach it through getArrayFor. Its contents are only meaningful inside one add or
     * update call.
     */
    private String[] nameParts = null;

    /**
     * Same role as nameParts, for ADDR. A single array serves both the home and the work address
     * groups, so setContactInfo must add and clear it before the next address group starts filling
     * it.
     */
    private String[] addressParts = null;

    /**
     * Filled in open() only so the supported serial formats can be logged.
     */
    private String[] serialFormats = null;

    private PIM pim = null;

    /**
     * Static and true until initMappings sets it to the opposite of cap_syncsimcontacts. While
     * true, nextContact and countContacts pass over every contact that isSimContact reports.
     */
    private static boolean skipSimContacts = true;

    /**
     * Set by cancel() and tested by checkCancelled(). Nothing in this class sets it back to false,
     * so after one cancel every later checked call on this instance throws InterruptedException.
     */
    private boolean cancelled = false;

    /**
     * Monitor for the optional wait in close; cancel() notifies it to end that wait early.
     */
    private Object lock = new Object();

    /**
     * JSR-75 field for each protocol index; position i pairs with protocolIds[i]. -1 marks an
     * index with no device field, and initMappings skips such indexes. Several indexes share one
     * field and are told apart by attribute, subfield or group: positions 0 to 2 are all NAME and
     * differ only in subfieldIndexes, and the TEL positions differ by attribute or group.
     */
    private int jsr75FieldIds[] =
    {
        Contact.NAME, Contact.NAME, Contact.NAME, Contact.NICKNAME,
        Contact.FORMATTED_NAME, Contact.ORG, Contact.TITLE,
        Contact.ADDR, Contact.ADDR, Contact.ADDR, Contact.ADDR, Contact.ADDR,
        Contact.URL, -1, Contact.EMAIL, -1, Contact.TEL, Contact.TEL,
        Contact.TEL, -1, Contact.TEL, Contact.TEL, Contact.TEL, Contact.TEL,
        Contact.TEL, Contact.BIRTHDAY, -1, Contact.NOTE, -1, Contact.EMAIL,
        Contact.EMAIL, -1, -1, -1, Contact.ADDR, Contact.ADDR, Contact.ADDR,
        Contact.ADDR, Contact.ADDR, Contact.TEL, Contact.TEL, Contact.ADDR,
        Contact.ADDR
    };

    /**
     * Attribute bits to write and to match for each protocol index. Position 20 doubles as the
     * preferred marker: attrMask, the preferred-number checks in setContactInfo and readContact,
     * and the update code all read jsr75Attributes[20]. A server override of that one slot
     * therefore changes what counts as preferred everywhere.
     */
    private int[] jsr75Attributes =
    {
        Contact.ATTR_NONE, Contact.ATTR_NONE, Contact.ATTR_NONE, Contact.ATTR_NONE,
        Contact.ATTR_NONE, Contact.ATTR_NONE, Contact.ATTR_NONE,
        Contact.ATTR_HOME, Contact.ATTR_HOME, Contact.ATTR_HOME,
        Contact.ATTR_HOME, Contact.ATTR_HOME,
        Contact.ATTR_NONE, Contact.ATTR_NONE, Contact.ATTR_NONE, Contact.ATTR_NONE,
        Contact.ATTR_WORK, Contact.ATTR_HOME, Contact.ATTR_FAX, Contact.ATTR_NONE,
        Contact.ATTR_PREFERRED, Contact.ATTR_MOBILE, Contact.ATTR_PAGER, Contact.ATTR_NONE,
        Contact.ATTR_OTHER, Contact.ATTR_NONE, Contact.ATTR_NONE, Contact.ATTR_NONE,
        Contact.ATTR_NONE, Contact.ATTR_HOME, Contact.ATTR_WORK,
        Contact.ATTR_NONE, Contact.ATTR_NONE, Contact.ATTR_NONE,
        Contact.ATTR_WORK, Contact.ATTR_WORK, Contact.ATTR_WORK,
        Contact.ATTR_WORK, Contact.ATTR_WORK, Contact.ATTR_NONE, Contact.ATTR_NONE,
        Contact.ATTR_HOME, Contact.ATTR_WORK
    };

    /**
     * PIMItem data type per protocol index. It picks the branch in setContactInfo, in
     * setFieldFromGroup through the ItemIndex, and in each update pass. A -1, or any type with no
     * case in those switches, means the index is never written by setContactInfo.
     */
    private int[] dataTypes =
    {
        PIMItem.STRING_ARRAY, PIMItem.STRING_ARRAY, PIMItem.STRING_ARRAY,
        PIMItem.STRING, PIMItem.STRING, PIMItem.STRING, PIMItem.STRING,
        PIMItem.STRING_ARRAY, PIMItem.STRING_ARRAY, PIMItem.STRING_ARRAY,
        PIMItem.STRING_ARRAY, PIMItem.STRING_ARRAY, PIMItem.STRING,
        PIMItem.STRING, PIMItem.STRING, -1, PIMItem.STRING,
        PIMItem.STRING, PIMItem.STRING, -1, PIMItem.STRING,
        PIMItem.STRING, PIMItem.STRING, PIMItem.STRING, PIMItem.STRING,
        PIMItem.DATE, -1, PIMItem.STRING, -1,
        PIMItem.STRING, PIMItem.STRING, -1, -1,
        -1, PIMItem.STRING_ARRAY, PIMItem.STRING_ARRAY,
        PIMItem.STRING_ARRAY, PIMItem.STRING_ARRAY, PIMItem.STRING_ARRAY,
        PIMItem.STRING, PIMItem.STRING, PIMItem.STRING_ARRAY,
        PIMItem.STRING_ARRAY
    };

    /**
     * Slot inside the device string array for NAME and ADDR entries, such as ADDR_STREET for index
     * 7, and -1 elsewhere. initMappings puts -1 entries in slot 0 of a one-slot child array.
     * setContactInfo and addressOrNameArrayFrom index nameParts or addressParts with these values
     * directly, so they must stay below the device's stringArraySize for that field.
     */
    private int[] subfieldIndexes =
    {
        Contact.NAME_GIVEN, Contact.NAME_OTHER, Contact.NAME_FAMILY,
        -1, -1, -1, -1,
        Contact.ADDR_STREET, Contact.ADDR_LOCALITY, Contact.ADDR_REGION,
        Contact.ADDR_COUNTRY, Contact.ADDR_POSTALCODE,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        Contact.ADDR_STREET, Contact.ADDR_LOCALITY, Contact.ADDR_REGION,
        Contact.ADDR_COUNTRY, Contact.ADDR_POSTALCODE, -1, -1,
        Contact.ADDR_EXTRA, Contact.ADDR_EXTRA
    };

    /**
     * Group number per protocol index. Entries with the same number form one device value: by
     * default 0 is the name, 1 the home address and 2 the work address, and each negative number
     * appears once, so it stands alone. setContactInfo adds a string array when the group changes,
     * and the update passes mark every index of a group as done once that group's array has been
     * written.
     */
    private int[] groupings =
    {
        0, 0, 0, -1, -2, -3, -4,
        1, 1, 1, 1, 1, -5, -6, -7, -8, -9, -10, -11, -12, -13, -14, -15,
        -16, -17, -18, -19, -20, -21, -22, -23, -24, -25,
        -26, 2, 2, 2, 2, 2, -27, -28,
        1, 2
    };

    /**
     * Per-index flag, all zero unless the server sends phonebook_must_fill_in_junk. A non-zero
     * entry makes setContactInfo store and write an empty string for a non-preferred TEL index
     * that has no value in the DTO.
     */
    private int[] mustFillInJunk = new int[43];

    /**
     * Order in which setContactInfo writes protocol indexes, as 1-based numbers, so 21 means index
     * 20. It starts with the preferred TEL so that prefNumber is known before other TEL values are
     * written. It keeps each group's entries together, because a string array is added only when
     * the next entry belongs to another group. Nothing adds the array after the last entry, so the
     * order must not end inside a NAME or ADDR group. The default ends 43 then 41, so the work
     * address is added when TEL index 40 arrives.
     */
    private int[] writeProgression =
    {
        21, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 42, 13, 14, 15, 16, 22, 40,
        18, 17, 19, 20, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36,
        37, 38, 39, 43, 41
    };

    /**
     * The server sends overrides under these names. setDeviceProperty compares the whole name, so
     * "phonebook_fields" replaces jsr75FieldIds.
     */
    private String keyPrefix = "phonebook_";

    private String fieldsKey = keyPrefix + "fields";

    private String attrsKey = keyPrefix + "attrs";

    private String datatypesKey = keyPrefix + "datatypes";

    private String subfieldsKey = keyPrefix + "subfields";

    private String groupingsKey = keyPrefix + "groupings";

    private String writeProgressionKey = keyPrefix + "write_progression";

    private String mustFillInJunkKey = keyPrefix + "must_fill_in_junk";

    /**
     * supported_fields behaves unlike the other keys: parseSupportedFields replaces the whole
     * supportedFields set instead of overwriting slots from the start.
     */
    private String supportedFieldsKey = keyPrefix + "supported_fields";

    /**
     * Holds every bit except the preferred attribute and the sign bit: XOR with 0x7FFFFFFF clears
     * a single preferred bit and bit 31 is never set. toKey with mask=true and the attribute tests
     * in updates apply it, so a preferred value still finds its plain entry. With the defaults,
     * MOBILE|PREFERRED masked gives MOBILE.
     */
    private int attrMask;

    /**
     * Per-contact list of serialized fields that no mapping could hold. readContact clears it,
     * writeGenericField appends to it and storeDeviceInfo packs it into the ContactBook.
     */
    private Vector deviceInfoFields;

    /**
     * Static per-protocol-index switch, all true until the server sends a supported_fields list.
     * initMappings leaves unsupported indexes out of groupTable, and updateContactInfo gives them
     * operation N so they are never changed.
     */
    private static boolean[] supportedFields;

    /**
     * Static list of StoredField values. storeUnsyncedFields fills it before a delete-then-add
     * update, and addUnsyncedFields empties it when the new contact is written, so the two calls
     * must pair up within one update.
     */
    private static Vector unsyncedFields;

    /**
     * Sizes supportedFields from protocolIds, so there is one flag per protocol index and every
     * flag starts true.
     */
    static
    {
        logging = false;
        groupTable = new Hashtable();
        supportedFields = new boolean[ProtocolFieldIds.protocolIds.length];

        for (int i = 0; i < supportedFields.length; i++)
        {
            supportedFields[i] = true;
        }
        unsyncedFields = new Vector();
    }

    public Jsr75Phonebook()
    {
        // Computed from the built-in tables. initMappings computes it again, so an override of
        // jsr75Attributes[20] that arrives before initMappings is reflected in the mask.
        attrMask = (jsr75Attributes[20] ^ 0x7FFFFFFF);

        deviceInfoFields = new Vector();
    }

    /**
     * Matches the whole key against the names above; a key matching none of them is only logged.
     * Overrides change the tables in place, so they must arrive before initMappings builds
     * groupTable and before contacts are read or written. A malformed number propagates
     * NumberFormatException to the caller.
     */
    public final void setDeviceProperty(String key, String values)
    {
        Logger.log(0, "Using server-defined values for: " + key);
        if (key.equals(fieldsKey))
        {
            parseMappedValues(jsr75FieldIds, values, 0);
        }
        else if (key.equals(attrsKey))
        {
            parseMappedValues(jsr75Attributes, values, 1);
        }
        else if (key.equals(datatypesKey))
        {
            parseMappedValues(dataTypes, values, 2);
        }
        else if (key.equals(subfieldsKey))
        {
            // Subfield slots, groupings, the write order and the fill-in flags are stored as the
            // plain numbers sent, with no translation.
            parseMappedValues(subfieldIndexes, values, -1);
        }
        else if (key.equals(groupingsKey))
        {
            parseMappedValues(groupings, values, -1);
        }
        else if (key.equals(writeProgressionKey))
        {
            parseMappedValues(writeProgression, values, -1);
        }
        else if (key.equals(mustFillInJunkKey))
        {
            parseMappedValues(mustFillInJunk, values, -1);
        }
        else if (key.equals(supportedFieldsKey))
        {
            // The supported-fields list replaces the whole set; see parseSupportedFields.
            parseSupportedFields(supportedFields, values);
        }
    }

    /**
     * Every flag is cleared first and then each listed index is set. An index outside 0 to
     * length-1 stops the loop, so the indices after it stay unsupported: with 43 flags, "0,5,99,7"
     * leaves only 0 and 5 set. A non-numeric entry throws NumberFormatException after the flags
     * have already been cleared.
     */
    private static void parseSupportedFields(boolean[] supportedFieldsArray, String values)
    {
        for (int i = 0; i < supportedFieldsArray.length; i++)
        {
            supportedFieldsArray[i] = false;
        }

        Vector indices = TextUtils.split(values, ",", '!');

        for (int i = 0; i < indices.size(); i++)
        {
            String index = (String) indices.elementAt(i);
            int fieldID = Integer.parseInt(index);
            if (fieldID < 0 || fieldID >= supportedFieldsArray.length)
            {
                return;
            }
            supportedFieldsArray[fieldID] = true;
        }
    }

    /**
     * Overwrites valueArray from position 0 with the comma-separated numbers. When fewer values
     * arrive, later slots keep their old numbers; values beyond the array length are ignored.
     * fieldType 0, 1 and 2 translate server codes into JSR-75 field, attribute and data-type
     * constants; any other fieldType, and any code without a case, keeps the number as sent. For
     * example, fieldType 0 with "106,106,115" sets slots 0 and 1 to Contact.NAME and slot 2 to
     * Contact.TEL.
     */
    private void parseMappedValues(int[] valueArray, String values, int fieldType)
    {
        Vector valuesVector = TextUtils.split(values, ",", '!');

        for (int i = 0; i < valuesVector.size(); i++)
        {
            if (i < valueArray.length)
            {
                String value = (String) valuesVector.elementAt(i);
                try
                {
                    // The raw number is stored before the translation switch, so a code with no
                    // case stays in the table exactly as parsed.
                    valueArray[i] = Integer.parseInt(value);
                    switch (fieldType)
                    {
                        case 0 :
                            switch (valueArray[i])
                            {
                                case 100 :
                                    valueArray[i] = Contact.ADDR;
                                    break;
                                case 101 :
                                    valueArray[i] = Contact.BIRTHDAY;
                                    break;
                                case 102 :
                                    valueArray[i] = Contact.CLASS;
                                    break;
                                case 103 :
                                    valueArray[i] = Contact.EMAIL;
                                    break;
                                case 104 :
                                    valueArray[i] = Contact.FORMATTED_ADDR;
                                    break;
                                case 105 :
                                    valueArray[i] = Contact.FORMATTED_NAME;
                                    break;
                                case 106 :
                                    valueArray[i] = Contact.NAME;
                                    break;
                                case 107 :
                                    valueArray[i] = Contact.NICKNAME;
                                    break;
                                case 108 :
                                    valueArray[i] = Contact.NOTE;
                                    break;
                                case 109 :
                                    valueArray[i] = Contact.ORG;
                                    break;
                                case 110 :
                                    valueArray[i] = Contact.PHOTO;
                                    break;
                                case 111 :
                                    valueArray[i] = Contact.PHOTO_URL;
                                    break;
                                case 112 :
                                    valueArray[i] = Contact.PUBLIC_KEY;
                                    break;
                                case 113 :
                                    valueArray[i] = Contact.PUBLIC_KEY_STRING;
                                    break;
                                case 114 :
                                    valueArray[i] = Contact.REVISION;
                                    break;
                                case 115 :
                                    valueArray[i] = Contact.TEL;
                                    break;
                                case 116 :
                                    valueArray[i] = Contact.TITLE;
                                    break;
                                case 117 :
                                    valueArray[i] = Contact.UID;
                                    break;
                                case 118 :
                                    valueArray[i] = Contact.URL;
                                    break;
                                case 200 :
                                    valueArray[i] = 200;
                                    break;
                                case 201 :
                                    valueArray[i] = 201;
                                    break;
                                case 202 :
                                    valueArray[i] = 202;
                                    break;
                            }
                            break;
                        case 1 :
                            switch (valueArray[i])
                            {
                                case 0 :
                                    valueArray[i] = Contact.ATTR_NONE;
                                    break;
                                case 1 :
                                    valueArray[i] = Contact.ATTR_ASST;
                                    break;
                                case 2 :
                                    valueArray[i] = Contact.ATTR_AUTO;
                                    break;
                                case 4 :
                                    valueArray[i] = Contact.ATTR_FAX;
                                    break;
                                case 8 :
                                    valueArray[i] = Contact.ATTR_HOME;
                                    break;
                                case 16 :
                                    valueArray[i] = Contact.ATTR_MOBILE;
                                    break;
                                case 32 :
                                    valueArray[i] = Contact.ATTR_OTHER;
                                    break;
                                case 64 :
                                    valueArray[i] = Contact.ATTR_PAGER;
                                    break;
                                case 128 :
                                    valueArray[i] = Contact.ATTR_PREFERRED;
                                    break;
                                case 256 :
                                    valueArray[i] = Contact.ATTR_SMS;
                                    break;
                                case 512 :
                                    valueArray[i] = Contact.ATTR_WORK;
                                    break;
                            }
                            break;
                        case 2 :
                            switch (valueArray[i])
                            {
                                case 0 :
                                    valueArray[i] = PIMItem.BINARY;
                                    break;
                                case 1 :
                                    valueArray[i] = PIMItem.BOOLEAN;
                                    break;
                                case 2 :
                                    valueArray[i] = PIMItem.DATE;
                                    break;
                                case 3 :
                                    valueArray[i] = PIMItem.INT;
                                    break;
                                case 4 :
                                    valueArray[i] = PIMItem.STRING;
                                    break;
                                case 5 :
                                    valueArray[i] = PIMItem.STRING_ARRAY;
                                    break;
                            }
                            break;
                    }
                }
                catch (NumberFormatException nfe)
                {
                    // Slots before the bad value have already been overwritten and stay that way,
                    // since the exception is rethrown to the setDeviceProperty caller.
                    Logger.log(3, "JSR75.parseStringIntoArray: Server phonebook string sent unparsable int string: " + value);
                    throw nfe;
                }
            }
            else
            {
                break;
            }
        }
    }

    /**
     * An index outside supportedFields counts as unsupported and is logged instead of throwing.
     */
    private static boolean isProtocolFieldSupported(int index)
    {
        if (index >= 0 && index < supportedFields.length)
        {
            return supportedFields[index];
        }

        Logger.log(3, "Received invalid protocol id in isSupportedField: " + index);
        return false;
    }

    /**
     * Builds groupTable from the tables. Each supported protocol index that has a JSR-75 field is
     * filed under its field and unmasked attribute, in the child array of its group, at its
     * subfield slot. It also reads cap_syncsimcontacts and recomputes attrMask. It must run after
     * any setDeviceProperty overrides and after open(), because string-array entries ask
     * contactList for the device array size.
     */
    public final void initMappings()
    {
        boolean syncSim = AppData.isCapabilityEnabled("cap_syncsimcontacts");
        skipSimContacts = !syncSim;
        Logger.log(0, "Initializing JSR75 server mappings...");

        for (int i = 0; i < protocolIds.length; i++)
        {
            int protocolIndex = i;

            int jsr75Field = jsr75FieldIds[i];
            int jsr75Attribute = jsr75Attributes[i];
            int dataType = dataTypes[i];
            int subfield = subfieldIndexes[i];
            int group = groupings[i];

            switch (jsr75Field)
            {
                case Contact.ADDR :
                {
                    switch (subfieldIndexes[i])
                    {
                        case 0 :
                            subfieldIndexes[i] = 0;
                            break;
                        case Contact.ADDR_EXTRA :
                            subfieldIndexes[i] = Contact.ADDR_EXTRA;
                            break;
                        case Contact.ADDR_STREET :
                            subfieldIndexes[i] = Contact.ADDR_STREET;
                            break;
                        case Contact.ADDR_LOCALITY :
                            subfieldIndexes[i] = Contact.ADDR_LOCALITY;
                            break;
                        case Contact.ADDR_REGION :
                            subfieldIndexes[i] = Contact.ADDR_REGION;
                            break;
                        case Contact.ADDR_POSTALCODE :
                            subfieldIndexes[i] = Contact.ADDR_POSTALCODE;
                            break;
                        case Contact.ADDR_COUNTRY :
                            subfieldIndexes[i] = Contact.ADDR_COUNTRY;
                            break;
                    }
                    break;
                }
                case Contact.NAME :
                {
                    switch (subfieldIndexes[i])
                    {
                        case Contact.NAME_FAMILY :
                            subfieldIndexes[i] = Contact.NAME_FAMILY;
                            break;
                        case Contact.NAME_GIVEN :
                            subfieldIndexes[i] = Contact.NAME_GIVEN;
                            break;
                        case Contact.NAME_OTHER :
                            subfieldIndexes[i] = Contact.NAME_OTHER;
                            break;
                        case Contact.NAME_PREFIX :
                            subfieldIndexes[i] = Contact.NAME_PREFIX;
                            break;
                        case Contact.NAME_SUFFIX :
                            subfieldIndexes[i] = Contact.NAME_SUFFIX;
                            break;
                    }
                    break;
                }
            }

            subfield = subfieldIndexes[i];

            if (jsr75Field != -1)
            {
                boolean supported = isProtocolFieldSupported(i);

                if (supported == true)
                {
                    attrMask = jsr75Attributes[20] ^ 0x7FFFFFFF;
                    // Unmasked key, so the preferred TEL entry, with attribute
                    // jsr75Attributes[20], gets an ItemIndex of its own, separate from the plain
                    // TEL entries; readContact looks preferred values up the same way.
                    long key = toKey(jsr75Field, jsr75Attribute, false);

                    if (logging)
                    {
                        Logger.log(0, "Setting CDE with key: " + key);
                    }

                    // Entries with the same field and attribute share one ItemIndex. With the
                    // defaults, the TEL entries at indexes 23, 39 and 40, all without attributes,
                    // land in one item with groups -16, -27 and -28.
                    ItemIndex item = (ItemIndex) groupTable.get(new Long(key));

                    if (item == null)
                    {
                        item = new ItemIndex(jsr75Field, jsr75Attribute, dataType);
                    }

                    // Position of this group within the item's group list, or -1. item.values and
                    // item.children grow together, so the same position selects the child array
                    // for the group.
                    int keyIndex = item.indexOfValue(group);

                    // Stuff that isn't in a group still needs a place to go
                    if (subfield == -1)
                    {
                        subfield = 0;
                    }

                    if (keyIndex == -1)
                    {
                        // Create a new child and entry for the value index;
                        // one element per array, or the device's size for string arrays
                        int numKeys = 1;
                        // For NAME and ADDR the child array is as long as the device string array,
                        // so every subfield slot can hold a protocol index. A field the list does
                        // not support gets a single slot, and any subfield above 0 is then
                        // rejected below. The isSupportedField call reads contactList, so open()
                        // must already have run.
                        if (dataType == PIMItem.STRING_ARRAY
                                && contactList.isSupportedField(jsr75Field) == true)
                        {
                            numKeys = contactList.stringArraySize(jsr75Field);
                        }
                        int indexArray[] = new int[numKeys];
                        // Slots no protocol index maps to stay -1, so their parts are not read.
                        for (int k = 0; k < numKeys; k++)
                        {
                            // Slots that no protocol index maps to stay -1, so setFieldFromGroup
                            // does not copy those parts.
                            indexArray[k] = -1;
                        }
                        item.children.addElement(indexArray);
                        item.values.addElement(new Integer(group));
                        // A new group is appended, so on read the groups are used in the order
                        // protocol indexes first reached them: for TEL without attributes, index
                        // 23 first, then 39, then 40.
                        keyIndex = item.values.size() - 1;

                        groupTable.put(new Long(key), item);
                    }

                    if (keyIndex < item.children.size())
                    {
                        int childArray[] = (int[]) item.children.elementAt(keyIndex);
                        // A subfield at or beyond the child array length is only logged, and that
                        // protocol index is then never filled on read.
                        if (subfield >= 0 && subfield < childArray.length)
                        {
                            if (logging)
                            {
                                Logger.log(0, "Setting element " + subfield + " in array to protocol index: " + protocolIndex);
                            }

                            childArray[subfield] = protocolIndex;
                        }
                        else
                        {
                            Logger.log(3, "JSR75.sLPF: Invalid subfield: " + subfield);
                        }
                    }
                    else
                    {
                        Logger.log(3, "JSR75.sLPF: Invalid group index: " + keyIndex);
                    }
                }
            }
        }
        Logger.log(0, "Finished initializing JSR75 server mappings.");
    }

    /**
     * turns logging on and off
     *
     * @param log boolean, true to turn logging on, false to turn logging off
     */
    public final void setLogEnabled(boolean log)
    {
        logging = log;
    }

    /**
     * Return the status of the logging value
     *
     * @return true if logging output is turned on, false if turned off
     */
    public final boolean isLogEnabled()
    {
        return (logging);
    }

    /**
     * Inserts a contact into the phonebook store
     *
     * @param newDTO
     *            This is a DTO that contains the contact info
     * @return long
     *         The ID of this contact
     */
    public final long addContact(ContactBook newDTO)
    {
        // Resets the static per-contact budgets that addStringValue and addStringArrayValue spend
        // under cap_a747deleteandaddupdate: 5 TEL, 4 EMAIL, 2 ADDR and 2 URL values.
        telSlots = 5;
        emailSlots = 4;
        addrSlots = 2;
        urlSlots = 2;

        checkCancelled();

        if (logging)
        {
            Logger.log(0, "(+) JSR-75(PB).add");
        }

        // Reallocates nameParts and addressParts at the device sizes, and throws CodedException if
        // the list is not open.
        initArraySizes();

        Contact newContact = contactList.createContact();
        setContactInfo(newContact, newDTO);

        // Read after setContactInfo has committed, so the id comes from the digits of the UID the
        // committed contact carries.
        long id = getContactId(newContact);

        if (logging)
        {
            Logger.log(0, "  End of add record (id: " + id + ")");
        }

        if (logging)
        {
            Logger.log(0, "(-) JSR-75(PB).add");
        }

        return id;
    }

    /**
     * Builds the device contact from the DTO in writeProgression order and commits it. Scalar
     * values are added one at a time. NAME and ADDR parts collect in nameParts or addressParts and
     * are added as one string array when the next entry belongs to another group. A commit failure
     * becomes CodedException 1; failures on single values are logged by the add helpers and
     * skipped.
     */
    private void setContactInfo(Contact contact, ContactBook dto)
    {
        try
        {
            checkCancelled();

            if (logging)
            {
                Logger.log(0, "(+) JSR-75(PIM).setContactInfo");
            }

            boolean hasFields = false;
            String prefNumber = null;
            String dtoValue = null;

            // The arrays are shared across calls, so leftovers from the previous contact are
            // cleared before this one fills them.
            if (nameParts != null)
            {
                clearArray(nameParts, nameParts.length);
            }
            if (addressParts != null)
            {
                clearArray(addressParts, addressParts.length);
            }

            // Index of the previously written entry. It is -1 before the first entry, which is
            // harmless because hasFields is still false then and groupings[prev] is never
            // evaluated.
            int prev = -1;

            for (int i = 0; i < writeProgression.length; i++)
            {
                // writeProgression holds 1-based numbers.
                int progressionIndex = writeProgression[i] - 1;

                // A group change after parts were collected adds them with the previous entry's
                // field and attribute. With the defaults, after the home postal code (index 11)
                // and ADDR_EXTRA (index 41), reaching URL (index 12, group -5) adds the home
                // address with ATTR_HOME.
                if (hasFields != false && groupings[progressionIndex] != groupings[prev])
                {
                    switch (jsr75FieldIds[prev])
                    {
                        case Contact.NAME :
                            addStringArrayValue(contact, jsr75FieldIds[prev], jsr75Attributes[prev], nameParts);
                            clearArray(nameParts, nameParts.length);
                            break;
                        case Contact.ADDR :
                            addStringArrayValue(contact, jsr75FieldIds[prev], jsr75Attributes[prev], addressParts);
                            clearArray(addressParts, addressParts.length);
                            break;
                        default :
                            Logger.log(3, "JSR-75(PIM).sCI - attempted to assign field " + fieldName(jsr75FieldIds[progressionIndex]) + " to a STRING_ARRAY");
                            break;
                    }
                    hasFields = false;
                }

                switch (dataTypes[progressionIndex])
                {
                    case PIMItem.DATE :
                        addDateValue(contact, jsr75FieldIds[progressionIndex], jsr75Attributes[progressionIndex], dto, protocolIds[progressionIndex]);
                        break;
                    case PIMItem.STRING_ARRAY :
                    {
                        // A null label leaves its slot empty. hasFields is set only when some part
                        // of the group has a value, so a group with no parts is never added.
                        dtoValue = dto.getLabel(protocolIds[progressionIndex]);
                        if (dtoValue != null)
                        {
                            hasFields = true;
                            switch (jsr75FieldIds[progressionIndex])
                            {
                                case Contact.NAME :
                                    if (nameParts != null)
                                    {
                                        // The slot comes from subfieldIndexes, e.g. ADDR_LOCALITY
                                        // for index 8. When the list has no NAME or ADDR field the
                                        // array is null and the part is dropped.
                                        nameParts[subfieldIndexes[progressionIndex]] = dtoValue;
                                    }
                                    break;
                                case Contact.ADDR :
                                    if (addressParts != null)
                                    {
                                        addressParts[subfieldIndexes[progressionIndex]] = dtoValue;
                                    }
                                    break;
                                default :
                                    Logger.log(3, "JSR-75(PIM).sCI - attempted to assign field " + fieldName(jsr75FieldIds[progressionIndex]) + " to a STRING_ARRAY");
                                    break;
                            }
                        }
                        break;
                    }
                    case PIMItem.STRING :
                    {
                        if (jsr75FieldIds[progressionIndex] == Contact.TEL)
                        {
                            int attributeValue = jsr75Attributes[progressionIndex];

                            // The entry carrying the preferred attribute is not written itself.
                            // Its value is remembered so that a later TEL with the same number
                            // gets the preferred bit added, which depends on writeProgression
                            // placing this entry first.
                            if (attributeValue == jsr75Attributes[20])
                            {
                                prefNumber = dto.getLabel(protocolIds[progressionIndex]);
                                if (logging)
                                {
                                    Logger.log(0, "JSR-75(PIM).sCI - preferred number is " + prefNumber);
                                }
                            }
                            else
                            {
                                String newValue = dto.getLabel(protocolIds[progressionIndex]);

                                if (prefNumber != null)
                                {
                                    if (newValue != null)
                                    {
                                        if (prefNumber.equals(newValue))
                                        {
                                            // For example, with preferred "555" and mobile "555",
                                            // the mobile value is written with MOBILE|PREFERRED;
                                            // readContact later maps it back to both the mobile
                                            // and the preferred entries.
                                            attributeValue |= jsr75Attributes[20];
                                        }
                                    }
                                }

                                // The empty string is also put into the caller's DTO, because
                                // addStringValue reads the label back from the DTO and would
                                // otherwise return early.
                                if (mustFillInJunk[progressionIndex] != 0 && newValue == null)
                                {
                                    if (logging)
                                    {
                                        Logger.log(0, "JSR-75(PIM).sCI - must fill in junk data for " + fieldName(jsr75FieldIds[progressionIndex]) + "." + attrName(jsr75Attributes[progressionIndex]));
                                    }

                                    newValue = "";
                                    dto.putEntry(protocolIds[progressionIndex], newValue);

                                    addStringValue(contact, jsr75FieldIds[progressionIndex], attributeValue, dto, protocolIds[progressionIndex]);
                                }
                                else
                                {
                                    addStringValue(contact, jsr75FieldIds[progressionIndex], attributeValue, dto, protocolIds[progressionIndex]);
                                }
                            }
                        }
                        else
                        {
                            addStringValue(contact, jsr75FieldIds[progressionIndex], jsr75Attributes[progressionIndex], dto, protocolIds[progressionIndex]);
                        }
                        break;
                    }
                }

                prev = progressionIndex;
            }

            try
            {
                if (logging)
                {
                    Logger.log(0, "JSR-75(PIM).setContactInfo - attempting Contact.commit() ...");
                }

                // Values saved by storeUnsyncedFields from the deleted contact are added back
                // before the commit, and they do not spend slot budgets.
                if (AppData.isCapabilityEnabled("cap_a747deleteandaddupdate"))
                {
                    addUnsyncedFields(contact);
                }
                contact.commit();
            }
            catch (PIMException ex)
            {
                Logger.log(3, "JSR-75(PIM).setContactInfo - failed to commit contact: " + ex + " (err=" + ex.getReason() + ")");
                throw new CodedException(ex.toString(), 1);
            }

            if (logging)
            {
                Logger.log(0, "(-) JSR-75(PIM).setContactInfo");
            }
        }
        catch (Throwable thrown)
        {
            // Rethrows the original throwable, so CodedException and the InterruptedException from
            // checkCancelled reach the caller unchanged.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Adds one string value from the DTO to the contact and does nothing when the DTO has no value
     * for dtoID. Under cap_a747deleteandaddupdate, each EMAIL, TEL and URL add spends one static
     * slot, and adds are skipped once the count reaches 0; after addContact set telSlots to 5, the
     * sixth TEL is skipped. Exceptions from the add are logged and swallowed, so one bad value
     * does not stop the rest of the contact.
     */
    private void addStringValue(Contact contact, int jsr75Field, int attribute, ContactBook dto, long dtoID)
    {
        checkCancelled();

        String label = dto.getLabel(dtoID);
        if (label == null)
        {
            return;
        }

        try
        {
            if (AppData.isCapabilityEnabled("cap_a747deleteandaddupdate"))
            {
                boolean skip = false;
                switch (jsr75Field)
                {
                    case Contact.EMAIL :
                        if (emailSlots <= 0)
                        {
                            skip = true;
                        }
                        break;
                    case Contact.TEL :
                        if (telSlots <= 0)
                        {
                            skip = true;
                        }
                        break;
                    case Contact.URL :
                        if (urlSlots <= 0)
                        {
                            skip = true;
                        }
                        break;
                }
                if (skip == true)
                {
                    if (logging)
                    {
                        Logger.log(0, "       *SKIPPING " + fieldName(jsr75Field) + " " + attrName(attribute) + " " + label + "...");
                    }
                    return;
                }
            }
            if (logging)
            {
                Logger.log(0, "        * " + fieldName(jsr75Field) + "." + attrName(attribute) + ": " + label);
            }
            contact.addString(jsr75Field, attribute, label);
            // Only an add that succeeded spends a slot; an add that throws leaves the count
            // unchanged.
            if (AppData.isCapabilityEnabled("cap_a747deleteandaddupdate"))
            {
                switch (jsr75Field)
                {
                    case Contact.TEL :
                        telSlots--;
                        break;
                    case Contact.EMAIL :
                        emailSlots--;
                        break;
                    case Contact.URL :
                        urlSlots--;
                        break;
                }
            }
        }
        catch (FieldFullException ffe)
        {
            ffe.printStackTrace();
            // getContactId gives -1 for a contact that has no UID yet, such as a new one before
            // its commit, so the log may show -1.
            Logger.log(3, "JSR-75(PB).aCS - Field_FULL_Ex on contact " + getContactId(contact));
        }
        catch (FieldEmptyException fee)
        {
            fee.printStackTrace();
            Logger.log(3, "JSR-75(PB).aCS - Field_EMPTY_Ex on contact " + getContactId(contact));
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            Logger.log(3, "JSR-75(PB).aCS - Throwable on contact " + getContactId(contact));
        }
    }

    /**
     * The DTO value must be decimal milliseconds as Long.parseLong reads them, the same form
     * setFieldFromGroup writes. A value that does not parse is logged and the date is skipped
     * rather than failing the contact.
     */
    private void addDateValue(Contact contact, int jsr75Field, int attribute, ContactBook dto, long dtoID)
    {
        checkCancelled();

        String label = dto.getLabel(dtoID);
        if (label == null)
        {
            return;
        }

        try
        {
            if (logging)
            {
                Logger.log(0, "        * " + fieldName(jsr75Field) + "." + attrName(attribute) + ": " + label);
            }

            long millis = Long.parseLong(label);

            contact.addDate(jsr75Field, attribute, millis);
        }
        catch (FieldFullException ffe)
        {
            ffe.printStackTrace();
            Logger.log(3, "JSR-75(PB).aCS - Field_FULL_Ex on contact " + getContactId(contact));
        }
        catch (FieldEmptyException fee)
        {
            fee.printStackTrace();
            Logger.log(3, "JSR-75(PB).aCS - Field_EMPTY_Ex on contact " + getContactId(contact));
        }
        catch (NumberFormatException nfe)
        {
            nfe.printStackTrace();
            Logger.log(3, "JSR-75(PB).aCS - Invalid milliseconds string from gateway: " + label + ": " + nfe);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            Logger.log(3, "JSR-75(PB).aCS - Throwable on contact " + getContactId(contact));
        }
    }

    /**
     * Adds one NAME or ADDR string array; a null array is ignored. Under
     * cap_a747deleteandaddupdate, ADDR arrays spend addrSlots the way addStringValue spends the
     * string slots. Exceptions from the add are logged and swallowed like in addStringValue.
     */
    private void addStringArrayValue(Contact contact, int jsr75Field, int attribute, String[] values) throws InterruptedException
    {
        checkCancelled();

        if (values == null)
        {
            return;
        }

        // Arrays with the WORK attribute are logged part by part whether or not logging is on.
        if (attribute == Contact.ATTR_WORK)
        {
            for (int i = 0; i < values.length; i++)
            {
                Logger.log(0, "Index " + i + ": " + values[i]);
            }
        }

        if (logging)
        {
            Logger.log(0, "(+) JSR-75(PIM).addContactStringArray (field=" + fieldName(jsr75Field) + ", attr=" + attrName(attribute) + ")");
        }

        try
        {
            if (AppData.isCapabilityEnabled("cap_a747deleteandaddupdate"))
            {
                boolean skip = false;
                switch (jsr75Field)
                {
                    case Contact.ADDR :
                        if (addrSlots <= 0)
                        {
                            skip = true;
                        }
                        break;
                }
                if (skip == true)
                {
                    if (logging)
                    {
                        Logger.log(0, "       *SKIPPING " + fieldName(jsr75Field) + " " + attrName(attribute) + "...");
                    }
                    return;
                }
            }

            // Under cap_fillinblankaddressfields every null or empty part, in a NAME array as well
            // as an ADDR array, becomes a single space. The change is made in the caller's array,
            // which is nameParts or addressParts; setContactInfo clears it right after.
            if (AppData.isCapabilityEnabled("cap_fillinblankaddressfields"))
            {
                for (int i = 0; i < values.length; i++)
                {
                    if (values[i] == null || values[i].equalsIgnoreCase(""))
                    {
                        Logger.log(0, "Filling in blank address subfield " + i);
                        values[i] = " ";
                    }
                }
            }

            contact.addStringArray(jsr75Field, attribute, values);
            if (AppData.isCapabilityEnabled("cap_a747deleteandaddupdate"))
            {
                switch (jsr75Field)
                {
                    case Contact.ADDR :
                        // Only an ADDR array that was added spends a slot.
                        addrSlots--;
                        break;
                }
            }
        }
        catch (FieldFullException ffe)
        {
            ffe.printStackTrace();
            Logger.log(3, "JSR-75(PB).aCSA - Field_FULL_Ex on contact " + getContactId(contact));
        }
        catch (FieldEmptyException fee)
        {
            fee.printStackTrace();
            Logger.log(3, "JSR-75(PB).aCSA - Field_EMPTY_Ex on contact " + getContactId(contact));
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            Logger.log(3, "JSR-75(PB).aCSA - Throwable on contact " + getContactId(contact));
        }
    }

    /**
     * Cancels the executing command. Any outstanding request sent to the
     * Phonebook will be completed. An InterruptedException will be thrown when
     * the next checkCancelled() call is made.
     */
    public final void cancel()
    {
        cancelled = true;
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }

    private static void clearArray(String[] array, int length)
    {
        for (int i = 0; i < length; i++)
        {
            array[i] = null;
        }
    }

    /**
     * closes an open phonebook
     *
     */
    public final void close() throws CodedException
    {
        try
        {
            try
            {
                if (contactList != null)
                {
                    contactList.close();
                    // Under cap_addressbookwait the thread waits up to 3 seconds on lock after
                    // closing. cancel() notifies lock and so ends the wait early, and an interrupt
                    // is ignored.
                    if (AppData.isCapabilityEnabled("cap_addressbookwait"))
                    {
                        Logger.log(0, "Waiting 3sec after closing address book.");
                        synchronized (lock)
                        {
                            try
                            {
                                lock.wait(3 * 1000);
                            }
                            catch (InterruptedException e)
                            {
                                //Received an interrupt, we'll continue anyway
                            }
                        }
                    }
                }
            }
            catch (PIMException ex)
            {
                // A PIMException from closing becomes CodedException 11.
                Logger.log(0, "Failed to close phonebook: " + ex);
                throw new CodedException(ex.toString(), 11);
            }
            finally
            {
                // Runs even when closing fails, so afterwards the instance always needs open()
                // again and the old read enumeration is gone.
                contactList = null;
                contactEnum = null;
            }
        }
        catch (Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Converts one device contact into a ContactBook. Each value of each field is routed through
     * groupTable by field and masked attribute; values no group can take are serialized into
     * deviceInfoFields and stored with setData. The DTO also gets a TEL:EMAIL:ADDR count string
     * through setName, and the contact id.
     */
    private ContactBook readContact(Contact contact)
    {
        checkCancelled();

        Enumeration allItems = groupTable.elements();
        while (allItems.hasMoreElements())
        {
            ItemIndex item = (ItemIndex) allItems.nextElement();
            // flags counts how many groups of an item this contact has used. Resetting it lets the
            // first value under each key take the first group again.
            item.flags = 0;
        }

        // Cleared per contact, so unmapped fields of the previous contact do not carry over.
        deviceInfoFields.removeAllElements();

        ContactBook currentDto = new ContactBook();

        int fields[] = contact.getFields();
        long id = getContactId(contact);

        for (int i = 0; i < fields.length; i++)
        {
            checkCancelled();
            int jsr75FieldId = fields[i];

            int numberOfValues = contact.countValues(jsr75FieldId);
            // Under cap_readonlytwoemails only the first two EMAIL values are read; the rest are
            // neither mapped nor kept in the device-info data.
            if (AppData.isCapabilityEnabled("cap_readonlytwoemails") && jsr75FieldId == Contact.EMAIL && numberOfValues > 2)
            {
                numberOfValues = 2;
            }
            for (int valueIndex = 0; valueIndex < numberOfValues; ++valueIndex)
            {
                int jsr75Attribute = contact.getAttributes(jsr75FieldId, valueIndex);

                if (logging)
                {
                    Logger.log(0, "    Field [" + fieldName(jsr75FieldId) + "] value has attribute: " + jsr75Attribute);
                }

                // Masked key, so the preferred bit does not change which entry a value maps to.
                long key = toKey(jsr75FieldId, jsr75Attribute, true);

                Object rawItem = groupTable.get(new Long(key));

                // Each call uses the item's next group. With the default tables, three TEL values
                // without attributes go to indexes 23, 39 and 40, and a fourth has its whole field
                // written as a generic field.
                setFieldFromGroup((ItemIndex) rawItem, contact, valueIndex, currentDto, jsr75FieldId);

                // A preferred TEL is mapped a second time through the unmasked (TEL, preferred)
                // key, so the preferred entry gets the same number as its plain entry;
                // MOBILE|PREFERRED fills index 21 and then index 20. If the preferred group is
                // already used, the TEL field goes to writeGenericField.
                if ((jsr75Attribute & jsr75Attributes[20]) == jsr75Attributes[20] && jsr75FieldId == Contact.TEL)
                {
                    if (logging)
                    {
                        Logger.log(0, "Setting preferred field for " + fieldName(jsr75FieldId));
                    }

                    key = toKey(jsr75FieldId, jsr75Attributes[20], false);
                    rawItem = groupTable.get(new Long(key));
                    setFieldFromGroup((ItemIndex) rawItem, contact, valueIndex, currentDto, jsr75FieldId);
                }
                else
                {
                    if (logging)
                    {
                        Logger.log(0, "This field value is not preferred");
                    }
                }
            }
        }

        try
        {
            // Built as counts joined by colons: 2 TEL, 1 EMAIL and no ADDR values give "2:1:0". A
            // field the list does not support counts as 0, and any failure here only loses this
            // string.
            String numVals = "";

            if (contact.getPIMList().isSupportedField(Contact.TEL))
            {
                numVals += contact.countValues(Contact.TEL);
            }
            else
            {
                numVals += "0";
            }

            numVals += ":";

            if (contact.getPIMList().isSupportedField(Contact.EMAIL))
            {
                numVals += contact.countValues(Contact.EMAIL);
            }
            else
            {
                numVals += "0";
            }

            numVals += ":";

            if (contact.getPIMList().isSupportedField(Contact.ADDR))
            {
                numVals += contact.countValues(Contact.ADDR);
            }
            else
            {
                numVals += "0";
            }

            currentDto.setName(numVals);

            if (logging)
            {
                Logger.log(0, "Setting num values string: " + numVals);
            }
        }
        catch (Throwable t)
        {
            Logger.log(3, "Unable to get the number of tel/email/addr values contained in this contact. " + t);
        }

        // Attaches the serialized unmapped fields, if there are any.
        storeDeviceInfo(currentDto);

        currentDto.setContactId(id);

        if (logging)
        {
            Logger.log(0, "Contact has ID: " + id);
        }

        return currentDto;
    }

    /**
     * Packs the unmapped fields as an int count followed by each writeGenericField blob in order,
     * and stores the bytes with setData. With no unmapped fields, setData is not called at all.
     */
    private void storeDeviceInfo(ContactBook dto)
    {
        if (deviceInfoFields != null && deviceInfoFields.size() != 0)
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(buffer);
            try
            {
                dout.writeInt(deviceInfoFields.size());

                Enumeration deviceEnum = deviceInfoFields.elements();
                while (deviceEnum.hasMoreElements())
                {
                    dout.write((byte[]) deviceEnum.nextElement());
                }

                dto.setData(buffer.toByteArray());
            }
            catch (IOException ioe)
            {
                Logger.log(3, "Couldn't set generic fields in device info string: " + ioe);
            }
        }
    }

    /**
     * Packs a field id and attribute bits into one long as field << 32 | attributes. With
     * mask=true the preferred bit and sign bit are cleared first, so field F with MOBILE|PREFERRED
     * gives the same key as F with MOBILE. Casting the key to int gives back the attribute half,
     * which storeUnsyncedFields relies on.
     */
    private long toKey(int fieldID, int attributes, boolean mask)
    {
        if (mask == true)
        {
            attributes &= attrMask;
        }

        long key = fieldID;
        key = key << 32;
        key = key | attributes;
        return key;
    }

    /**
     * Copies one device value into the DTO through the item's next unused group, item.flags, and
     * then advances flags. item.key is passed to the Contact getters as the field id, and
     * item.spacing picks the data type. When item is null or every group is used, the whole field
     * goes to writeGenericField instead.
     */
    private void setFieldFromGroup(ItemIndex item, Contact contact, int valueIndex, ContactBook currentDto, int jsr75FieldId)
    {
        if (item != null && item.flags < item.children.size())
        {
            if (logging)
            {
                Logger.log(0, "Setting field from CDE");
            }

            if (logging)
            {
                Logger.log(0, "    >>jsr75 field ID: " + item.key);
            }
            if (logging)
            {
                Logger.log(0, "    >>jsr75 attr: " + item.parent);
            }

            int entryIndex = item.flags;
            int childArray[] = (int[]) item.children.elementAt(entryIndex);

            if (logging)
            {
                Logger.log(0, "    Found " + childArray.length + " grouped protocol fields");
            }

            switch (item.spacing)
            {
                case PIMItem.DATE :
                {
                    // Dates are stored as decimal milliseconds, the form addDateValue and the
                    // update passes parse back.
                    String value = String.valueOf(contact.getDate(item.key, valueIndex));
                    if (logging)
                    {
                        Logger.log(0, "      *Setting protocol field " + protocolIds[childArray[0]] + " to " + contact.getDate(item.key, valueIndex));
                    }
                    currentDto.putEntry(protocolIds[childArray[0]], value);
                }
                break;
                case PIMItem.STRING_ARRAY :
                {
                    String[] stringFields = contact.getStringArray(item.key, valueIndex);
                    // Copies only as many parts as both the device array and the child array hold;
                    // null parts and slots mapped to -1 are skipped.
                    int maxIndex = (stringFields.length > childArray.length) ? childArray.length : stringFields.length;
                    for (int i = 0; i < maxIndex; i++)
                    {
                        if (stringFields[i] != null && childArray[i] >= 0)
                        {
                            long dtoID = protocolIds[childArray[i]];

                            // Under cap_skipaddrpobox, the ADDR part mapped to protocol id 1 is
                            // not copied.
                            if (item.key == Contact.ADDR && dtoID == 1L
                                    && AppData.isCapabilityEnabled("cap_skipaddrpobox"))
                            {
                                Logger.log(0, "Skipping the PO BOX field because we dont' support this right now");
                            }
                            else
                            {
                                currentDto.putEntry(dtoID, stringFields[i]);
                                if (logging)
                                {
                                    Logger.log(0, "      *Setting protocol field " + dtoID + " to " + stringFields[i]);
                                }
                            }
                        }
                    }
                }
                break;
                case PIMItem.STRING :
                {
                    long dtoID = protocolIds[childArray[0]];

                    if (logging)
                    {
                        Logger.log(0, "      *Setting protocol field " + dtoID + " to " + contact.getString(item.key, valueIndex));
                    }

                    // Scalar values always use slot 0 of the child array, where initMappings puts
                    // entries with subfield -1.
                    currentDto.putEntry(protocolIds[childArray[0]], contact.getString(item.key, valueIndex));
                }
                break;
                default :
                    Logger.log(3, "Found unsupported data type: " + item.spacing);
                    break;
            }
            // Advanced even when the data type had no case, so that group counts as used.
            item.flags++;
        }
        else
        {
            if (item == null)
            {
                if (logging)
                {
                    Logger.log(0, "CDE is null");
                }
            }
            else
            {
                if (logging)
                {
                    Logger.log(0, "Used Group Count: " + item.flags + ", # of Grouped Fields: " + item.children.size());
                }
            }
            if (logging)
            {
                Logger.log(0, "Couldn't find a CDE. Adding to DeviceInfo string");
            }
            writeGenericField(contact, jsr75FieldId);
        }
    }

    /**
     * Serializes every value of one field with DataOutputStream: the field id, the value count,
     * then for each value its attribute bits and its data by type. A boolean, UTF string, long
     * date or int is written directly. A string array is written as its length followed by the
     * index and UTF text of each non-empty part. A BINARY value adds nothing after its attribute.
     * The resulting bytes are appended to deviceInfoFields.
     */
    private void writeGenericField(Contact contact, int jsr75FieldId)
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(buffer);
        try
        {
            int dataType = contact.getPIMList().getFieldDataType(jsr75FieldId);
            int count = contact.countValues(jsr75FieldId);
            dout.writeInt(count);
            for (int i = 0; i < count; i++)
            {
                int attr = contact.getAttributes(jsr75FieldId, i);
                dout.writeInt(attr);
                switch (dataType)
                {
                    case PIMItem.BOOLEAN :
                        dout.writeBoolean(contact.getBoolean(jsr75FieldId, i));
                        break;
                    case PIMItem.STRING :
                        dout.writeUTF(contact.getString(jsr75FieldId, i));
                        break;
                    case PIMItem.STRING_ARRAY :
                        String[] stringArray = contact.getStringArray(jsr75FieldId, i);
                        dout.writeInt(stringArray.length);
                        for (int j = 0; j < stringArray.length; j++)
                        {
                            String val = stringArray[j];
                            if (val != null && !val.equals(""))
                            {
                                dout.writeInt(j);
                                dout.writeUTF(val);
                            }
                        }
                        break;
                    case PIMItem.DATE :
                        dout.writeLong(contact.getDate(jsr75FieldId, i));
                        break;
                    case PIMItem.INT :
                        dout.writeInt(contact.getInt(jsr75FieldId, i));
                        break;
                }
            }
            ByteArrayOutputStream finalOut = new ByteArrayOutputStream();
            DataOutputStream fout = new DataOutputStream(finalOut);
            fout.writeInt(jsr75FieldId);
            fout.write(buffer.toByteArray());


            deviceInfoFields.addElement(finalOut.toByteArray());
        }
        catch (IOException ioe)
        {
            // writeUTF throws UTFDataFormatException, an IOException, for text longer than 65535
            // encoded bytes; the field is then dropped with a log entry.
            Logger.logForClass(3, "Unable to write field: " + ioe, Jsr75Phonebook.class);
        }
    }

    /**
     * Looks for the contact whose UID digits equal id. Fast mode asks the list for items matching
     * a template contact that holds the id as its UID; otherwise every contact is scanned. Each
     * candidate is checked again with getContactId, and null is returned when none matches. It
     * calls initArraySizes, so it throws when the list is not open, and a listing failure becomes
     * CodedException 2.
     */
    private Contact findContact(long id, boolean isFastMatch)
    {
        try
        {
            Enumeration matchingContacts = null;
            Contact matchingContact = null;

            initArraySizes();

            try
            {
                if (isFastMatch == true)
                {
                    Contact queryContact = contactList.createContact();
                    // The template is never committed; it only serves as the match pattern passed
                    // to items(PIMItem).
                    queryContact.addString(Contact.UID, PIMItem.ATTR_NONE, String.valueOf(id));
                    matchingContacts = contactList.items(queryContact);
                }
                else
                {
                    matchingContacts = contactList.items();
                }

            }
            catch (PIMException ex)
            {
                Logger.log(3, "JSR-75(PIM).findMatch - failed to list contacts: " + ex);
                throw new CodedException(ex.toString(), 2);
            }
            while (matchingContacts.hasMoreElements())
            {
                checkCancelled();
                Contact possibleContact = (Contact) matchingContacts.nextElement();

                long foundId = getContactId(possibleContact);

                // Compares digits-only ids, so a UID of "a-12-7" matches id 127.
                if (id == foundId)
                {
                    matchingContact = possibleContact;
                    break;
                }
            }
            return matchingContact;
        }
        catch (Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * deletes a contact from the store
     *
     * @param dto
     *            This is a DTO that contains the contact info of the one to
     *            delete
     * @return boolean
     *         True if success, False if failure
     */
    public final boolean deleteContact(final ContactBook dto) throws CodedException
    {
        try
        {
            if (logging)
            {
                Logger.log(0, "(+) JSR-75(PIM).delete (" + dto.getContactId() + ")");
            }

            checkCancelled();

            // Throws CodedException 4 when neither lookup finds the contact, so a false return
            // never happens here.
            Contact matchingContact = resolveContact(dto);

            try
            {
                contactList.removeContact(matchingContact);
                if (logging)
                {
                    Logger.log(0, "(-) JSR-75(PIM).delete - SUCCESSFULLY deleted (" + dto.getContactId() + ")");
                }
            }
            catch (PIMException ex)
            {
                Logger.log(3, "JSR-75(PIM).delete - failed to remove contact: " + ex);
                // A failed removal also becomes CodedException 4, the same code as a missing
                // contact.
                throw new CodedException(ex.toString(), 4);
            }

            if (logging)
            {
                Logger.log(0, "(-)Jsr75(PIM).delete");
            }

            return true;
        }
        catch (Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Tries the fast UID query under cap_dofastmatch and falls back to a full scan when it finds
     * nothing. A contact found by neither raises CodedException 4.
     */
    private Contact resolveContact(final ContactBook dto)
    {
        try
        {
            long contactId = dto.getContactId();

            Contact resolvedContact = null;
            if (AppData.isCapabilityEnabled("cap_dofastmatch"))
            {
                resolvedContact = findContact(contactId, true);
            }

            if (resolvedContact == null)
            {
                resolvedContact = findContact(contactId, false);
            }

            if (resolvedContact == null)
            {
                Logger.log(3, "Couldn't find match for contact with id = " + contactId);
                throw new CodedException("Unable to delete contact with id: " + contactId, 4);
            }

            return resolvedContact;
        }
        catch (Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }

    /*
    * Deletes the cb_rms_contact_hash RecordStore.
    */
    public final void reset() throws CodedException
    {
        checkCancelled();

        try
        {
            Logger.log(1, "JSR-75(PIM).deleteHashes - Deleting cb_rms_contact_hash...");
            PropertyStore.deleteStore("cb_rms_contact_hash");
        }
        catch (RecordStoreException e)
        {
            Logger.log(3, "JSR-75(PIM).deleteHashes - Cannot delete record store (cb_rms_contact_hash): " + e);
            throw new CodedException("Cannot delete record store with contact hashes: " + e);
        }
    }

    /**
     * deletes a phonebook from the store (must be opened first!!)
     */
    public final void deleteAll()
    {
        // Removes every contact the list returns, including SIM contacts, since no SIM check is
        // made here. A failed removal raises CodedException 4 and leaves the contacts removed so
        // far deleted.
        try
        {
            checkCancelled();

            initArraySizes();

            Enumeration possibleContacts = null;
            Contact nextContact = null;

            Logger.log(0, "  Delete Phonebook");
            try
            {
                possibleContacts = contactList.items();
            }
            catch (PIMException ex)
            {
                Logger.log(0, "deletePhonebook() - failed to list contacts: " + ex);
                throw new CodedException(ex.toString());
            }

            while (possibleContacts.hasMoreElements())
            {
                checkCancelled();
                nextContact = (Contact) possibleContacts.nextElement();

                // The name is read only for the log, and only when the list supports
                // FORMATTED_NAME and the contact has a value for it.
                if (contactList.isSupportedField(Contact.FORMATTED_NAME) && nextContact.countValues(Contact.FORMATTED_NAME) > 0)
                {
                    Logger.log(0, "    Deleting Contact: " + nextContact.getString(Contact.FORMATTED_NAME, 0));
                }

                try
                {
                    contactList.removeContact(nextContact);
                }
                catch (PIMException ex)
                {
                    Logger.log(0, "deletePhonebook() - failed to remove contact: " + ex);
                    throw new CodedException(ex.toString(), 4);
                }
            }
        }
        catch (Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Log label for an attribute. A value that is not one known attribute, such as
     * MOBILE|PREFERRED, prints as its number in parentheses.
     */
    private static String attrName(int attr)
    {
        if (attr == PIMItem.ATTR_NONE)
        {
            return "PIMItem.ATTR_NONE";
        }

        String attrStr = null;
        switch (attr)
        {
            case Contact.ATTR_ASST :
                attrStr = "ASST";
                break;
            case Contact.ATTR_AUTO :
                attrStr = "AUTO";
                break;
            case Contact.ATTR_FAX :
                attrStr = "FAX";
                break;
            case Contact.ATTR_HOME :
                attrStr = "HOME";
                break;
            case Contact.ATTR_MOBILE :
                attrStr = "MOBILE";
                break;
            case Contact.ATTR_OTHER :
                attrStr = "OTHER";
                break;
            case Contact.ATTR_PAGER :
                attrStr = "PAGER";
                break;
            case Contact.ATTR_PREFERRED :
                attrStr = "PREFERRED";
                break;
            case Contact.ATTR_SMS :
                attrStr = "SMS";
                break;
            case Contact.ATTR_WORK :
                attrStr = "WORK";
                break;
            default :
                attrStr = "(" + attr + ")";
                break;
        }
        return "Contact.ATTR_" + attrStr;
    }

    /**
     * Log label for a data type, used only in initArraySizes' log lines.
     */
    private static String datatypeName(int dataType)
    {
        switch (dataType)
        {
            case PIMItem.BINARY :
                return "PIMItem.BINARY";

            case PIMItem.BOOLEAN :
                return "PIMItem.BOOLEAN";

            case PIMItem.DATE :
                return "PIMItem.DATE";

            case PIMItem.INT :
                return "PIMItem.DATE";

            case PIMItem.STRING :
                return "PIMItem.STRING";

            case PIMItem.STRING_ARRAY :
                return "PIMItem.STRING_ARRAY";

            default :
                return "Unknown";
        }
    }

    /**
     * Keeps only the decimal digits of the UID, e.g. "abc-12-7" gives 127; no digits gives -1.
     * Digits that exceed Long.MAX_VALUE make Long.parseLong throw NumberFormatException.
     * Cancellation is checked for every character. A contact with no UID yet gives -1 too.
     */
    private long getContactId(Contact contact)
    {
        checkCancelled();

        if (contact.countValues(Contact.UID) == 0)
        {
            return -1;
        }
        String uidValue = contact.getString(Contact.UID, 0);

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < uidValue.length(); i++)
        {
            checkCancelled();
            char c = uidValue.charAt(i);
            if (Character.isDigit(c))
            {
                buffer.append(uidValue.charAt(i));
            }
        }

        String digitsOnly = buffer.toString();
        if (digitsOnly != null && digitsOnly.length() != 0)
        {
            uidValue = digitsOnly;
            return Long.parseLong(uidValue);
        }

        return -1;
    }

    /**
     * Gets the number of contact records in the phonebook store
     *
     * @return int
     *         The number of contact phonebook store records
     */
    public final int countContacts()
    {
        // Counts using its own items() enumeration, so the one nextContact walks is not disturbed.
        // A listing failure is logged and gives 0, and SIM contacts are left out while
        // skipSimContacts is set.
        checkCancelled();

        initArraySizes();
        Enumeration allContacts = null;
        try
        {
            allContacts = contactList.items();
        }
        catch (PIMException ex)
        {
            Logger.log(0, "getNumContactsStore() - failed to list contacts: " + ex);
        }

        int count = 0;

        if (allContacts != null)
        {
            while (allContacts.hasMoreElements())
            {
                checkCancelled();
                Contact contact = (Contact) allContacts.nextElement();

                if (skipSimContacts && isSimContact(contact))
                {
                    continue;
                }
                else
                {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Log label for a field; fields without a case print as their number in parentheses.
     */
    private static String fieldName(int jsr75Field)
    {
        String fieldName = null;
        switch (jsr75Field)
        {
            case Contact.ADDR :
                fieldName = "ADDR";
                break;
            case Contact.BIRTHDAY :
                fieldName = "BIRTHDAY";
                break;
            case Contact.EMAIL :
                fieldName = "EMAIL";
                break;
            case Contact.FORMATTED_NAME :
                fieldName = "FORMATTED_NAME";
                break;
            case Contact.NAME :
                fieldName = "NAME";
                break;
            case Contact.NICKNAME :
                fieldName = "NICKNAME";
                break;
            case Contact.NOTE :
                fieldName = "NOTE";
                break;
            case Contact.ORG :
                fieldName = "ORG";
                break;
            case Contact.TEL :
                fieldName = "TEL";
                break;
            case Contact.TITLE :
                fieldName = "TITLE";
                break;
            case Contact.URL :
                fieldName = "URL";
                break;
            default :
                return "(" + jsr75Field + ")";
        }

        return "Contact." + fieldName;
    }

    /**
     * Reads the next contact from the contact Enumeration created in open(),
     * skipping SIM contacts when they are not synced
     *
     * @return ContactBook
     *         -- the next contact, or null if there are no more contacts
     */
    public final ContactBook nextContact()
    {
        boolean hasMoreElements = false;
        Contact nextContact = null;

        // Loops only to pass over SIM contacts. It returns null, not an exception, both when
        // open() was never called and when the enumeration is used up.
        while (true)
        {
            if (contactEnum == null)
            {
                Logger.log(3, "Jsr75Phonebook.hME: contact enum is null.  Phonebook may not have been opened.");
                hasMoreElements = false;
            }
            else
            {
                hasMoreElements = contactEnum.hasMoreElements();
            }

            if (!hasMoreElements)
            {
                Logger.log(3, "Jsr75Phonebook.nE: No more contacts available.");
                return null;
            }

            nextContact = (Contact) contactEnum.nextElement();

            if (skipSimContacts && isSimContact(nextContact))
            {
                continue;
            }
            else
            {
                break;
            }
        }


        // readContact resets the static groupTable counters and this instance's deviceInfoFields,
        // so contacts must be read one at a time.
        return readContact(nextContact);
    }

    /**
     * A contact is reported as SIM only when the list supports extended field 16777216, the
     * contact has a value there, the field's type is INT and the first value is 1. Anything else,
     * including a non-INT type, counts as not SIM.
     */
    private boolean isSimContact(final Contact contact)
    {
        // extended field holding the SIM flag
        if (contactList.isSupportedField(16777216) && contact.countValues(16777216) >= 1)
        {
            if (contactList.getFieldDataType(16777216) != PIMItem.INT)
            {
                return false;
            }

            int simValue = contact.getInt(16777216, 0);

            if (simValue == 1)
            {
                if (logging)
                {
                    Logger.log(0, "Contact is a SIM contact; excluding");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the contact list read-write once and takes the enumeration nextContact walks. A second
     * call while the list is open does nothing, so restarting the walk needs close() first. A
     * PIMException becomes CodedException 10.
     */
    public final void open()
    {
        try
        {
            try
            {
                if (contactList == null)
                {
                    this.pim = PIM.getInstance();
                    this.contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);

                    serialFormats = pim.supportedSerialFormats(PIM.CONTACT_LIST);
                    for (int i = 0; i < serialFormats.length; i++)
                    {
                        Logger.log(1, "JSR-75(PIM).openPhonebook - Supported serial format[" + i + "]: " + serialFormats[i]);
                    }

                    contactEnum = contactList.items();
                }
            }
            catch (PIMException ex)
            {
                Logger.log(0, "Failed to open phonebook: " + ex);
                throw new CodedException(ex.toString(), 10);
            }
        }
        catch (Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Changes a device contact in place to match newDTO. It reads the contact into currentDTO and
     * compares each supported protocol entry to choose N (no change), D (delete), A (add) or U
     * (update). It then adjusts the preferred number, runs every delete, then every update, then
     * every add, and commits once. Each pass finds the device value to change by field, masked
     * attribute and the value held in currentDTO.
     */
    private void updateContactInfo(Contact contactToChange, ContactBook newDTO) throws InterruptedException
    {
        try
        {
            checkCancelled();
            if (logging)
            {
                Logger.log(0, "(+) JSR-75(PIM).updateContactInfo");
            }
            if (logging)
            {
                Logger.log(0, "**********CONTACT (ID: " + getContactId(contactToChange) + ")**********");
            }
            if (logging)
            {
                Logger.log(0, "Contact contains " + contactToChange.getFields().length + " field types with data");
            }

            // currentDTO holds the device's present values under the same protocol ids, so old and
            // new values can be compared entry by entry.
            ContactBook currentDTO = readContact(contactToChange);

            char[] operations = new char[jsr75FieldIds.length];
            int prefIndex = -1;
            String newPreferredData = null;

            for (int i = 0; i < jsr75FieldIds.length; i++)
            {
                // prefIndex is the entry whose protocol id is 1048576L. protocolIds must contain
                // that id, because operations[prefIndex] is read below and -1 would throw
                // ArrayIndexOutOfBoundsException.
                if (protocolIds[i] == 1048576L)
                {
                    prefIndex = i;
                }

                if (isProtocolFieldSupported(i) == false)
                {
                    if (logging)
                    {
                        Logger.log(0, "JSR-75(PIM).uCL - skipping unsupported protocol field " + (i + 1));
                    }
                    operations[i] = 'N';
                }
                else
                {
                    String newData = newDTO.getLabel(protocolIds[i]);
                    String currentData = currentDTO.getLabel(protocolIds[i]);

                    if (logging)
                    {
                        Logger.log(0, "JSR-75(PIM).uCL - protocol field " + (i + 1) + ": " + currentData + " --> " + newData);
                    }

                    // Blank means null or empty. Blank to blank is N, a value to blank is D, blank
                    // to a value is A, and two different values give U; "555" to "556" is U and
                    // "555" to "555" is N.
                    if (isBlank(newData))
                    {
                        // need to delete something?
                        if (isBlank(currentData))
                        {
                            operations[i] = 'N';
                        }
                        else
                        {
                            operations[i] = 'D';
                        }
                    }
                    else
                    {
                        if (isBlank(currentData))
                        {
                            operations[i] = 'A';
                        }
                        else
                        {
                            if (currentData.equals(newData))
                            {
                                operations[i] = 'N';
                            }
                            else
                            {
                                operations[i] = 'U';
                            }
                        }
                    }

                    if (logging)
                    {
                        Logger.log(0, "JSR-75(PIM).uCL - protocol field " + (i + 1) + " requires the following operation: " + operations[i]);
                    }
                }

            }

            // Update the preferred for this contact
            newPreferredData = newDTO.getLabel(1048576L);

            // The 1048576L entry is never written itself. Instead, the entry holding the number is
            // queued for U, and the update pass's string branch adds or drops the preferred bit
            // according to newPreferredData. An entry already set to D, U or A keeps its
            // operation.
            switch (operations[prefIndex])
            {
                case 'A' :
                    // Update the right protocol field. Skip if it's already being
                    // updated
                    int holderIndex = findPreferredIndex(newDTO, newPreferredData);
                    // findPreferredIndex returns the lowest protocol index whose value equals the
                    // number; when mobile (index 21) holds "555", it returns 21.
                    if (holderIndex != -1)
                    {
                        if (operations[holderIndex] == 'N')
                        {
                            operations[holderIndex] = 'U';
                        }
                    }
                    else
                    {
                        Logger.log(3, "JSR-75(PIM).uCL - failed to add ATTR_PREFERRED; target phone number not found in newDTO");
                    }
                    break;
                case 'U' :
                    // Update the right protocol field (if found in currentDTO), take away preferred and update the new ID.
                    // Skip if it's already being updated
                    holderIndex = findPreferredIndex(currentDTO, currentDTO.getLabel(1048576L));
                    if (holderIndex != -1)
                    {
                        // clearPreferred rewrites the old holder with its plain attribute,
                        // dropping the preferred bit, before the new holder is queued. If the old
                        // value is not found on the device, nothing is queued.
                        boolean success = clearPreferred(contactToChange, jsr75FieldIds[holderIndex], jsr75Attributes[holderIndex], currentDTO.getLabel(1048576L));
                        if (success == true)
                        {
                            holderIndex = findPreferredIndex(newDTO, newPreferredData);
                            if (holderIndex != -1)
                            {
                                if (operations[holderIndex] == 'N')
                                {
                                    operations[holderIndex] = 'U';
                                }
                            }
                            else
                            {
                                Logger.log(3, "JSR-75(PIM).uCL - tried to update preferred, but it couldn't be found in the newDTO");
                            }
                        }
                        else
                        {
                            Logger.log(3, "JSR-75(PIM).uCL - failed to update ATTR_PREFERRED; not found in Contact");
                        }
                    }
                    else
                    {
                        Logger.log(3, "JSR-75(PIM).uCL - failed to update ATTR_PREFERRED; not found in currentDTO");
                    }
                    break;
                case 'D' :
                    // Remove preferred from the appropriate protocol field and break
                    // Skip if it's already being updated
                    holderIndex = findPreferredIndex(currentDTO, currentDTO.getLabel(1048576L));
                    if (holderIndex != -1)
                    {
                        // newPreferredData is blank in this case, so the update pass writes the
                        // holder with its plain attribute and the preferred bit goes away.
                        if (operations[holderIndex] == 'N')
                        {
                            operations[holderIndex] = 'U';
                        }
                    }
                    else
                    {
                        Logger.log(3, "JSR-75(PIM).uCL - failed to remove ATTR_PREFERRED; not found in currentDTO");
                    }
                    break;
            }
            // Both this and the protocol-id checks in the passes below keep the 1048576L entry
            // from being written as a value of its own.
            operations[prefIndex] = 'N';

            int numberOfValues;

            // DELETE pass. Each entry stops at the first device value it removes, so index shifts
            // caused by removeValue cannot affect that entry's own loop.
            for (int i = 0; i < operations.length; i++)
            {
                // DELETE
                if (operations[i] == 'D')
                {
                    // Delete preferred phone number separately
                    if (protocolIds[i] != 1048576L)
                    {
                        boolean deletedField = false;
                        Hashtable hash_table = null;
                        // Counted before any removal; the loop below ends at the first value it
                        // deletes.
                        numberOfValues = contactToChange.countValues(jsr75FieldIds[i]);
                        // With cap_deleteandaddfields, every TEL is saved with its attribute so
                        // the whole TEL field can be cleared and rebuilt without the deleted
                        // number.
                        if (AppData.isCapabilityEnabled("cap_deleteandaddfields") && jsr75FieldIds[i] == Contact.TEL)
                        {
                            hash_table = new Hashtable();
                            Logger.log(0, "Special case for Sony Ericssons");
                            // Save the phone numbers and their attributes so we can add them back later.
                            for (int j = 0; j < numberOfValues; j++)
                            {
                                String oldValue = contactToChange.getString(Contact.TEL, j);
                                int attributes = contactToChange.getAttributes(Contact.TEL, j);
                                Logger.log(0, "Adding " + oldValue + " with attribute " + attributes + " to hash table");
                                // The key joins the attribute bits and the position, e.g. "8:2",
                                // so two numbers with the same attributes are both kept in the
                                // table.
                                hash_table.put(attributes + ":" + j, oldValue);
                            }
                        }
                        if (dataTypes[i] == PIMItem.STRING_ARRAY && numberOfValues != 0)
                        {
                            // read address or name parts from currentDTO and
                            // store them in addressParts or nameParts depending
                            // on jsr75FieldIds[i]
                            addressOrNameArrayFrom(jsr75FieldIds[i], currentDTO, groupings[i]);
                        }

                        for (int ivalue = 0; ivalue < numberOfValues && deletedField == false; ++ivalue)
                        {
                            // Masked comparison, so a preferred value still matches its plain
                            // entry; this only matches when jsr75Attributes[i] itself lacks the
                            // preferred bit.
                            if ((contactToChange.getAttributes(jsr75FieldIds[i], ivalue) & attrMask) == jsr75Attributes[i])
                            {
                                // check that the value contained in this jsr75FieldID and
                                // attribute combination matches the value in currentDTO for this
                                // protocolIds[i].
                                switch (dataTypes[i])
                                {
                                    case PIMItem.DATE :
                                        // currentDTO holds dates as the decimal milliseconds
                                        // readContact wrote, so parsing them back gives the device
                                        // value exactly.
                                        if (contactToChange.getDate(jsr75FieldIds[i], ivalue) == Long.parseLong(currentDTO.getLabel(protocolIds[i])))
                                        {
                                            if (logging)
                                            {
                                                Logger.log(0, "JSR-75(PIM).uCL - attempting to remove DATE field " + currentDTO.getLabel(protocolIds[i]));
                                            }
                                            contactToChange.removeValue(jsr75FieldIds[i], ivalue);
                                            deletedField = true;
                                        }
                                        break;
                                    case PIMItem.STRING :
                                        if (AppData.isCapabilityEnabled("cap_deleteandaddfields") && jsr75FieldIds[i] == Contact.TEL)
                                        {
                                            // Delete the phone numbers. We are deleting and adding back
                                            // the rest of the phone numbers.
                                            Logger.log(0, "Removing all phone number for Sony Ericsson");
                                            int max_size = contactToChange.countValues(jsr75FieldIds[i]);
                                            // Removes from the end: with 3 values it removes
                                            // positions 2, 1 and 0, so no position shifts during
                                            // the loop.
                                            while (contactToChange.countValues(jsr75FieldIds[i]) > 0)
                                            {
                                                Logger.log(0, "Removing STRING value " + contactToChange.getString(Contact.TEL, max_size - 1));
                                                contactToChange.removeValue(jsr75FieldIds[i], --max_size);
                                            }

                                            // Commit so we delete all the phone numbers
                                            try
                                            {
                                                contactToChange.commit();
                                            }
                                            catch (PIMException ex)
                                            {
                                                // A failed commit is only logged, and the numbers
                                                // are still added back below.
                                                Logger.log(3, "JSR-75(PIM).updateContactInfo - failed to commit the deleted phone numbers: " + ex + " (err=" + ex.getReason() + ")");
                                            }

                                            Logger.log(0, "Committed with all phone number removed successfully");

                                            // Now we are adding the rest of the phone numbers back
                                            Logger.log(0, "Adding rest of the phone numbers back");

                                            // Hashtable key order is unspecified, so the numbers
                                            // come back in no fixed order and their positions may
                                            // differ from before.
                                            Enumeration hash_table_keys = hash_table.keys();
                                            String new_string_value = "";
                                            int attributes = 0;
                                            Logger.log(0, "The size of the hash table is " + hash_table.size());
                                            while (hash_table_keys.hasMoreElements())
                                            {
                                                String hash_key = hash_table_keys.nextElement().toString();
                                                // The attribute bits are the text before the colon
                                                // of the saved key.
                                                attributes = Integer.parseInt(hash_key.substring(0, hash_key.indexOf(':')));
                                                new_string_value = (String) hash_table.get(hash_key);

                                                if (!new_string_value.equals(currentDTO.getLabel(protocolIds[i])))
                                                {
                                                    // Add back only if the phone numbers do not match
                                                    Logger.log(0, "JSR-75(PIM).uCL - attempting to add STRING field " + new_string_value + " with attribute " + attributes + " back");
                                                    contactToChange.addString(jsr75FieldIds[i], attributes, new_string_value);
                                                    deletedField = true;
                                                }
                                                else
                                                {
                                                    // Don't add back the phone number being deleted
                                                    if (AppData.isCapabilityEnabled("cap_removeotheraddhash") && (attributes & attrMask) == Contact.ATTR_OTHER)
                                                    {
                                                        // Under cap_removeotheraddhash, a deleted number
                                                        // whose masked attribute is OTHER is replaced by "#"
                                                        // instead of being dropped.
                                                        Logger.log(0, "JSR-75(PIM).uCL - attempting to add STRING field # with attribute " + attributes + " back");
                                                        contactToChange.addString(jsr75FieldIds[i], attributes, "#");
                                                    }
                                                    else
                                                    {
                                                        Logger.log(0, "The phone number removed is " + new_string_value);
                                                        hash_table.remove(hash_key);
                                                        Logger.log(0, "The size of the hash table now is " + hash_table.size());
                                                    }
                                                }
                                            }
                                            Logger.log(0, "Delete and add phone numbers back successfully");
                                            if (deletedField == true)
                                            {
                                                numberOfValues--;
                                            }
                                        }
                                        else
                                        {
                                            // Compares the device string at this position with the
                                            // value readContact put in currentDTO.
                                            if (contactToChange.getString(jsr75FieldIds[i], ivalue).equals(currentDTO.getLabel(protocolIds[i])))
                                            {
                                                if (logging)
                                                {
                                                    Logger.log(0, "JSR-75(PIM).uCL - attempting to remove" + " STRING field " + currentDTO.getLabel(protocolIds[i]));
                                                }
                                                contactToChange.removeValue(jsr75FieldIds[i], ivalue);
                                                deletedField = true;
                                            }
                                        }
                                        break;
                                    case PIMItem.STRING_ARRAY :
                                        // check that the String[] in contactToChange
                                        // at this index is a superset of the String[]
                                        // in currentDTO.
                                        if (isSubset(getArrayFor(jsr75FieldIds[i]), contactToChange.getStringArray(jsr75FieldIds[i], ivalue)))
                                        {
                                            // delete the field at the specified jsr75FieldID
                                            // with the specified attribute and index
                                            if (logging)
                                            {
                                                Logger.log(0, "JSR-75(PIM).uCL - attempting to remove" + " STRING_ARRAY subfield " + currentDTO.getLabel(protocolIds[i]));
                                            }
                                            // The group's parts are loaded from newDTO, where this
                                            // part is blank, so updateStringArray clears it in the
                                            // device array, or removes the whole array when no
                                            // part remains.
                                            updateStringArray(contactToChange, jsr75FieldIds[i], ivalue, newDTO, groupings[i]);
                                            // The whole group was written, so its other entries
                                            // are set to N; the later passes then do not touch the
                                            // same array again.
                                            for (int y = 0; y < operations.length; y++)
                                            {
                                                if (groupings[y] == groupings[i])
                                                {
                                                    operations[y] = 'N';
                                                }
                                            }
                                            deletedField = true;
                                        }
                                        break;
                                }
                            }
                        }

                        if (deletedField == false)
                        {
                            Logger.log(3, "JSR-75(PIM).uCI - failed to delete field " + (i + 1));
                        }

                        // cap_commitafterremove commits after each deleted entry, and a failed
                        // commit is only logged.
                        if (AppData.isCapabilityEnabled("cap_commitafterremove"))
                        {
                            try
                            {
                                contactToChange.commit();
                            }
                            catch (PIMException ex)
                            {
                                Logger.log(3, "Problem removing phone numbers");
                            }
                        }
                    }
                }
            }
            // UPDATE
            for (int i = 0; i < operations.length; i++)
            {
                // UPDATE pass. Each U entry rewrites the first device value whose masked attribute
                // matches and whose content equals currentDTO's value.
                if (operations[i] == 'U')
                {
                    // Update preferred phone number separately
                    if (protocolIds[i] != 1048576L)
                    {
                        numberOfValues = contactToChange.countValues(jsr75FieldIds[i]);
                        boolean setField = false;
                        Hashtable hash_table = null;

                        if (AppData.isCapabilityEnabled("cap_deleteandaddtel") && jsr75FieldIds[i] == Contact.TEL)
                        {
                            hash_table = new Hashtable();
                            Logger.log(0, "Special case for Blackberry");
                            // Save the phone numbers and their attributes so we can add them back later.
                            for (int j = 0; j < numberOfValues; j++)
                            {
                                String oldValue = contactToChange.getString(Contact.TEL, j);
                                int attributes = contactToChange.getAttributes(Contact.TEL, j);
                                Logger.log(0, "Adding " + oldValue + " with attribute " + attributes + " to hash table");
                                hash_table.put(Integer.toString(attributes), oldValue);
                            }
                        }

                        // Matches readContact, which read only the first two EMAIL values into
                        // currentDTO under this capability.
                        if (AppData.isCapabilityEnabled("cap_readonlytwoemails") && jsr75FieldIds[i] == Contact.EMAIL && numberOfValues > 2)
                        {
                            numberOfValues = 2;
                        }

                        if (dataTypes[i] == PIMItem.STRING_ARRAY && numberOfValues != 0)
                        {
                            // read address or name parts from currentDTO and
                            // store them in addressParts or nameParts depending
                            // on jsr75FieldIds[i]
                            addressOrNameArrayFrom(jsr75FieldIds[i], currentDTO, groupings[i]);
                        }

                        for (int ivalue = 0; ivalue < numberOfValues && setField == false; ++ivalue)
                        {
                            if ((contactToChange.getAttributes(jsr75FieldIds[i], ivalue) & attrMask) == (jsr75Attributes[i]))
                            {
                                // check that the value contained in this jsr75FieldID and
                                // attribute combination matches the value in currentDTO for this
                                // protocolIds[i].
                                switch (dataTypes[i])
                                {
                                    case PIMItem.DATE :
                                        if (contactToChange.getDate(jsr75FieldIds[i], ivalue) == Long.parseLong(currentDTO.getLabel(protocolIds[i])))
                                        {
                                            if (logging)
                                            {
                                                Logger.log(0, "JSR-75(PIM).uCL - attempting to " + "update DATE field from " + currentDTO.getLabel(protocolIds[i]) + " to " + newDTO.getLabel(protocolIds[i]));
                                            }
                                            // The value keeps its existing attributes; only the
                                            // date changes.
                                            contactToChange.setDate(jsr75FieldIds[i], ivalue, contactToChange.getAttributes(jsr75FieldIds[i], ivalue), Long.parseLong(newDTO.getLabel(protocolIds[i])));
                                            setField = true;
                                        }
                                        break;
                                    case PIMItem.STRING :
                                        if (contactToChange.getString(jsr75FieldIds[i], ivalue).equals(currentDTO.getLabel(protocolIds[i])))
                                        {
                                            int fieldAttr = jsr75Attributes[i];

                                            // Adds the preferred bit when the new value is the new
                                            // preferred number, which is how a holder queued by
                                            // the preferred step gets its attribute.
                                            if (newPreferredData != null && newPreferredData.equals(newDTO.getLabel(protocolIds[i])))
                                            {
                                                if (logging)
                                                {
                                                    Logger.log(0, "JSR-75(PIM).uCL - found the preferred phone number!");
                                                }
                                                fieldAttr |= jsr75Attributes[20];
                                            }
                                            if (logging)
                                            {
                                                Logger.log(0, "JSR-75(PIM).uCL - attempting to " + "update STRING field from " + currentDTO.getLabel(protocolIds[i]) + " to " + newDTO.getLabel(protocolIds[i]));
                                                Logger.log(0, "fieldID: " + jsr75FieldIds[i] + ", array index: " + ivalue + ", attribute: " + fieldAttr + ", value: " + newDTO.getLabel(protocolIds[i]));
                                            }

                                            // Under cap_deleteandaddtel the value is removed and
                                            // added again with the new text, so it moves to the
                                            // end of the TEL values instead of keeping its
                                            // position.
                                            if (AppData.isCapabilityEnabled("cap_deleteandaddtel") && jsr75FieldIds[i] == Contact.TEL)
                                            {
                                                Logger.log(0, "There is problem with setSting method for blackberry so we have to remove and then add instead of update");
                                                Logger.log(0, "Removing field: " + jsr75FieldIds[i] + ", Attribute: " + fieldAttr + ", Value:  " + contactToChange.getString(jsr75FieldIds[i], ivalue));
                                                contactToChange.removeValue(jsr75FieldIds[i], ivalue);
                                                Logger.log(0, "Adding field: " + jsr75FieldIds[i] + ", Attribute: " + fieldAttr + ", Value: " + newDTO.getLabel(protocolIds[i]));
                                                contactToChange.addString(jsr75FieldIds[i], fieldAttr, newDTO.getLabel(protocolIds[i]));
                                            }
                                            else
                                            {
                                                // Writes fieldAttr as the value's attributes, so the
                                                // preferred bit ends up set exactly when the new
                                                // value equals the new preferred number.
                                                contactToChange.setString(jsr75FieldIds[i], ivalue, fieldAttr, newDTO.getLabel(protocolIds[i]));
                                            }
                                            setField = true;
                                        }
                                        break;
                                    case PIMItem.STRING_ARRAY :
                                        // check that the String[] in contactToChange
                                        // at this index is a superset of the String[]
                                        // in currentDTO.
                                        if (isSubset(getArrayFor(jsr75FieldIds[i]), contactToChange.getStringArray(jsr75FieldIds[i], ivalue)))
                                        {
                                            // update the field at the specified jsr75FieldID
                                            // with the specified attribute and index

                                            if (logging)
                                            {
                                                Logger.log(0, "JSR-75(PIM).uCL - attempting to " + "update STRING_ARRAY subfield from " + currentDTO.getLabel(protocolIds[i]) + " to " + newDTO.getLabel(protocolIds[i]));
                                            }
                                            // Merges newDTO's parts for the whole group into this
                                            // device value, then marks the rest of the group done.
                                            updateStringArray(contactToChange, jsr75FieldIds[i], ivalue, newDTO, groupings[i]);
                                            for (int y = 0; y < operations.length; y++)
                                            {
                                                if (groupings[y] == groupings[i])
                                                {
                                                    operations[y] = 'N';
                                                }
                                            }
                                            setField = true;
                                        }
                                        break;
                                }
                            }
                        }

                        if (setField == false)
                        {
                            Logger.log(3, "JSR-75(PIM).uCI - failed to update field " + (i + 1));
                        }
                    }
                }
            }
            // ADD
            for (int i = 0; i < operations.length; i++)
            {
                // ADD pass. Values absent from the device are added; a string array merges into an
                // existing device array whose parts contain the current ones.
                if (operations[i] == 'A')
                {
                    // Add preferred phone numbers separately
                    if (protocolIds[i] != 1048576L)
                    {
                        if (logging)
                        {
                            Logger.log(0, "Add-op. Index: " + i + ", Attr: " + jsr75Attributes[i] + ", Jsr75Field: " + jsr75FieldIds[i] + ", DTOvalue: " + newDTO.getLabel(protocolIds[i]) + ", datatype: " + dataTypes[i]);
                        }
                        switch (dataTypes[i])
                        {
                            case PIMItem.DATE :
                                if (logging)
                                {
                                    Logger.log(0, "JSR-75(PIM).uCL - attempting to " + "add DATE field " + newDTO.getLabel(protocolIds[i]));
                                }
                                // newDTO's date text must be decimal milliseconds. A
                                // NumberFormatException here ends the whole update, and
                                // updateContact then returns false.
                                contactToChange.addDate(jsr75FieldIds[i], jsr75Attributes[i], Long.parseLong(newDTO.getLabel(protocolIds[i])));
                                break;
                            case PIMItem.STRING :
                                int fieldAttr = jsr75Attributes[i];

                                if (newPreferredData != null && newPreferredData.equals(newDTO.getLabel(protocolIds[i])))
                                {
                                    if (logging)
                                    {
                                        Logger.log(0, "JSR-75(PIM).uCL - found the preferred phone number!");
                                    }
                                    fieldAttr |= jsr75Attributes[20];
                                }
                                if (logging)
                                {
                                    Logger.log(0, "JSR-75(PIM).uCL - attempting to add STRING field " + newDTO.getLabel(protocolIds[i]));
                                }

                                // Under cap_updateinsteadofadd a NOTE is written over value 0
                                // instead of being added as a further value.
                                if (AppData.isCapabilityEnabled("cap_updateinsteadofadd") && jsr75FieldIds[i] == Contact.NOTE)
                                {
                                    Logger.log(0, "This is specific for LG Saturn, the note needs to updated instead of add");
                                    contactToChange.setString(Contact.NOTE, 0, fieldAttr, newDTO.getLabel(protocolIds[i]));
                                }
                                else
                                {
                                    Logger.log(0, "The error occurs when tries to add a new number");
                                    contactToChange.addString(jsr75FieldIds[i], fieldAttr, newDTO.getLabel(protocolIds[i]));
                                }
                                break;
                            case PIMItem.STRING_ARRAY :
                                // check whether the String[] exists within this
                                // contact's jsr75FieldIDs which are not null
                                // if it does, merge newValues into the existing
                                // array. Otherwise, add a new array of the type
                                // specified.
                                boolean updated = false;
                                numberOfValues = contactToChange.countValues(jsr75FieldIds[i]);
                                // read address or name parts from currentDTO and
                                // store them in addressParts or nameParts depending
                                // on jsr75FieldIds[i]
                                if (numberOfValues != 0 && dataTypes[i] == PIMItem.STRING_ARRAY)
                                {
                                    addressOrNameArrayFrom(jsr75FieldIds[i], currentDTO, groupings[i]);
                                }
                                for (int ivalue = 0; ivalue < numberOfValues; ++ivalue)
                                {
                                    // Here the attribute test checks that the entry's bits are all
                                    // present, not the masked equality the other passes use; with
                                    // ATTR_NONE (0), every value of the field qualifies.
                                    if ((contactToChange.getAttributes(jsr75FieldIds[i], ivalue) & jsr75Attributes[i]) == (jsr75Attributes[i]))
                                    {
                                        // check that the String[] in contactToChange
                                        // at this index is a superset of the String[]
                                        // in currentDTO.
                                        if (isSubset(getArrayFor(jsr75FieldIds[i]), contactToChange.getStringArray(jsr75FieldIds[i], ivalue)))
                                        {
                                            if (logging)
                                            {
                                                Logger.log(0, "JSR-75(PIM).uCL - attempting to " + "add STRING_ARRAY subfield " + newDTO.getLabel(protocolIds[i]));
                                            }
                                            // update the field at the specified jsr75FieldID
                                            // with the specified attribute and index
                                            updateStringArray(contactToChange, jsr75FieldIds[i], ivalue, newDTO, groupings[i]);
                                            updated = true;
                                            break;
                                        }
                                    }
                                }
                                // No existing array held the current parts, so a new array is
                                // built from newDTO's parts for the group and added with this
                                // entry's attribute.
                                if (updated == false)
                                {
                                    // can't just set, arrays are special
                                    addressOrNameArrayFrom(jsr75FieldIds[i], newDTO, groupings[i]);
                                    if (logging)
                                    {
                                        Logger.log(0, "JSR-75(PIM).uCL - attempting to add " + "NEW STRING_ARRAY with subfield " + newDTO.getLabel(protocolIds[i]));
                                    }
                                    contactToChange.addStringArray(jsr75FieldIds[i], jsr75Attributes[i], getArrayFor(jsr75FieldIds[i]));
                                }
                                // All entries of the group are set to N, so the group's later A
                                // entries do not add the array again.
                                for (int k = 0; k < operations.length; k++)
                                {
                                    if (groupings[k] == groupings[i])
                                    {
                                        operations[k] = 'N';
                                    }
                                }
                                break;
                        }
                    }
                }
            }

            try
            {

                if (logging)
                {
                    Logger.log(0, "JSR-75(PIM).updateContactInfo - attempting Contact.commit() ...");
                }

                // Under cap_fillinblankaddressfields, ADDR value 0 is removed when every part from
                // index 1 on is null or whitespace. getStringArray throws
                // IndexOutOfBoundsException when there is no ADDR value, and that is only logged.
                if (AppData.isCapabilityEnabled("cap_fillinblankaddressfields"))
                {
                    boolean deleteFull = true;
                    String[] addr = null;
                    try
                    {
                        addr = contactToChange.getStringArray(Contact.ADDR, 0);
                    }
                    catch (IndexOutOfBoundsException ioobe)
                    {
                        Logger.log(0, "There is no address information provided");
                    }
                    if (addr != null)
                    {
                        for (int i = 1; i < addr.length; i++)
                        {
                            if (logging)
                            {
                                Logger.log(0, "The string value in array #" + i + " is " + addr[i]);
                            }
                            // If any of the address fields contains a value,
                            // we won't delete the entire thing
                            if (addr[i] != null && !addr[i].trim().equalsIgnoreCase(""))
                            {
                                deleteFull = false;
                                break;
                            }
                        }
                        if (deleteFull)
                        {
                            // all the address fields are empty, so we delete this field
                            Logger.log(0, "All the fields in address are empty!");
                            contactToChange.removeValue(Contact.ADDR, 0);
                        }
                    }
                }

                // The single commit for all three passes, apart from the commits the capability
                // paths made along the way. A failure becomes CodedException 1.
                contactToChange.commit();
            }
            catch (PIMException ex)
            {
                Logger.log(3, "JSR-75(PIM).updateContactInfo - failed to commit contact: " + ex + " (err=" + ex.getReason() + ")");
                throw new CodedException(ex.toString(), 1);
            }

            if (logging)
            {
                Logger.log(0, "(-) JSR-75(PIM).updateContactInfo");
            }
        }
        catch (Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * True when every non-blank entry of the first array equals the entry at the same position in
     * the second; blank entries match anything, and a null array on either side gives false. ["",
     * "Oslo"] against ["5 Elm St", "Oslo"] is true, and ["6 Elm St", ""] against the same is
     * false. The second array must reach the last non-blank position of the first.
     */
    private boolean isSubset(String[] subsetCandidate, String[] candidateSuperset)
    {
        if (candidateSuperset != null && subsetCandidate != null)
        {
            for (int i = 0; i < subsetCandidate.length; i++)
            {
                if (!isBlank(subsetCandidate[i]))
                {
                    if (candidateSuperset[i] == null || !candidateSuperset[i].equals(subsetCandidate[i]))
                    {
                        if (logging)
                        {
                            Logger.log(0, "JSR-75(PIM).iMS - " + subsetCandidate[i] + " : " + candidateSuperset[i] + " - 1 is NOT a subset of 2");
                        }
                        return false;
                    }
                    else
                    {
                        if (logging)
                        {
                            Logger.log(0, "JSR-75(PIM).iMS - " + subsetCandidate[i] + " : " + candidateSuperset[i] + " - 1 is a subset of 2");
                        }
                    }
                }
                else
                {
                    if (logging)
                    {
                        Logger.log(0, "JSR-75(PIM).iMS - " + subsetCandidate[i] + " : " + candidateSuperset[i] + " - 1 is a subset of 2");
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Finds the first value of field whose masked attributes equal attr and whose text equals
     * value, and rewrites it with attr alone, which drops the preferred bit. Returns false,
     * leaving the contact unchanged, when no value matches.
     */
    private boolean clearPreferred(Contact contact, int field, int attr, String value)
    {
        int currentAttr;
        int numVals = contact.countValues(field);
        for (int i = 0; i < numVals; i++)
        {
            currentAttr = contact.getAttributes(field, i);
            if ((currentAttr & attrMask) == attr && contact.getString(field, i).equals(value))
            {
                if (logging)
                {
                    Logger.log(0, "JSR-75(PIM).uCL - attempting to remove " + "ATTR_PREFERRED from " + value);
                }
                contact.setString(field, i, attr, value);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the lowest protocol index, other than the 1048576L entry itself, whose DTO value
     * equals preferredData, or -1. Only the text is compared, so any field holding the same text
     * can match.
     */
    private static int findPreferredIndex(ContactBook dto, String preferredData)
    {
        for (int i = 0; i < protocolIds.length; i++)
        {
            if (protocolIds[i] == 1048576L)
            {
                continue;
            }

            String newData = dto.getLabel(protocolIds[i]);

            if (newData == null)
            {
                continue;
            }

            if (preferredData != null && preferredData.equals(newData))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Merges newDTO's parts for this group into the device array at valueIndex. The existing
     * attributes are kept. oldValue and newValue
     * are the same scratch array, so after addressOrNameArrayFrom both hold newDTO's parts. For
     * each slot, null keeps the device part, "" clears it (or writes " " under
     * cap_cantdeletestringarrays), and any other text replaces it. If no part is left non-empty,
     * the whole value is removed.
     */
    private void updateStringArray(Contact contact, int field, int valueIndex, ContactBook newDTO, int group)
    {
        String[] oldValue, newValue;
        oldValue = getArrayFor(field);
        addressOrNameArrayFrom(field, newDTO, group);
        newValue = getArrayFor(field);

        if (contact != null && oldValue != null && newValue != null)
        {
            int attributeValue;

            String[] contactValue = contact.getStringArray(field, valueIndex);

            // Walks the length of the scratch array, so the device array must be at least that
            // long.
            for (int i = 0; i < oldValue.length; i++)
            {
                if (oldValue[i] != null)
                {
                    if (oldValue[i].equals(""))
                    {
                        if (AppData.isCapabilityEnabled("cap_cantdeletestringarrays"))
                        {
                            if (logging)
                            {
                                Logger.log(0, "JSR-75(PIM).uCL - device has CAP_CANT_DELETE_STR_ARRAYS");
                            }
                            contactValue[i] = " ";
                        }
                        else
                        {
                            contactValue[i] = null;
                        }
                    }
                    else
                    {
                        contactValue[i] = oldValue[i];
                    }
                }
            }

            for (int i = 0; i < contactValue.length; i++)
            {
                if (contactValue[i] != null && !contactValue[i].equals(""))
                {
                    if (logging)
                    {
                        Logger.log(0, "JSR-75(PIM).uCL - setting STRING_ARRAY " + fieldName(field) + " at index " + valueIndex + " to " + contactValue);
                    }
                    attributeValue = contact.getAttributes(field, valueIndex);
                    contact.setStringArray(field, valueIndex, attributeValue, contactValue);
                    return;
                }
            }
            if (logging)
            {
                Logger.log(0, "JSR-75(PIM).uCL - removing STRING_ARRAY " + fieldName(field) + " at index " + valueIndex);
            }
            contact.removeValue(field, valueIndex);
        }
    }

    private static boolean isBlank(String value)
    {
        if (value == null || value.equals(""))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the shared scratch array itself, so a caller that fills or changes it affects every
     * later user. Returns null for other fields, or when initArraySizes found the field
     * unsupported.
     */
    private String[] getArrayFor(int field)
    {
        switch (field)
        {
            case Contact.ADDR :
                return addressParts;
            case Contact.NAME :
                return nameParts;
            default :
                return null;
        }
    }

    /**
     * Loads one group's parts from a DTO into the scratch array for field. It clears the array,
     * then for every protocol index in the group writes the DTO value at that index's subfield
     * slot, or "" when the DTO has none (a space for ADDR under cap_fillinblankaddressfields).
     * Slots no index maps to stay null; in updateStringArray, "" clears a device part while null
     * keeps it. Group 0 with only a given name sets the NAME_GIVEN slot, and NAME_OTHER and
     * NAME_FAMILY become "".
     */
    private void addressOrNameArrayFrom(int field, ContactBook dto, int group)
    {
        String[] arrayToFill = getArrayFor(field);
        if (arrayToFill != null)
        {
            clearArray(arrayToFill, arrayToFill.length);
            String value = null;
            for (int i = 0; i < groupings.length; i++)
            {
                if (groupings[i] == group)
                {
                    if ((value = dto.getLabel(protocolIds[i])) != null)
                    {
                        arrayToFill[subfieldIndexes[i]] = value;
                    }
                    else
                    {
                        if (AppData.isCapabilityEnabled("cap_fillinblankaddressfields") && jsr75FieldIds[i] == Contact.ADDR)
                        {
                            Logger.log(0, "Filling in blank address subfield " + i);
                            arrayToFill[subfieldIndexes[i]] = " ";
                        }
                        else
                        {
                            arrayToFill[subfieldIndexes[i]] = "";
                        }
                    }
                }
            }
        }
    }

    /**
     * Update a contact specified in DTO.
     * The Contact data to find is passed in DTO.
     * All the information found in DTO is updated.
     *
     * @param newDTO
     *            This is a DTO that contains the contact info of the one to
     *            update
     * @return boolean
     *         True if success, False if failure
     */
    public final boolean updateContact(final ContactBook newDTO) throws CodedException
    {
        try
        {
            checkCancelled();

            // DELETE AND ADD RESTRICTION
            if (AppData.isCapabilityEnabled("cap_deleteandaddupdate"))
            {
                if (logging)
                {
                    Logger.log(0, "(+) JSR-75(PM).update - DELETE-then-ADD update");
                }

                boolean addSuccess = false;

                // Under cap_deleteandaddupdate the contact is removed and added anew from newDTO.
                // addContact's new id is not passed back, and the result is true unless an
                // exception escapes.
                deleteContact(newDTO);
                addContact(newDTO);
                addSuccess = true;

                return addSuccess;
            }


            // A747 Update Contact
            if (AppData.isCapabilityEnabled("cap_a747deleteandaddupdate"))
            {
                // The cap_a747deleteandaddupdate path resets the slot budgets here as well;
                // addContact resets them again if the delete-then-add branch below is taken.
                telSlots = 5;
                emailSlots = 4;
                addrSlots = 2;
                urlSlots = 2;

                if (logging)
                {
                    Logger.log(0, "(+) JSR-75(PM).update - A747-DELETE-then-ADD update");
                }

                boolean addSuccess = false;
                String name[] = null;
                PIMItem contactItem = resolveContact(newDTO);

                // Looks for a NAME value whose device array has fewer than two parts. Only then is
                // the contact rebuilt by delete and add, with its extra values saved first;
                // otherwise this path falls through to the standard update.
                for (int i = 0; i < contactItem.getFields().length; i++)
                {
                    if (contactItem.getFields()[i] == Contact.NAME)
                    {
                        try
                        {
                            name = contactItem.getStringArray(Contact.NAME, 0);
                            name = null;
                            name = contactItem.getStringArray(Contact.NAME, 0);

                            // a747 check for 'prenom is big' bug
                            if (name != null && name.length < 2)
                            {
                                // grab the uncommitted fields first!
                                storeUnsyncedFields(contactItem);

                                // Data was messed up, so let's try another procedure
                                deleteContact(newDTO);
                                // addContact writes newDTO through setContactInfo, which adds back
                                // the values saved in unsyncedFields before committing.
                                addContact(newDTO);
                                addSuccess = true;
                                return addSuccess;
                            }
                        }
                        catch (Exception e)
                        {
                            // Any exception inside this block makes the update report false
                            // instead of propagating.
                            Logger.log(0, "(Caught: " + e + ")");
                            return false;
                        }
                    }
                }
            }
            Contact contact = null;

            long dto_id;

            dto_id = newDTO.getContactId();

            if (logging)
            {
                Logger.log(0, "(+) JSR-75(PM).update - Standard update using DTO: " + dto_id);
            }

            // Same lookup as resolveContact, but here a missing contact returns false instead of
            // throwing.
            if (AppData.isCapabilityEnabled("cap_dofastmatch"))
            {
                contact = findContact(dto_id, true);
            }

            if (contact == null)
            {
                contact = findContact(dto_id, false);
            }

            if (contact == null)
            {
                Logger.log(3, "  JSR-75(PM)._update - Couldn't find match for contact with id = " + dto_id);
                return false;
            }

            try
            {
                // Sizes the scratch arrays before updateContactInfo fills them.
                initArraySizes();
                updateContactInfo(contact, newDTO);
                return true;
            }
            catch (InterruptedException ie)
            {
                Logger.log(0, "JSR-75(PM)._update - Cancelled");
                // Cancellation is passed on; every other failure is logged and reported as false.
                throw ie;
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                Logger.log(3, "JSR-75(PM)._update - Could not update contact " + dto_id + ": " + t);
            }
            return false;
        }
        catch (Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Saves the TEL, EMAIL, URL and ADDR values that go beyond the slots the
     * device keeps, so they can be added back after a delete-then-add update.
     */
    private void storeUnsyncedFields(PIMItem contactItem)
    {
        Logger.log(0, "(+)jsr75_PB.storeUnsyncedFields");
        // Starts from an empty list, so values from an earlier update that were never added back
        // are dropped.
        unsyncedFields.removeAllElements();

        int preferredTelCount = 0;
        int smsTelCount = 0;
        int workTelCount = 0;
        int tel1024Count = 0;
        int mobileTelCount = 0;
        int otherTelCount = 0;
        int email8192Count = 0;
        int url32768Count = 0;
        int url16384Count = 0;
        int addr65536Count = 0;
        int addr131072Count = 0;

        // Counts are taken once up front, and values are then read by position.
        int telCount = contactItem.countValues(Contact.TEL);
        int emailCount = contactItem.countValues(Contact.EMAIL);
        int urlCount = contactItem.countValues(Contact.URL);
        int addrCount = contactItem.countValues(Contact.ADDR);

        for (int i = 0; i < telCount; i++)
        {
            int attributes = contactItem.getAttributes(Contact.TEL, i);
            // The int cast keeps only the low half of the key, the masked attribute bits, so the
            // case labels compare attributes and the field id passed to toKey has no effect. For
            // each TEL attribute, the first value (the first two for the preferred case) is left
            // to the normal write and later ones are saved; a second WORK TEL, for example, is
            // saved.
            switch ((int) toKey(Contact.TEL, attributes, true))
            {
                case Contact.ATTR_MOBILE :
                    if (++mobileTelCount > 1)
                    {
                        unsyncedFields.addElement(new StoredField(this, Contact.TEL, attributes, contactItem.getString(Contact.TEL, i)));
                    }
                    break;
                case Contact.ATTR_OTHER :
                    if (++otherTelCount > 1)
                    {
                        unsyncedFields.addElement(new StoredField(this, Contact.TEL, attributes, contactItem.getString(Contact.TEL, i)));
                    }
                    break;
                case Contact.ATTR_PREFERRED :
                    if (++preferredTelCount > 2)
                    {
                        unsyncedFields.addElement(new StoredField(this, Contact.TEL, attributes, contactItem.getString(Contact.TEL, i)));
                    }
                    break;
                case Contact.ATTR_SMS :
                    if (++smsTelCount > 1)
                    {
                        unsyncedFields.addElement(new StoredField(this, Contact.TEL, attributes, contactItem.getString(Contact.TEL, i)));
                    }
                    break;
                case Contact.ATTR_WORK :
                    if (++workTelCount > 1)
                    {
                        unsyncedFields.addElement(new StoredField(this, Contact.TEL, attributes, contactItem.getString(Contact.TEL, i)));
                    }
                    break;
                case 1024 :
                    if (++tel1024Count > 1)
                    {
                        unsyncedFields.addElement(new StoredField(this, Contact.TEL, attributes, contactItem.getString(Contact.TEL, i)));
                    }
                    break;
            }
        }

        for (int i = 0; i < emailCount; i++)
        {
            int attributes = contactItem.getAttributes(Contact.EMAIL, i);
            // Same scheme for EMAIL: only values whose masked attributes equal 8192 are
            // considered, and the second and later of them are saved.
            switch ((int) toKey(Contact.EMAIL, attributes, true))
            {
                case 8192 :
                    if (++email8192Count > 1)
                    {
                        unsyncedFields.addElement(new StoredField(this, Contact.EMAIL, attributes, contactItem.getString(Contact.EMAIL, i)));
                    }
                    break;
            }
        }

        for (int i = 0; i < urlCount; i++)
        {
            int attributes = contactItem.getAttributes(Contact.URL, i);
            // URL values with masked attributes 16384 are saved from the second one on; those with
            // 32768 are all saved, since their count test is greater than 0.
            switch ((int) toKey(Contact.URL, attributes, true))
            {
                case 16384 :
                    if (++url16384Count > 1)
                    {
                        unsyncedFields.addElement(new StoredField(this, Contact.URL, attributes, contactItem.getString(Contact.URL, i)));
                    }
                    break;
                case 32768 :
                    if (++url32768Count > 0)
                    {
                        unsyncedFields.addElement(new StoredField(this, Contact.URL, attributes, contactItem.getString(Contact.URL, i)));
                    }
                    break;
            }
        }

        for (int i = 0; i < addrCount; i++)
        {
            int attributes = contactItem.getAttributes(Contact.ADDR, i);
            // Passing Contact.URL here makes no difference, because only the low 32 bits are kept.
            // ADDR values with masked attributes 65536 or 131072 are saved from the second one on,
            // as whole arrays.
            switch ((int) toKey(Contact.URL, attributes, true))
            {
                case 65536 :
                    if (++addr65536Count > 1)
                    {
                        unsyncedFields.addElement(new StoredField(this, Contact.ADDR, attributes, contactItem.getStringArray(Contact.ADDR, i)));
                    }
                    break;
                case 131072 :
                    if (++addr131072Count > 1)
                    {
                        unsyncedFields.addElement(new StoredField(this, Contact.ADDR, attributes, contactItem.getStringArray(Contact.ADDR, i)));
                    }
                    break;
            }
        }

        Logger.log(0, "(-)jsr75_PB.storeUnsyncedFields");
    }

    /**
     * Adds every saved value to the contact, through addStringArray when the stored value is a
     * String[] and addString otherwise, without spending slot budgets, and then empties the list.
     * An add that throws stops the loop and leaves the list as it was.
     */
    private static void addUnsyncedFields(Contact contactItem)
    {
        Logger.log(0, "(+)jsr75-pb.addUnsyncedFields");
        Enumeration fieldsEnum = unsyncedFields.elements();
        while (fieldsEnum.hasMoreElements())
        {
            StoredField f = (StoredField) fieldsEnum.nextElement();

            if (f.value instanceof String[])
            {
                contactItem.addStringArray(f.id, f.attributes, (String[]) f.value);
            }
            else
            {
                contactItem.addString(f.id, f.attributes, (String) f.value);
            }
        }

        // it's been added back to the contactItem, which means it's back
        // to looking like the old contact, so we can wipe out what has
        // been stored
        unsyncedFields.removeAllElements();
        Logger.log(0, "(-)jsr75-pb.addUnsyncedFields");
    }

    /**
     * Allocates fresh nameParts and addressParts sized by the list's stringArraySize, or sets them
     * to null when the list lacks the field. If stringArraySize fails, the previous array is kept
     * and the failure logged. Throws CodedException when the list is not open.
     */
    private void initArraySizes()
    {
        try
        {
            if (contactList == null)
            {
                Logger.log(0, "JSR-75(PIM).vCL - Forgot to open contact list before using.");
                throw new CodedException("Contact List not open");
            }

            if (contactList.isSupportedField(Contact.NAME))
            {
                int dataType = contactList.getFieldDataType(Contact.NAME);
                if (logging)
                {
                    Logger.log(0, "JSR-75(PIM).vCL -   ContactList.getFieldDataType(" + fieldName(Contact.NAME) + "): " + datatypeName(dataType));
                }

                try
                {
                    nameParts = new String[contactList.stringArraySize(Contact.NAME)];
                }
                catch (Throwable t)
                {
                    Logger.log(3, "JSR-75(PIM).vCL - Cannot get STRING_ARRAY size of " + fieldName(Contact.NAME) + ": " + t);
                }
            }
            else
            {
                if (logging)
                {
                    Logger.log(3, "JSR-75(PIM).vCL - ContactList -DOES NOT- support " + fieldName(Contact.NAME));
                }
                nameParts = null;
            }

            if (contactList.isSupportedField(Contact.ADDR))
            {
                int dataType = contactList.getFieldDataType(Contact.ADDR);
                if (logging)
                {
                    Logger.log(0, "JSR-75(PIM).vCL -   ContactList.getFieldDataType(" + fieldName(Contact.ADDR) + "): " + datatypeName(dataType));
                }

                try
                {
                    addressParts = new String[contactList.stringArraySize(Contact.ADDR)];
                }
                catch (Throwable t)
                {
                    Logger.log(3, "JSR-75(PIM).vCL - Cannot get STRING_ARRAY size of " + fieldName(Contact.ADDR) + ": " + t);
                }
            }
            else
            {
                if (logging)
                {
                    Logger.log(0, "JSR-75(PIM).vCL - ContactList -DOES NOT- support " + fieldName(Contact.ADDR));
                }
                addressParts = null;
            }
        }
        catch (Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Throws InterruptedException, unchecked at compile time through rethrowUnchecked, once
     * cancel() has run. Callers check before each device call or loop step, so a cancel takes
     * effect at the next check rather than mid-call.
     */
    private void checkCancelled()
    {
        if (cancelled)
        {
            throw rethrowUnchecked(new InterruptedException("Cancelled"));
        }
    }

    /**
     * Package-level access to the static slot budgets that addStringValue and addStringArrayValue
     * spend.
     */
    static int getTelSlots()
    {
        return telSlots;
    }

    static void setTelSlots(int slots)
    {
        telSlots = slots;
    }

    static int getEmailSlots()
    {
        return emailSlots;
    }

    static void setEmailSlots(int slots)
    {
        emailSlots = slots;
    }

    static int getUrlSlots()
    {
        return urlSlots;
    }

    static void setUrlSlots(int slots)
    {
        urlSlots = slots;
    }

    static int getAddrSlots()
    {
        return addrSlots;
    }

    static void setAddrSlots(int slots)
    {
        addrSlots = slots;
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is erased, so nothing is checked at run time and the original throwable is
        // thrown as it is. The declared RuntimeException return only lets callers write throw
        // rethrowUnchecked(x), so the compiler sees that path end.
        throw (T) thrown;
    }

    /**
     * The slot budgets are static, so all instances share them; addContact and the
     * cap_a747deleteandaddupdate update path reset them.
     */
    private static int telSlots = 5;

    private static int addrSlots = 2;

    private static int urlSlots = 2;

    private static int emailSlots = 4;

    // FieldStore: open and close the contact list.

    public final void openPhonebook()
    {
        open();
    }

    public final void closePhonebook() throws CodedException
    {
        close();
    }
}
