package Centurion.lib.tar;

/** The header of one TAR (POSIX ustar) entry: name, directory (the prefix field) and size. */
public final class EntryHeader {
    String name;
    /**
     * Empty means no prefix, so a header without setDirectory gives getName the bare name.
     */
    String directory = "";
    long size;

    public EntryHeader(String name) {
        this.name = name;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** The path as tar reads it: directory/name, or the name alone when there is no directory. */
    public String getName() {
        return directory.length() == 0 ? name : directory + "/" + name;
    }

    public long getSize() {
        return size;
    }
}
