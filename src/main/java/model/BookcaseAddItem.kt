package model

/**
 * The "add a book" tile that closes the local bookcase grid.
 */
class BookcaseAddItem
