/*
 * Feeds a ViewPager one EmoticonPanel per entry of emoticonSets, all sharing selectListener.
 * getItem reads both public fields only when it builds a page, so later changes reach only panels
 * built afterwards.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bravovio.emojikeyboard.data.bean.EmoticonSetEntity;

import java.util.ArrayList;
import java.util.List;

import panel.EmoticonPanel;

/**
 * The emoji panel's pages: one {@link EmoticonPanel} per emoji set, titled by the set's name (the panel's tabs).
 */
public class EmoticonPagerAdapter extends FragmentStatePagerAdapter {
    public EmoticonPanel.EmoticonSelectListener selectListener;
    public List<EmoticonSetEntity> emoticonSets = new ArrayList<>();

    public EmoticonPagerAdapter(FragmentManager fragmentManager) {
        // Only the page on screen is resumed; the others are held at the started state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return EmoticonPanel.newInstance(emoticonSets.get(position), selectListener);
    }

    @Override
    public int getCount() {
        return emoticonSets.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return emoticonSets.get(position).name;
    }
}
