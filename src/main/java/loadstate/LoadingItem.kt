package loadstate

/** The row a list shows while one of its pages loads. */
class LoadingItem
