/*
 * Shows one medal's image, name, text, description and earned state in a profile-card layout. The
 * medal travels as a parcelable under "medal_data": newInstance stores it, onCreate reads it back,
 * and onActivityCreated copies its fields into the views that onCreateView inflated. The binding
 * exists only between onCreateView and onDestroyView.
 */
package person.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.comic.util2.DateFormatter
import app.mine.binding.UserProfileCardBinding
import app.rank.BaseFragment
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedalItem
import com.sysato.comic.mine.R

class MedalDetailFragment: BaseFragment() {
    companion object {
        fun newInstance(medal: PersonCenterMedalItem): MedalDetailFragment {
            val args = Bundle()
            args.putParcelable("medal_data", medal)
            val fragment = MedalDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var _binding: UserProfileCardBinding? = null
    private var medal: PersonCenterMedalItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the fragment was built without newInstance; medal?.let then leaves every view
        // unfilled.
        medal = arguments?.getParcelable("medal_data")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        medal?.let { medal ->
            binding.imgPersonCenterHead.setImageURI(medal.image_url)
            binding.txtPersonCenterHeadName.setText(medal.name)
            binding.txtPersonCenterVip.setText(medal.text)
            binding.txtUserFollowing.setText(medal.description)
            // Only status 1 counts as earned; a null time is formatted as 0L rather than skipped.
            if (medal.status != null && medal.status == 1) {
                binding.txtUserFans.setText(
                    getString(R.string.mine_medal_earned, DateFormatter.formatTimestamp(medal.time ?: 0L)))
            } else {
                binding.txtUserFans.setText(getString(R.string.mine_medal_not_earned))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = UserProfileCardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this._binding = null
    }

    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val binding: UserProfileCardBinding get() = _binding!!
}
