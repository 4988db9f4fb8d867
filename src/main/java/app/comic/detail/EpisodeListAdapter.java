/*
 * Binds episode rows in a MultiType list: the adapter inflates a row layout, wires five click
 * listeners into each view holder, and draws the like state, colour scheme, description and badge
 * from an EpisodeItem. A full bind runs the like state and colour scheme steps and then fills in
 * the rest. Partial updates arrive as string payloads and redo only the like state or only the
 * colours. Listeners are read from the adapter's fields when a holder is built, so set them before
 * the list creates its rows; a holder built earlier keeps whatever listener was set then, possibly
 * null.
 */
package app.comic.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.comic.util2.NumberFormatter;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.models.ComicDetailEpisodesResult;

import java.util.List;

import com.drakeet.multitype.ItemViewBinder;

public class EpisodeListAdapter extends ItemViewBinder {
    // 第一个按钮
    private View.OnClickListener firstClickListener;
    // 第二个按钮
    private View.OnClickListener secondClickListener;
    // 第三个按钮
    private View.OnClickListener thirdClickListener;
    // 第四个按钮
    private View.OnClickListener fourthClickListener;
    // 第五个按钮
    private View.OnClickListener fifthClickListener;

    public EpisodeListAdapter() {
    }

    /**
     * Like the other setters, this only reaches holders created after the call, because each
     * holder copies the listener in its constructor.
     */
    public void setFifthClickListener(View.OnClickListener fifthClickListener) {
        this.fifthClickListener = fifthClickListener;
    }

    public void setFourthClickListener(View.OnClickListener fourthClickListener) {
        this.fourthClickListener = fourthClickListener;
    }

    public void setFirstClickListener(View.OnClickListener firstClickListener) {
        this.firstClickListener = firstClickListener;
    }

    public void setSecondClickListener(View.OnClickListener secondClickListener) {
        this.secondClickListener = secondClickListener;
    }

    public void setThirdClickListener(View.OnClickListener thirdClickListener) {
        this.thirdClickListener = thirdClickListener;
    }

    /**
     * Items routed here must be EpisodeItem and holders must come from onCreateViewHolder;
     * otherwise the casts throw ClassCastException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((EpisodeViewHolder) holder, (EpisodeItem) item);
    }

    /**
     * Entry point for partial refreshes; it applies the same casts and passes the payload list on
     * to the payload overload of bindItem.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item, List payloads) {
        bindItem((EpisodeViewHolder) holder, (EpisodeItem) item, payloads);
    }

    public void bindItem(EpisodeViewHolder holder, EpisodeItem item) {
        holder.bind(item);
    }

    /**
     * Only the first payload is inspected, so a list such as ["like_payload",
     * "payload_change_text_color"] updates just the like state. A payload that matches neither
     * string leaves the row unchanged.
     */
    public void bindItem(EpisodeViewHolder holder, EpisodeItem item, List payloads) {
        if (payloads.isEmpty()) {
            // With no payload the base binder's payload overload runs, which in MultiType falls
            // back to onBindViewHolder(holder, item) and so to a full bind.
            super.onBindViewHolder(holder, item, payloads);
        } else if (payloads.get(0).equals("like_payload")){
            holder.bindLikeState(item);
        } else if (payloads.get(0).equals("payload_change_text_color")) {
            holder.applyColorScheme(item);
        }
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The passed inflater is ignored and one is taken from the parent's context; attachToRoot
        // is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.H, parent, false);
        return new EpisodeViewHolder(v);
    }

    /**
     * Finds the row's views once per holder and applies item state to them; it is an inner class
     * so it can read the adapter's listener fields.
     */
    class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout likeLayout;
        public RelativeLayout commentLayout;
        private final ImageView likeIcon;
        public RelativeLayout downloadLayout;
        private final ImageView downloadIcon;
        private final TextView downloadLabel;
        public ImageView statusIcon;
        public TextView titleView;
        public TextView subtitleView;
        public TextView descriptionView;
        public TextView newBadge;
        public TextView lockLabel;

        private final ImageView shapeIcon;
        private final TextView countLabel;
        private final ImageView arrowIcon;
        private final TextView countText;

        public EpisodeViewHolder(View v) {
            super(v);

            likeLayout = v.findViewById(R.id.K0);
            commentLayout = v.findViewById(R.id.L0);
            likeIcon = v.findViewById(R.id.r0);

            downloadLayout = v.findViewById(R.id.M0);
            downloadIcon = v.findViewById(R.id.s0);
            downloadLabel = v.findViewById(R.id.z1);

            statusIcon = v.findViewById(R.id.q0);

            titleView = v.findViewById(R.id.w1);
            subtitleView = v.findViewById(R.id.y1);
            descriptionView = v.findViewById(R.id.A1);
            newBadge = v.findViewById(R.id.C1);
            lockLabel = v.findViewById(R.id.x1);

            shapeIcon = v.findViewById(R.id.o0);
            countLabel = v.findViewById(R.id.q1);

            arrowIcon = v.findViewById(R.id.n0);
            countText = v.findViewById(R.id.p1);

            // Listeners are copied here, once per holder. The views with ids J0 and I0 are not
            // kept in fields and only receive the fourth and fifth listeners.
            likeLayout.setOnClickListener(firstClickListener);
            commentLayout.setOnClickListener(secondClickListener);
            downloadLayout.setOnClickListener(thirdClickListener);
            v.findViewById(R.id.J0).setOnClickListener(fourthClickListener);
            v.findViewById(R.id.I0).setOnClickListener(fifthClickListener);
        }

