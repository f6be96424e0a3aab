/*
 * Tracks one file by its absolute path. Only the path comes from the constructor. The id and
 * status both start at zero and are assigned later through their setters, so a fresh object has id
 * 0 and the pending status.
 */
package cicero.minhasfinancas.entity;

/**
 * A local file queued for upload (table files_sync); status 0 means still pending.
 */
public class FileSync {

    private long id;
    private String fileAbsolutepath;
    private int status;

    public FileSync(String fileAbsolutepath) {
        this.fileAbsolutepath = fileAbsolutepath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileAbsolutepath() {
        return fileAbsolutepath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
