/*
 * Persistence contract for play records: check whether a (manhuaId, page) pair exists, and insert
 * one.
 */
package app.playrecord;

public interface PlayRecordDao {

    boolean exists(int manhuaId, int page);

    void insert(VideoPlayRecordEntity record);
}
