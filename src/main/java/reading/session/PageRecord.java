/*
 * Mutable holder for a timed page entry with id, count and name.
 */
package reading.session;

public class PageRecord {
    public long startTime;
    public long endTime;
    public int recordId;
    public int count;
    public String name;
}
