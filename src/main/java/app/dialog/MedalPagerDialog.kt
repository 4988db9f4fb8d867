/*
 * The medals and the start page travel in the arguments, so a recreated dialog rebuilds the same
 * pages. Each page is a MedalDetailFragment created on demand by a FragmentStateAdapter.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.mine.binding.ImagePagerBinding
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedalItem
import person.center.MedalDetailFragment

/**
 * Full-screen pager over a user's medals, one MedalDetailFragment a page, opened at the tapped one;
 * the back arrow closes it.
 */
class MedalPagerDialog : DialogFragment() {
    companion object factory {
        /**
         * The list is stored as parcelables, so PersonCenterMedalItem has to be Parcelable.
         */
        fun newInstance(medals: ArrayList<PersonCenterMedalItem>, offset: Int): MedalPagerDialog {
            val args = Bundle()
            args.putParcelableArrayList("medals", medals)
            args.putInt("offset", offset)
            val dialog = MedalPagerDialog()
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, for the full-screen theme
        // without a title to apply.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ImagePagerBinding.inflate(inflater, container, false)
        // Missing arguments give an empty list and so a pager with no pages.
        val medals = arguments?.getParcelableArrayList<PersonCenterMedalItem>("medals") ?: arrayListOf()
        // Passing this ties the page fragments to the dialog's child fragment manager and
        // lifecycle.
        binding.vpImg.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = medals.size
            override fun createFragment(position: Int): Fragment = MedalDetailFragment.newInstance(medals[position])
        }
        // The pager jumps without animation. ViewPager2 clamps an offset beyond either end to the
        // nearest page.
        binding.vpImg.setCurrentItem(arguments?.getInt("offset", 0) ?: 0, false)
        // Allowing state loss avoids an exception if the back arrow is tapped after the state was
        // saved.
        binding.back.setOnClickListener { dismissAllowingStateLoss() }
        return binding.root
    }
}
