package tracking;

/**
 * The activities table of the click SDK's database (TCClickDatabase): its SDK, which would read
 * and write the rows, is absent, so no query is declared.
 */
public interface ActivityDao {
}
