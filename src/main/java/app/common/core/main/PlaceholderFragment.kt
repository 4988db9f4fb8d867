package app.common.core.main

import androidx.fragment.app.Fragment

/**
 * An empty page, for a home tab of a kind this app doesn't show.
 */
class PlaceholderFragment : Fragment()
