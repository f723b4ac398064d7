package com.syrolia.rpm.ftp;

/**
 * Total and free space of one drive, in bytes.
 */
public final class DiskSpace {

    /**
     * Stays '\0' when built with the no-argument constructor and never set.
     */
    private char letter;
    /**
     * Both sizes stay 0 until set, so an unfilled object reads the same as a drive with no space.
     */
    private long totalSpace;
    private long freeSpace;

    public DiskSpace() {
    }

    public DiskSpace(char letter) {
        this.letter = letter;
    }

    public final void setLetter(char letter) {
        this.letter = letter;
    }

    public final char getLetter() {
        return letter;
    }

    public final void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public final long getTotalSpace() {
        return totalSpace;
    }

    public final void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public final long getFreeSpace() {
        return freeSpace;
    }
}
