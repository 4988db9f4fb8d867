package tracking;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/** The DAO that TCClickDatabase_Impl makes for its activities table. */
public final class ActivityDaoImpl implements ActivityDao {
    private final RoomDatabase database;

    public ActivityDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    /** The type converters the DAO needs: none. */
    public static List<Class<?>> emptyActivities() {
        return Collections.emptyList();
    }
}
