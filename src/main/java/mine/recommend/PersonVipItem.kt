package mine.recommend

/**
 * The membership row shown to everyone who is not a signed-in audio VIP (PersonVipBinder).
 */
class PersonVipItem
