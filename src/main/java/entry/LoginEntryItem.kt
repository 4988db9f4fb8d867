package entry

/** The row of the follow list that asks a signed-out reader to sign in. */
class LoginEntryItem
