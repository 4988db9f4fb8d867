/*
 * newInstance copies the episodes into the fragment's own list and keeps the width and the playing
 * episode number in fields, not in the arguments bundle. onCreateView then builds a single-choice
 * ListView of the titles from those fields. The host registers a listener with the setter; a tap
 * reports the episode at that row and removes the fragment from its parent manager. Rows map one
 * to one to the copied list, so a position indexes both the titles and the episodes.
 */
package episode;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sysato.comic.models.ComicDetailEpisodesResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen player's episode picker beside the video: the work's episodes by title, the one
 * playing checked; a tap tells the listener and closes the picker.
 */
public class EpisodePickerFragment extends Fragment {
    public static final String TAG = "episode_picker";
    private List<ComicDetailEpisodesResult.Episode> episodes = new ArrayList<>();
    private int width;
    private int currentNumber;
    private OnEpisodeSelectedListener listener;

    /**
     * The list arrives raw; each element is cast to Episode, so any other element type throws
     * ClassCastException, and a null list gives an empty picker.
     */
    public static EpisodePickerFragment newInstance(ArrayList episodes, int width, int currentNumber) {
        EpisodePickerFragment fragment = new EpisodePickerFragment();
        if (episodes != null) {
            for (Object item : episodes) {
                fragment.episodes.add((ComicDetailEpisodesResult.Episode) item);
            }
        }
        fragment.width = width;
        fragment.currentNumber = currentNumber;
        return fragment;
    }

    public void setOnEpisodeSelectedListener(OnEpisodeSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // Alpha 200 of 255 leaves the black slightly see-through over the video.
        list.setBackgroundColor(Color.argb(200, 0, 0, 0));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        List<String> titles = new ArrayList<>();
        for (ComicDetailEpisodesResult.Episode episode : episodes) {
            titles.add(episode.title);
        }
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, titles));
        // The playing episode is matched by its index field, not by list position; if no episode
        // matches, no row is checked.
        for (int i = 0; i < episodes.size(); i++) {
            if (episodes.get(i).index == currentNumber) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onEpisodeSelected(episodes.get(position));
            }
            // The picker closes after the listener runs; commitAllowingStateLoss lets the removal
            // go through even after the host's state was saved.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        });
        // A width of zero or less keeps the default size.
        if (width > 0) {
            list.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return list;
    }

    public interface OnEpisodeSelectedListener {
        void onEpisodeSelected(ComicDetailEpisodesResult.Episode episode);
    }
}
