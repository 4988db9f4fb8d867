package recommend

import androidx.fragment.app.Fragment

/** A page of recommendations among the novel reader's pages (ReaderView's RecommendPage). */
class RecommendListFragment : Fragment()
