package app.refresh;

import K0.c_2;
import K0.d_2;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import java.util.ArrayList;

@d_2
@MemoryCache
public class RefreshResponse extends RequestResult {
    /**
     * items stays null unless something assigns it, so check it before iterating.
     */
    @c_2(name = "data")
    public ArrayList<RefreshItem> items;

    @c_2(name = "next_refresh_time")
    public long nextRefreshTime;

    @d_2
    public static class RefreshItem {
        @c_2(name = "id")
        public int id;

        @c_2(name = "name")
        public String name;
    }
}
