package media.ake.base.player.danmu.filter;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import danmufilter.DanMuTextFilter;

/** Blocked danmu: a text the viewer blocks is kept in danmu_text_filter for the players to hide. */
@RunWith(RobolectricTestRunner.class)
public class DanMuFilterRepositoryTest {
    @Test
    public void aBlockedDanmuIsKeptWithItsText() throws Exception {
        DanMuFilterRepository.INSTANCE.addFilter(new DanMuTextFilter("51", "5101", 7L, 900L, "spoiler!", 0));
        // The danmu presenter reads the filters on a background thread, as here.
        ExecutorService io = Executors.newSingleThreadExecutor();
        List<DanMuTextFilter> filters = new ArrayList<>();
        for (int i = 0; i < 100 && filters.isEmpty(); i++) {
            Thread.sleep(20);
            filters = io.submit(DanMuFilterRepository.INSTANCE::getFilters).get();
        }
        io.shutdown();

        assertEquals(1, filters.size());
        assertEquals("spoiler!", filters.get(0).getText());
        assertEquals("5101", filters.get(0).getEpisodeId());
        assertEquals(900L, filters.get(0).getDanmuId());
    }
}
