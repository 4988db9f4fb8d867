package feature

/**
 * A page that can switch off its optional feature; on unless the page says otherwise.
 */
interface FeatureToggle {
    val enable: Boolean
        get() = true
}
