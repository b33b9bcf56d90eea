package unnamed;

/**
 * A file type chosen for backup (ringtones, wallpaper, photos, ...): the name AppData, the
 * processor and the file system use for a TransferItem. Every file type is built as a FileType,
 * so it can be handled under either name.
 */
public class FileType extends TransferItem {

    public FileType(int id) {
        super(id);
    }
}
