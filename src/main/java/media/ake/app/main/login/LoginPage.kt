package media.ake.app.main.login

/**
 * The pages of the login screen.
 */
enum class LoginPage {
    RegisterPage,
    ThirdPartyPage,
    AccountPage
}
