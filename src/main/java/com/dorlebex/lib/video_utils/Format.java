/*
 * Wraps an integer identifier, parsed from text or given directly, and compares instances by that
 * number alone.
 */
package com.dorlebex.lib.video_utils;

public class Format {

    protected int mId;

    public Format(String formatString) {
        // Only the part before the first slash is parsed: "22/x" gives 22. A non-numeric head
        // throws NumberFormatException.
        String[] formatRowArr = formatString.split("/");
        mId = Integer.parseInt(formatRowArr[0]);
    }

    public Format(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof Format)) {
            return false;
        }

        Format format = (Format) o;

        // Equality rests on the id alone, matching hashCode, which returns the id.
        return (format.mId == this.mId);

    }

    @Override
    public int hashCode() {
        return mId;
    }
}
