/*
 * Holds one shape group's trim start, end and offset animations, together with its merge mode and
 * hidden flag. The constructor registers the three animations with the layer and subscribes to
 * them. Every change is passed on to the listeners added through addListener; for instance, a
 * PathContent that uses this group as a trim rebuilds its path. setContents does nothing for this
 * type.
 */
package lottie.content;

import D0.ShapeGroupModel;
import z0.BaseKeyframeAnimation;

import java.util.ArrayList;
import java.util.List;

public class ShapeGroupContent implements Content, BaseKeyframeAnimation.AnimationListener {
    /**
     * Despite its name, this holds change listeners, not child contents. They are notified in the
     * order they were added, and a listener added twice is notified twice.
     */
    private final List<BaseKeyframeAnimation.AnimationListener> contents = new ArrayList();
    private final String name;
    private final boolean hidden;
    private final ShapeGroupModel.MergeMode mergeMode;
    private final BaseKeyframeAnimation offsetAnimation;
    private final BaseKeyframeAnimation trimEndAnimation;
    private final BaseKeyframeAnimation trimStartAnimation;

    public ShapeGroupContent(E0.BaseLayer baseLayer, ShapeGroupModel shapeGroupModel) {
        this.name = shapeGroupModel.getName();
        this.hidden = shapeGroupModel.isHidden();
        this.mergeMode = shapeGroupModel.getMergeMode();
        BaseKeyframeAnimation<Float, Float> start = shapeGroupModel.getStart().createAnimation();
        this.trimStartAnimation = start;
        BaseKeyframeAnimation<Float, Float> end = shapeGroupModel.getEnd().createAnimation();
        this.trimEndAnimation = end;
        BaseKeyframeAnimation<Float, Float> offset = shapeGroupModel.getOffset().createAnimation();
        this.offsetAnimation = offset;
        baseLayer.addAnimation(start);
        baseLayer.addAnimation(end);
        baseLayer.addAnimation(offset);
        // This object listens to all three animations, so a change in start, end or offset alike
        // triggers the relay in onValueChanged.
        start.addUpdateListener(this);
        end.addUpdateListener(this);
        offset.addUpdateListener(this);
    }

    @Override // z0.BaseKeyframeAnimation.AnimationListener
    public void onValueChanged() {
        for (int i = 0; i < this.contents.size(); i++) {
            this.contents.get(i).onValueChanged();
        }
    }

    @Override
    public void setContents(List<Content> contents, List<Content> otherContents) {
    }

    /**
     * Package-private; PathContent.setContents calls it when this group is merged simultaneously.
     */
    void addListener(BaseKeyframeAnimation.AnimationListener animationListener) {
        this.contents.add(animationListener);
    }

    public BaseKeyframeAnimation getTrimEndAnimation() {
        return this.trimEndAnimation;
    }

    public BaseKeyframeAnimation getOffsetAnimation() {
        return this.offsetAnimation;
    }

    public BaseKeyframeAnimation getTrimStartAnimation() {
        return this.trimStartAnimation;
    }

    ShapeGroupModel.MergeMode getMergeMode() {
        return this.mergeMode;
    }

    public boolean isHidden() {
        return this.hidden;
    }
}
