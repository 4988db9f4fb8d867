/*
 * Holds a file array and an int position, both set in the constructor; getFiles returns the stored
 * array itself, not a copy.
 */
package files;

import java.io.File;

public class FileBatch {
    private File[] files;
    private int position;

    public FileBatch(File[] files, int position) {
        this.files = files;
        this.position = position;
    }

    public File[] getFiles() {
        return this.files;
    }

    public int getPosition() {
        return this.position;
    }
}
