package com.syrolia.rsf.core;

/**
 * Version number made of major, minor and patch parts.
 * 
 */
public final class Version implements Comparable<Version> {

    public int major;
    public int minor;
    public int patch;

    public Version() {
        set(0, 0, 0);
    }

    public Version(int major, int minor, int patch) {
        set(major, minor, patch);
    }

    /**
     * Accepts exactly three dot-separated parts such as "1.2.3"; null or any other part count
     * leaves 0.0.0. A non-numeric part throws NumberFormatException.
     */
    public Version(String ver) {
        set(0, 0, 0);
        if (ver != null) {
            String[] tokens = ver.split("\\.");
            if (tokens.length == 3) {
                set(Integer.parseInt(tokens[0]),
                        Integer.parseInt(tokens[1]),
                        Integer.parseInt(tokens[2]));
            }
        }
    }

    private void set(int major1, int minor1, int patch1) {
        
        major = major1;
        minor = minor1;
        patch = patch1;
       
        
    }

    /**
     * Compares two versions.
     * 
     * @param v1
     *            Other version to compare with.
     * @return -1, 0 or 1 if this version is lower than, equal to or higher
     *         than the other.
     */
    public final int compareTo(Version v1) {
        // Orders by major, then minor, then patch, so 1.10.0 is higher than 1.9.5.
        if (major < v1.major)
            return -1;
        else if (major > v1.major)
            return 1;
        if (minor < v1.minor)
            return -1;
        else if (minor > v1.minor)
            return 1;
        if (patch < v1.patch)
            return -1;
        else if (patch > v1.patch)
            return 1;
        return 0;
    }

    /**
     * Returns a String representation of this object.
     * 
     * @return String.
     */
    public final String toString() {
        return major + "." + minor + "." + patch;
    }
}
