/*
 * Stand-in for the device's JSR-75 PIM API (javax.microedition.pim): the phone's contact
 * list. The contacts are kept in a plain text file named by the system property
 * "cellbackup.contacts" (default <user.home>/.cellbackup/contacts.txt); the file is read
 * when the list is opened and written again after each commit() and removeContact(). A
 * missing file is an empty contact list.
 *
 * Contacts file (UTF-8):
 *   - one contact per block of lines; blocks are separated by blank lines;
 *     lines starting with '#' are comments;
 *   - each line is one value:   FIELD[;ATTR]...:VALUE
 *     FIELD  UID NAME ADDR TEL EMAIL URL NOTE ORG TITLE NICKNAME FORMATTED_NAME
 *            FORMATTED_ADDR BIRTHDAY REVISION CLASS (or the JSR-75 field number)
 *     ATTR   ASST AUTO FAX HOME MOBILE OTHER PAGER PREFERRED SMS WORK (or a number)
 *     VALUE  text, with '\' escaping: \n new line, \\ backslash, \; semicolon.
 *            NAME and ADDR hold their parts separated by ';' (an empty part is unset):
 *              NAME  family;given;other;prefix;suffix
 *              ADDR  pobox;extra;street;locality;region;postalcode;country
 *            BIRTHDAY and REVISION: milliseconds since 1970-01-01 00:00 UTC;
 *            CLASS: 200 confidential, 201 private, 202 public.
 *   - UID is given by the phone on a contact's first commit: decimal digits, never given
 *     before (the clock's milliseconds, or one more than the highest UID seen); a contact
 *     in the file without UID gets one when the list is opened (the file is then written
 *     back with it).
 *   Example:
 *     UID:1
 *     NAME:Doe;John;;;
 *     TEL;MOBILE;PREFERRED:+15550100
 *     EMAIL;HOME:john@example.com
 *
 *     NAME:Roe;Jane;;;
 *     TEL;WORK:5550101
 *     ADDR;HOME:;;1 Main St;Springfield;IL;62701;USA
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

class TextFileContactList implements ContactList {

    static final String FILE_PROPERTY = "cellbackup.contacts";

    /** Field id, data type, maximum number of values (0 = no limit), string array size. */
    private static final int[][] FIELDS = {
        { Contact.ADDR, PIMItem.STRING_ARRAY, 0, 7 },
        { Contact.BIRTHDAY, PIMItem.DATE, 1, 0 },
        { Contact.CLASS, PIMItem.INT, 1, 0 },
        { Contact.EMAIL, PIMItem.STRING, 0, 0 },
        { Contact.FORMATTED_ADDR, PIMItem.STRING, 0, 0 },
        { Contact.FORMATTED_NAME, PIMItem.STRING, 1, 0 },
        { Contact.NAME, PIMItem.STRING_ARRAY, 1, 5 },
        { Contact.NICKNAME, PIMItem.STRING, 0, 0 },
        { Contact.NOTE, PIMItem.STRING, 0, 0 },
        { Contact.ORG, PIMItem.STRING, 0, 0 },
        { Contact.REVISION, PIMItem.DATE, 1, 0 },
        { Contact.TEL, PIMItem.STRING, 0, 0 },
        { Contact.TITLE, PIMItem.STRING, 0, 0 },
        { Contact.UID, PIMItem.STRING, 1, 0 },
        { Contact.URL, PIMItem.STRING, 0, 0 },
    };

    private static final String[] FIELD_NAMES = {
        "ADDR", "BIRTHDAY", "CLASS", "EMAIL", "FORMATTED_ADDR", "FORMATTED_NAME", "NAME", "NICKNAME",
        "NOTE", "ORG", "REVISION", "TEL", "TITLE", "UID", "URL",
    };

    private static final int[] ATTRS = {
        Contact.ATTR_ASST, Contact.ATTR_AUTO, Contact.ATTR_FAX, Contact.ATTR_HOME, Contact.ATTR_MOBILE,
        Contact.ATTR_OTHER, Contact.ATTR_PAGER, Contact.ATTR_PREFERRED, Contact.ATTR_SMS, Contact.ATTR_WORK,
    };

    private static final String[] ATTR_NAMES = {
        "ASST", "AUTO", "FAX", "HOME", "MOBILE", "OTHER", "PAGER", "PREFERRED", "SMS", "WORK",
    };

    private static final Object LOCK = new Object();

    /** Highest UID number given or seen so far. */
    private static long lastUid = 0;

    /** Last key given to a stored contact. */
    private static long lastKey = 0;

    private final int mode;

    private final File file;

    /** The committed contacts (TextFileContact bound to this list). */
    private final Vector stored = new Vector();

    private boolean closed = false;

    /**
     * Unlike a device's contact database, this list reads every contact once, here, from the text
     * file. A line it cannot parse (no ':' after the field name, an unknown field or attribute, or
     * a date or CLASS that is not a number) makes the open itself fail with a PIMException of
     * reason LIST_NOT_ACCESSIBLE.
     */
    TextFileContactList(int mode) throws PIMException {
        this.mode = mode;
        String name = System.getProperty(FILE_PROPERTY);
        if (name == null || name.length() == 0) {
            name = System.getProperty("user.home") + File.separator + ".cellbackup" + File.separator + "contacts.txt";
        }
        file = new File(name);
        synchronized (LOCK) {
            if (file.exists()) {
                read();
            }
        }
    }

    public void close() throws PIMException {
        checkOpen();
        closed = true;
    }

    public Enumeration items() throws PIMException {
        return items(null);
    }

    /**
     * JSR-75 throws NullPointerException when matchingItem is null. This stub instead treats null
     * as "no filter" and returns every stored contact, which is how items() gets its result.
     */
    public Enumeration items(PIMItem matchingItem) throws PIMException {
        checkOpen();
        if (mode == PIM.WRITE_ONLY) {
            throw new SecurityException("list opened write-only");
        }
        Vector result = new Vector();
        synchronized (LOCK) {
            for (int i = 0; i < stored.size(); i++) {
                TextFileContact c = (TextFileContact) stored.elementAt(i);
                if (matchingItem == null || matches(c, matchingItem)) {
                    result.addElement(c.copy(this));
                }
            }
        }
        return result.elements();
    }

    /**
     * The supported fields are the fixed 15 in FIELDS, whereas on a device the set depends on the
     * implementation. Any other field gives false here and IllegalArgumentException from
     * getFieldDataType and stringArraySize.
     */
    public boolean isSupportedField(int field) {
        return indexOf(field) >= 0;
    }

    public int getFieldDataType(int field) {
        return dataType(field);
    }

    public int stringArraySize(int stringArrayField) {
        return arraySize(stringArrayField);
    }

    public Contact createContact() {
        return new TextFileContact(this);
    }

    public void removeContact(Contact contact) throws PIMException {
        if (contact == null) {
            throw new NullPointerException("null contact");
        }
        checkOpen();
        checkWritable();
        synchronized (LOCK) {
            int i = find(contact instanceof TextFileContact ? ((TextFileContact) contact).key : 0);
            if (i < 0) {
                throw new PIMException("contact is not in the list", PIMException.GENERAL_ERROR);
            }
            stored.removeElementAt(i);
            ((TextFileContact) contact).key = 0;
            save();
        }
    }

    /** Stores the contact: a new one gets a key and a UID, a stored one is replaced. */
    void commitContact(TextFileContact contact) throws PIMException {
        checkOpen();
        checkWritable();
        synchronized (LOCK) {
            if (contact.key == 0) {
                contact.key = ++lastKey;
                if (contact.countValues(Contact.UID) == 0) {
                    contact.load(Contact.UID, PIMItem.ATTR_NONE, newUid());
                } else {
                    noteUid(contact.getString(Contact.UID, 0));
                }
                stored.addElement(contact.copy(this));
            } else {
                int i = find(contact.key);
                if (i < 0) {
                    throw new PIMException("contact was removed from the list", PIMException.UPDATE_ERROR);
                }
                stored.setElementAt(contact.copy(this), i);
            }
            save();
        }
    }

    static int dataType(int field) {
        int i = indexOf(field);
        if (i < 0) {
            throw new IllegalArgumentException("field not supported: " + field);
        }
        return FIELDS[i][1];
    }

    static int maxValues(int field) {
        int i = indexOf(field);
        return i < 0 ? 0 : FIELDS[i][2];
    }

    static int arraySize(int field) {
        if (dataType(field) != PIMItem.STRING_ARRAY) {
            throw new IllegalArgumentException("not a string array field: " + field);
        }
        return FIELDS[indexOf(field)][3];
    }

    static void checkSupported(int field) {
        if (indexOf(field) < 0) {
            throw new IllegalArgumentException("field not supported: " + field);
        }
    }

    private static int indexOf(int field) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i][0] == field) {
                return i;
            }
        }
        return -1;
    }

    private void checkOpen() throws PIMException {
        if (closed) {
            throw new PIMException("list is closed", PIMException.LIST_CLOSED);
        }
    }

    private void checkWritable() {
        if (mode == PIM.READ_ONLY) {
            throw new SecurityException("list opened read-only");
        }
    }

    private int find(long key) {
        if (key != 0) {
            for (int i = 0; i < stored.size(); i++) {
                if (((TextFileContact) stored.elementAt(i)).key == key) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A UID never given before, also across runs: the clock's milliseconds, or one more than the
     * highest UID seen when that is higher.
     */
    private static String newUid() {
        lastUid = Math.max(lastUid + 1, System.currentTimeMillis());
        return String.valueOf(lastUid);
    }

    private static void noteUid(String uid) {
        try {
            long n = Long.parseLong(uid);
            if (n > lastUid) {
                lastUid = n;
            }
        } catch (NumberFormatException e) {
            // a UID that is not a plain number takes no part in numbering
        }
    }

    /**
     * Every value set in the template must be found in the contact: text fields match when the
     * contact's value contains the template's (ignoring case), string arrays part by part, other
     * types when equal.
     */
    private static boolean matches(TextFileContact c, PIMItem template) {
        int[] fields = template.getFields();
        for (int i = 0; i < fields.length; i++) {
            int field = fields[i];
            if (!isSupportedFieldStatic(field)) {
                return false;
            }
            for (int j = 0; j < template.countValues(field); j++) {
                if (!matchesOne(c, field, dataType(field), template, j)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isSupportedFieldStatic(int field) {
        return indexOf(field) >= 0;
    }

    private static boolean matchesOne(TextFileContact c, int field, int type, PIMItem template, int index) {
        Vector values = c.valuesOf(field);
        if (values == null) {
            return false;
        }
        for (int k = 0; k < values.size(); k++) {
            Object data = ((TextFileContact.Value) values.elementAt(k)).data;
            if (type == PIMItem.STRING) {
                if (contains((String) data, template.getString(field, index))) {
                    return true;
                }
            } else if (type == PIMItem.STRING_ARRAY) {
                String[] want = template.getStringArray(field, index);
                String[] have = (String[]) data;
                boolean all = true;
                for (int p = 0; p < want.length && all; p++) {
                    if (want[p] != null && (p >= have.length || !contains(have[p], want[p]))) {
                        all = false;
                    }
                }
                if (all) {
                    return true;
                }
            } else if (type == PIMItem.DATE) {
                if (((Long) data).longValue() == template.getDate(field, index)) {
                    return true;
                }
            } else if (type == PIMItem.INT) {
                if (((Integer) data).intValue() == template.getInt(field, index)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(String have, String want) {
        return have != null && have.toLowerCase().indexOf(want.toLowerCase()) >= 0;
    }

    // ---- the contacts file ----

    private void read() throws PIMException {
        boolean uidsGiven = false;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            TextFileContact current = null;
            int lineNo = 0;
            String line;
            while ((line = in.readLine()) != null) {
                lineNo++;
                if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
                    line = line.substring(1);
                }
                if (line.trim().length() == 0) {
                    current = null;
                    continue;
                }
                if (line.startsWith("#")) {
                    continue;
                }
                if (current == null) {
                    current = new TextFileContact(this);
                    current.key = ++lastKey;
                    stored.addElement(current);
                }
                parseLine(current, line, lineNo);
            }
        } catch (IOException e) {
            throw new PIMException("cannot read " + file + ": " + e.getMessage(), PIMException.LIST_NOT_ACCESSIBLE);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
        for (int i = 0; i < stored.size(); i++) {
            TextFileContact c = (TextFileContact) stored.elementAt(i);
            if (c.countValues(Contact.UID) > 0) {
                noteUid(c.getString(Contact.UID, 0));
            }
        }
        for (int i = 0; i < stored.size(); i++) {
            TextFileContact c = (TextFileContact) stored.elementAt(i);
            if (c.countValues(Contact.UID) == 0) {
                c.load(Contact.UID, PIMItem.ATTR_NONE, newUid());
                uidsGiven = true;
            }
        }
        if (uidsGiven && mode != PIM.READ_ONLY) {
            save();
        }
    }

    private void parseLine(TextFileContact contact, String line, int lineNo) throws PIMException {
        int colon = line.indexOf(':');
        if (colon <= 0) {
            throw new PIMException(file + ":" + lineNo + ": no ':' after the field name", PIMException.LIST_NOT_ACCESSIBLE);
        }
        Vector head = split(line.substring(0, colon), true);
        String value = line.substring(colon + 1);
        int field = fieldId(((String) head.elementAt(0)).trim());
        if (field < 0) {
            throw new PIMException(file + ":" + lineNo + ": unknown field " + head.elementAt(0), PIMException.LIST_NOT_ACCESSIBLE);
        }
        int attributes = 0;
        for (int i = 1; i < head.size(); i++) {
            int a = attributeBit(((String) head.elementAt(i)).trim());
            if (a < 0) {
                throw new PIMException(file + ":" + lineNo + ": unknown attribute " + head.elementAt(i), PIMException.LIST_NOT_ACCESSIBLE);
            }
            attributes |= a;
        }
        Object data;
        try {
            switch (dataType(field)) {
            case PIMItem.STRING_ARRAY:
                Vector parts = split(value, true);
                String[] array = new String[arraySize(field)];
                for (int i = 0; i < parts.size() && i < array.length; i++) {
                    String part = (String) parts.elementAt(i);
                    array[i] = part.length() == 0 ? null : part;
                }
                data = array;
                break;
            case PIMItem.DATE:
                data = new Long(Long.parseLong(value.trim()));
                break;
            case PIMItem.INT:
                data = new Integer(Integer.parseInt(value.trim()));
                break;
            default:
                data = unescape(value);
                break;
            }
        } catch (NumberFormatException e) {
            throw new PIMException(file + ":" + lineNo + ": not a number: " + value, PIMException.LIST_NOT_ACCESSIBLE);
        }
        contact.load(field, attributes, data);
    }

    private void save() throws PIMException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
            for (int i = 0; i < stored.size(); i++) {
                if (i > 0) {
                    out.write("\n");
                }
                write(out, (TextFileContact) stored.elementAt(i));
            }
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                file.delete();
                if (!tmp.renameTo(file)) {
                    throw new IOException("cannot rename " + tmp + " to " + file);
                }
            }
        } catch (IOException e) {
            throw new PIMException("cannot write " + file + ": " + e.getMessage(), PIMException.UPDATE_ERROR);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    private static void write(Writer out, TextFileContact c) throws IOException {
        int[] order = c.getFields();
        // UID first, the rest in the contact's own order
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < order.length; i++) {
                int field = order[i];
                if ((field == Contact.UID) != (pass == 0)) {
                    continue;
                }
                Vector values = c.valuesOf(field);
                for (int j = 0; j < values.size(); j++) {
                    TextFileContact.Value v = (TextFileContact.Value) values.elementAt(j);
                    StringBuffer line = new StringBuffer(fieldName(field));
                    for (int a = 0; a < ATTRS.length; a++) {
                        if ((v.attributes & ATTRS[a]) != 0) {
                            line.append(';').append(ATTR_NAMES[a]);
                        }
                    }
                    int rest = v.attributes & ~allAttributes();
                    if (rest != 0) {
                        line.append(';').append(rest);
                    }
                    line.append(':');
                    if (v.data instanceof String[]) {
                        String[] parts = (String[]) v.data;
                        for (int p = 0; p < parts.length; p++) {
                            if (p > 0) {
                                line.append(';');
                            }
                            if (parts[p] != null) {
                                line.append(escape(parts[p]));
                            }
                        }
                    } else if (v.data instanceof String) {
                        line.append(escape((String) v.data));
                    } else {
                        line.append(v.data);
                    }
                    out.write(line.append('\n').toString());
                }
            }
        }
    }

    private static int allAttributes() {
        int all = 0;
        for (int a = 0; a < ATTRS.length; a++) {
            all |= ATTRS[a];
        }
        return all;
    }

    private static String fieldName(int field) {
        int i = indexOf(field);
        return i < 0 ? String.valueOf(field) : FIELD_NAMES[i];
    }

    private static int fieldId(String name) {
        for (int i = 0; i < FIELD_NAMES.length; i++) {
            if (FIELD_NAMES[i].equalsIgnoreCase(name)) {
                return FIELDS[i][0];
            }
        }
        try {
            int f = Integer.parseInt(name);
            return indexOf(f) >= 0 ? f : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int attributeBit(String name) {
        for (int i = 0; i < ATTR_NAMES.length; i++) {
            if (ATTR_NAMES[i].equalsIgnoreCase(name)) {
                return ATTRS[i];
            }
        }
        try {
            int a = Integer.parseInt(name);
            return a < 0 ? -1 : a;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String escape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' || ch == ';') {
                b.append('\\').append(ch);
            } else if (ch == '\n') {
                b.append("\\n");
            } else if (ch == '\r') {
                b.append("\\r");
            } else {
                b.append(ch);
            }
        }
        return b.toString();
    }

    private static String unescape(String s) {
        return (String) split(s, false).elementAt(0);
    }

    /**
     * Splits at the ';' not escaped by '\' (when atSemicolons) and resolves the escapes; without
     * atSemicolons the whole text is one part.
     */
    private static Vector split(String s, boolean atSemicolons) {
        Vector parts = new Vector();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                b.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else if (ch == ';' && atSemicolons) {
                parts.addElement(b.toString());
                b.setLength(0);
            } else {
                b.append(ch);
            }
        }
        parts.addElement(b.toString());
        return parts;
    }
}
