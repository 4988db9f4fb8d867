package entity

/**
 * One row of the use-time session counter: each new row starts a session, numbered by its id.
 */
class AccountRequest {
    var id: Int = 0
}
