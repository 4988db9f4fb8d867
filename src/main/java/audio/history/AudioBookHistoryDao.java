/*
 * Data-access contract for stored audiobook history rows. AudioBookHistoryRepository forwards its
 * calls here, and it picks getPage or getSince by the page size it is given.
 */
package audio.history;

import java.util.List;

public interface AudioBookHistoryDao {
    void deleteAll();

    int countAfter(long timeStamp);

    List<AudioBookHistory> getPage(long timeStamp, int pageSize);

    void saveAll(List<AudioBookHistory> list);

    List<AudioBookHistory> getSince(long timeStamp);

    void save(AudioBookHistory audioBookHistory);

    AudioBookHistory getLatest();

    List<AudioBookHistory> getAll();

    AudioBookHistory getById(int id);

    void replaceAll(List<AudioBookHistory> list);
}
