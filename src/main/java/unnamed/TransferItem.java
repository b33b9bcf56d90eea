package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Describes one file type for backup: the directories to search, the extensions or names to match,
 * the files found by the last search, a singular and plural label and the counts of the last sync.
 * The first group of methods works on generic fields; the second group gives those same fields
 * task-specific names, so both sets read and write the same state. The vector getters hand out the
 * stored vector itself, so callers can change it.
 */
public class TransferItem {
    /**
     * Directory paths to search; exposed through getNames, getDefaultDirs and getDirectories.
     */
    private Vector  names; 
    /**
     * Whether the type is chosen for backup; isSelected and isModified both read it.
     */
    private boolean enabled;
    /**
     * Extensions or match names; getExtensions and getMatchNames return this same vector.
     */
    private Vector  extras;
    /**
     * Files found by the last search; getPendingFiles returns it.
     */
    private Vector  entries;
    private String  name;
    private String  description;
    /**
     * These three hold the added, deleted and updated counts respectively through the alias
     * methods below.
     */
    private int     startIndex;
    private int     endIndex;
    private int     stepIndex;
    /**
     * Fixed at construction; returned as id, key and request status alike.
     */
    private int     type;

    /**
     * A new item starts disabled with empty vectors and empty name and description.
     */
    public TransferItem(int itemType) {
        this.names     = new Vector();
        this.enabled   = false;
        this.extras    = new Vector();
        this.entries   = new Vector();
        this.name      = "";
        this.description = "";
        this.startIndex  = -1;
        this.endIndex    = -1;
        this.stepIndex   = -1;
        this.type        = itemType;
    }

    public final void addName(String namespace) {
        this.names.addElement(namespace);
    }

    public final void addEntry(FileEntry entry) {
        this.entries.addElement(entry);
    }

    /**
     * Replaces the vector instead of emptying it, sized to the old count; a Vector obtained
     * earlier from getEntries keeps its old files.
     */
    public final void clearEntries() {
        int count = this.entries.size();
        this.entries = new Vector(count);
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final Enumeration getNames() {
        return this.names.elements();
    }

    public final Vector getExtras() {
        return this.extras;
    }

    public final Vector getEntries() {
        return this.entries;
    }

    public final String getName() {
        return this.name;
    }

    public final void setNameAndDescription(String name,
                                            String description) {
        this.name = name;
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getStartIndex() {
        return startIndex;
    }

    public final int getEndIndex() {
        return endIndex;
    }

    public final int getStepIndex() {
        return stepIndex;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * Like clearEntries, swaps in a new vector, so an Enumeration taken earlier keeps walking the
     * old names.
     */
    public final void clearNames() {
        this.names = new Vector();
    }

    public final void setEnabled(boolean state) {
        this.enabled = state;
    }

    /**
     * A null argument is ignored and the current vector kept.
     */
    public final void setExtras(Vector extras) {
        if (extras == null) {
            return;
        }
        this.extras = extras;
    }

    public final void setStartIndex(int start) {
        this.startIndex = start;
    }

    public final void setEndIndex(int end) {
        this.endIndex = end;
    }

    public final void setStepIndex(int step) {
        this.stepIndex = step;
    }

    /**
     * Example: name "Photo" and type 3 give "[Name: Photo, Type: 3]".
     */
    public final String toString() {
        return "[Name: " +this.name+ ", Type: " +this.type+ "]";
    }

    // Accessors for AppData, the processor, the file system, FileSyncTask and the screens.

    public final int getId() {
        return getType();
    }

    public final int getKey() {
        return getType();
    }

    /** The data type sent in the sync request's count header: the file type's id. */
    public final int getRequestStatus() {
        return getType();
    }

    /** The file type's label, shown while its files are uploaded. */
    public final String getRecordId() {
        return getName();
    }

    public final boolean isSelected() {
        return isEnabled();
    }

    public final void setSelected(boolean selected) {
        setEnabled(selected);
    }

    /** Only the file types chosen for backup are searched and synced. */
    public final boolean isModified() {
        return isEnabled();
    }

    public final void addDefaultDir(String dir) {
        addName(dir);
    }

    public final Enumeration getDefaultDirs() {
        return getNames();
    }

    public final Enumeration getDirectories() {
        return getNames();
    }

    public final void clearDefaultDirs() {
        clearNames();
    }

    public final Vector getExtensions() {
        return getExtras();
    }

    public final Vector getMatchNames() {
        return getExtras();
    }

    public final void setExtensions(Vector extensions) {
        setExtras(extensions);
    }

    public final void addFile(FileEntry file) {
        addEntry(file);
    }

    /** Drops the files found by the previous search. */
    public final void prepare() {
        clearEntries();
    }

    public final Vector getPendingFiles() {
        return getEntries();
    }

    /** The singular and plural label. */
    public final void setLabels(String singular, String plural) {
        // Singular goes to name and plural to description, so getLabel and getName return the
        // singular.
        setNameAndDescription(singular, plural);
    }

    public final String getLabel() {
        return getName();
    }

    // Added, deleted and updated counts of the last sync; -1 until one is set.

    public final int getAddedCount() {
        return getStartIndex();
    }

    public final void setAddedCount(int count) {
        setStartIndex(count);
    }

    public final int getDeletedCount() {
        return getEndIndex();
    }

    public final void setDeletedCount(int count) {
        setEndIndex(count);
    }

    public final int getUpdatedCount() {
        return getStepIndex();
    }

    public final void setUpdatedCount(int count) {
        setStepIndex(count);
    }

    /**
     * These return the same values as getAddedCount, getDeletedCount and getUpdatedCount.
     */
    public final int getNumAdded() {
        return getAddedCount();
    }

    public final int getNumDeleted() {
        return getDeletedCount();
    }

    public final int getNumUpdated() {
        return getUpdatedCount();
    }
}
