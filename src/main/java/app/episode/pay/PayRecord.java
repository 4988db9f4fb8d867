/*
 * Plain mutable pair of an index and a timestamp, with no behavior.
 */
package app.episode.pay;

public class PayRecord {
    public int index;
    public long timestamp;
}
