package mine.recommend

/**
 * The two-membership row of a signed-in audio VIP; PersonAccountBinder reads the session itself.
 */
class PersonAccountItem
