package mine.recommend

/**
 * The profile header row of the "Me" list; PersonHeadDelegate reads the signed-in user itself.
 */
class PersonHeadItem
