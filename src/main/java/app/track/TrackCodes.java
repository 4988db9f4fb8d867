/*
 * Static helpers that build comma-separated tracking codes from tab or position indexes.
 */
package app.track;

public abstract class TrackCodes {

    /**
     * The codes are "5,(index1+1),(index2+1)". For example, (1,2) gives "5,2,3". index1 runs from
     * 0 to 2, and index2 from 0 to 3 for the first two rows. For index1 2, only index2 0, 1 and 3
     * are listed. Any other pair returns the empty string.
     */
    public static String getPageCode(int index1, int index2) {
        String pageCode = "";
        if (index1 == 0) {
            switch (index2) {
                case 0:
                    pageCode = "5,1,1";
                    break;
                case 1:
                    pageCode = "5,1,2";
                    break;
                case 2:
                    pageCode = "5,1,3";
                    break;
                case 3:
                    pageCode = "5,1,4";
                    break;
            }
        } else if (index1 == 1) {
            switch (index2) {
                case 0:
                    pageCode = "5,2,1";
                    break;
                case 1:
                    pageCode = "5,2,2";
                    break;
                case 2:
                    pageCode = "5,2,3";
                    break;
                case 3:
                    pageCode = "5,2,4";
                    break;
            }
        } else if (index1 == 2) {
            switch (index2) {
                case 0:
                    pageCode = "5,3,1";
                    break;
                case 1:
                    pageCode = "5,3,2";
                    break;
                case 3:
                    pageCode = "5,3,4";
                    break;
            }
        }

        return pageCode;
    }

    /**
     * Prefixes the index without checking its range. For example, 2 gives "3,2".
     */
    public static String getSectionCode(int index1) {
        return "3," + index1;
    }

    /**
     * Same form as getSectionCode with prefix 4. For example, 0 gives "4,0".
     */
    public static String getSourceCode(int index1) {
        return "4," + index1;
    }
}
