/*
 * Sealed hierarchy of parser errors, so a when over it can cover the format, I/O and empty-data
 * cases exhaustively.
 */
package app.sydaza

sealed class ParserException constructor(message: String) : Exception(message) {
    class FormatException(message: String) : ParserException(message)
    class IoParseException(message: String) : ParserException(message)
    class EmptyDataException(message: String) : ParserException(message)
}
