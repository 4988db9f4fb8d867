/*
 * Holder whose row view is itself a FrameAnimationView, kept typed in container.
 */
package app.comic.viewholder;

import view.FrameAnimationView;

public class ContainerViewHolder extends BaseViewHolder {

    public FrameAnimationView container;

    public ContainerViewHolder(FrameAnimationView itemView) {
        super(itemView);
        this.container = itemView;
    }
}
