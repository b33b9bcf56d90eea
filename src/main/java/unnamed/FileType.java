package unnamed;

/**
 * A file type chosen for backup (ringtones, wallpaper, photos, ...), as AppData, the processor
 * and the file system hold it. Every file type is built as a FileType.
 */
public class FileType extends TransferItem {

    public FileType(int id) {
        super(id);
    }
}
