/*
 * Plain data holder with public integer fields and one string, no behaviour.
 */
package app.data;

public class ProbeRecord {
    public int x0;
    public int x1;
    public int k;
    public int mode;
    public String text;
    public int value;
}
