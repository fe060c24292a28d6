package dalvilia.eventbaseclasses.data;

/**
 * Notification object, holding a file name, its text and whether it was already read.
 */

public class Notification {
    private final String fileName;
    /**
     * The only mutable field; file name and text are fixed at construction.
     */
    private boolean alreadyRead;
    private final String text;

    public Notification(String fileName, boolean alreadyRead, String text) {
        this.fileName = fileName;
        this.alreadyRead = alreadyRead;
        this.text = text;
    }

    public void setAlreadyRead(boolean alreadyRead) {
        this.alreadyRead = alreadyRead;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isAlreadyRead() {
        return alreadyRead;
    }

    public String getText() {
        return text;
    }
}
