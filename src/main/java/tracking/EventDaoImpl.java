package tracking;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/** The DAO that TCClickDatabase_Impl makes for its events table. */
public final class EventDaoImpl implements EventDao {
    private final RoomDatabase database;

    public EventDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    /** The type converters the DAO needs: none. */
    public static List<Class<?>> emptyEvents() {
        return Collections.emptyList();
    }
}
