package mine.recommend

/**
 * The grid row of local entries: the unread message count and the ticket badge it starts with.
 */
class PersonLocalLayout(private val messageCount: Int, private val ticketText: String?) {
    fun getMessageCount(): Int = messageCount

    fun getTicketText(): String? = ticketText
}
