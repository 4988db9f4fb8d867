/*
 * Shows one emoji set as a four-column grid built in code, with no layout file for the page.
 * newInstance puts the set in the arguments, so the set survives re-creation, but it keeps the
 * listener only in a field. When that field is empty at onCreateView, the panel uses its parent
 * fragment as the listener if it implements the interface, then its activity, and otherwise a
 * listener that inserts at the cursor. A tap looks up editor_et in the activity at that moment and
 * passes it and the emoji to the listener.
 */
package panel;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.emojikeyboard.R;
import com.bravovio.emojikeyboard.data.bean.EmojiModel;
import com.bravovio.emojikeyboard.data.bean.EmoticonSetEntity;
import com.bravovio.emojikeyboard.data.image.DefaultImageLoader;

/**
 * One page of the comment input's emoji panel: the emojis of one set in a grid; a tapped one goes into the
 * activity's input ({@code editor_et}) through the select listener.
 */
public class EmoticonPanel extends Fragment {
    private static final String EMOTICON_SET = "emoticon_set";

    /** Hears a tapped emoji; by default puts its text at the input's cursor. */
    public interface EmoticonSelectListener {
        default void onEmoticonSelected(EditText editor, EmojiModel emoji) {
            Editable text = editor.getText();
            // The selection ends may come in either order, and each is -1 when there is no
            // selection, so ordering and clamping gives a valid range. A selection from 5 back to
            // 2 replaces characters 2 to 5, and a cursor at 3 gives 3 to 3, a plain insertion.
            int start = Math.max(0, Math.min(editor.getSelectionStart(), editor.getSelectionEnd()));
            int end = Math.max(0, Math.max(editor.getSelectionStart(), editor.getSelectionEnd()));
            text.replace(start, end, emoji.content);
        }
    }

    public EmoticonSelectListener selectListener;

    public static EmoticonPanel newInstance(EmoticonSetEntity set, EmoticonSelectListener listener) {
        EmoticonPanel panel = new EmoticonPanel();
        Bundle args = new Bundle();
        args.putParcelable(EMOTICON_SET, set);
        panel.setArguments(args);
        panel.selectListener = listener;
        return panel;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EmoticonSetEntity set = requireArguments().getParcelable(EMOTICON_SET);
        // The listener is not kept across re-creation, so a recreated panel finds its listener
        // here.
        if (selectListener == null) {
            if (getParentFragment() instanceof EmoticonSelectListener) {
                selectListener = (EmoticonSelectListener) getParentFragment();
            } else if (requireActivity() instanceof EmoticonSelectListener) {
                selectListener = (EmoticonSelectListener) requireActivity();
            } else {
                selectListener = new EmoticonSelectListener() {
                };
            }
        }
        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.emoji_image, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                EmojiModel emoji = set.emojiModels.get(position);
                ImageView image = holder.itemView.findViewById(R.id.iv_emoji);
                DefaultImageLoader.getInstance(image.getContext()).display(emoji.iconUri, image);
                image.setOnClickListener(v -> {
                    // If the activity has no editor_et, the tap does nothing.
                    EditText editor = requireActivity().findViewById(R.id.editor_et);
                    if (selectListener != null && editor != null) {
                        selectListener.onEmoticonSelected(editor, emoji);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // The count and the cells both read the same emojiModels list of the set.
                return set.emojiModels.size();
            }
        });
        return grid;
    }
}
