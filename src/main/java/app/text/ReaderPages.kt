package app.text

/** The page after a chapter's last text page: its end and the "guess you like" books. */
class EndPage

/** A page of recommendations among the reader's pages. */
class RecommendPage