        /**
         * Maps colorIndex to a set of icons, text colours and a row background. Indexes 0 to 3
         * share the same icons and text colours and differ only in background; index 4 switches to
         * the alternate drawables with white text. For example, colorIndex 2 keeps the shared look
         * over background colour t, while colorIndex 4 paints every label white over colour z.
         */
        public void applyColorScheme(EpisodeItem info) {
            switch (info.colorIndex) {
                case 0:
                    statusIcon.setImageResource(R.drawable.q0);
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.e));
                    likeIcon.setImageResource(R.drawable.w0);
                    subtitleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.e));
                    downloadIcon.setImageResource(R.drawable.y0);
                    downloadLabel.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.e));
                    shapeIcon.setImageResource(R.drawable.u0);
                    countLabel.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.c));
                    arrowIcon.setImageResource(R.drawable.s0);
                    countText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.c));
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.m));
                    break;
                case 1:
                    statusIcon.setImageResource(R.drawable.q0);
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.e));
                    likeIcon.setImageResource(R.drawable.w0);
                    subtitleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.e));
                    downloadIcon.setImageResource(R.drawable.y0);
                    downloadLabel.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.e));
                    shapeIcon.setImageResource(R.drawable.u0);
                    countLabel.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.c));
                    arrowIcon.setImageResource(R.drawable.s0);
                    countText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.c));
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.s));
                    break;
                case 2:
                    statusIcon.setImageResource(R.drawable.q0);
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.e));
                    likeIcon.setImageResource(R.drawable.w0);
                    subtitleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.e));
                    downloadIcon.setImageResource(R.drawable.y0);
                    downloadLabel.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.e));
                    shapeIcon.setImageResource(R.drawable.u0);
                    countLabel.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.c));
                    arrowIcon.setImageResource(R.drawable.s0);
                    countText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.c));
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.t));
                    break;
                case 3:
                    statusIcon.setImageResource(R.drawable.q0);
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.e));
                    likeIcon.setImageResource(R.drawable.w0);
                    subtitleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.e));
                    downloadIcon.setImageResource(R.drawable.y0);
                    downloadLabel.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.e));
                    shapeIcon.setImageResource(R.drawable.u0);
                    countLabel.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.c));
                    arrowIcon.setImageResource(R.drawable.s0);
                    countText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.c));
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.y));
                    break;
                case 4:
                    statusIcon.setImageResource(R.drawable.p0);
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), android.R.color.white));
                    likeIcon.setImageResource(R.drawable.v0);
                    subtitleView.setTextColor(ContextCompat.getColor(itemView.getContext(), android.R.color.white));
                    downloadIcon.setImageResource(R.drawable.x0);
                    downloadLabel.setTextColor(ContextCompat.getColor(itemView.getContext(), android.R.color.white));
                    shapeIcon.setImageResource(R.drawable.t0);
                    countLabel.setTextColor(ContextCompat.getColor(itemView.getContext(), android.R.color.white));
                    arrowIcon.setImageResource(R.drawable.r0);
                    countText.setTextColor(ContextCompat.getColor(itemView.getContext(), android.R.color.white));
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.z));
                    break;
                default:
                    // Any index outside 0 to 4, such as -1 or 5, throws here, so colorIndex must
                    // be set within that range before the row is bound.
                    throw new RuntimeException("error color index: " + info.colorIndex);
            }
        }

        /**
         * bindLikeState writes the status icon, lock label and title first; the null branch below
         * then overrides those same views when the episode is missing.
         */
        public void bind(EpisodeItem item) {
            bindLikeState(item);
            applyColorScheme(item);

            ComicDetailEpisodesResult.Episode episode = item.episode;

            // bindLikeState skips a null episode, so these views are reset here; otherwise a
            // recycled row would keep the previous episode's like state and count.
            if (episode == null) {
                statusIcon.setSelected(false);
                lockLabel.setVisibility(View.GONE);
                titleView.setText("");
            }

            // 简介
            if (episode != null && !TextUtils.isEmpty(episode.word)) {
                descriptionView.setText(episode.word);
            } else {
                // Used when the episode is null or its word is null or empty, since
                // TextUtils.isEmpty treats both the same.
                descriptionView.setText(itemView.getContext().getString(R.string.U));
            }

            // Set on every bind in both directions, so a recycled row never keeps a badge from
            // another item.
            newBadge.setVisibility(item.showBadge ? View.VISIBLE : View.GONE);
        }

        /**
         * Also serves the like payload, so it touches only the status icon, lock label and title.
         * A liked episode selects the icon and hides the lock label; an unliked one deselects it
         * and shows the label. A null episode changes nothing.
         */
        public void bindLikeState(EpisodeItem item) {
            ComicDetailEpisodesResult.Episode episode = item.episode;

            if (episode != null) {
                if (episode.likeStatus) {
                    statusIcon.setSelected(true);
                    lockLabel.setVisibility(View.GONE);
                } else {
                    statusIcon.setSelected(false);
                    lockLabel.setVisibility(View.VISIBLE);
                }
                // The title text is the like count formatted by NumberFormatter with the row's
                // context.
                titleView.setText(NumberFormatter.formatCount(itemView.getContext(), episode.likeCount));
            }
        }
    }
}
