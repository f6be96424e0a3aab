package cicero.minhasfinancas.entity.contracts;

/** Entity that sets or gets the Google Drive metadata of a specific file. */
public interface DriveAttachment<T extends Number> {

    /**
     * No setter for the Drive ID is declared here; implementers supply it on their own.
     */
    String getDriveId();

    /** @param fileName the file name on Google Drive */
    void setFileName(String fileName);

    /** @param mimeType the type of the file */
    void setMimeType(String mimeType);

    /** @return the id of the entity the file belongs to */
    T getEntityId();
}
