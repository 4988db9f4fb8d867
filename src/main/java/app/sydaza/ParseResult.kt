package app.sydaza

/**
 * Outcome of turning an imported file into chapter pages.
 */
sealed class ParseResult {
    class ParseSuccess internal constructor(internal val data: SydaZaData) : ParseResult()
    class ParseFailure(val exception: ParserException) : ParseResult()
}
