package page

/**
 * A dock tab that hands a tap on its tab and a link's new arguments on to its current page.
 */
interface ScrollToTopDelegate : ArgumentsReceiver
