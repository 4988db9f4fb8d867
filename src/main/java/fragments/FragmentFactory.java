package fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sysato.comic.apps.fragments.detail.EpisodeButtonListFragment;
import com.sysato.comic.apps.fragments.detail.EpisodePosterListFragment;
import com.sysato.comic.apps.fragments.detail.EpisodeTitleListFragment;
import com.sysato.comic.comment.NewCommentListFragment;
import com.sysato.comic.detail.detailinfo.DetailInfoFragment;

import com.sysato.comic.apps.player.PlayerActivity;

/**
 * Makes the full-screen player's tabs for the work it plays: its episodes in the form its layout
 * type asks for (numbered buttons, posters or titles), its details and its comments.
 */
public class FragmentFactory {
    public static Fragment createEpisodeStripFragment(PlayerActivity host, FragmentManager fm, int requestCode, int order) {
        return EpisodeButtonListFragment.newInstance(host.getCartoonId(), order);
    }

    public static Fragment createEpisodeGridFragment(PlayerActivity host, FragmentManager fm, int requestCode, int order) {
        return EpisodePosterListFragment.newInstance(host.getCartoonId(), order);
    }

    public static Fragment createEpisodeListFragment(PlayerActivity host, FragmentManager fm, int requestCode, int order) {
        return EpisodeTitleListFragment.newInstance(host.getCartoonId(), order);
    }

    public static Fragment createCommentFragment(PlayerActivity host, FragmentManager fm, int requestCode) {
        NewCommentListFragment fragment = new NewCommentListFragment();
        Bundle args = new Bundle();
        args.putInt("detail_id", host.getCartoonId());
        // Type 2: the comments of a video work, as the player shows them.
        args.putInt("cartoon_type", 2);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment createDetailFragment(PlayerActivity host, FragmentManager fm, int requestCode) {
        DetailInfoFragment fragment = new DetailInfoFragment();
        Bundle args = new Bundle();
        args.putInt("cartoon_id", host.getCartoonId());
        fragment.setArguments(args);
        return fragment;
    }
}
