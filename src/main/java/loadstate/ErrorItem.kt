package loadstate

/** The row a list shows where one of its pages failed to load; a tap on it loads the page again. */
class ErrorItem
