/*
 * Produces the Android Path for one animated shape and rebuilds it only when needed. A change in
 * the shape's keyframe animation, or in any trim group that is merged simultaneously, marks the
 * cached path stale and asks the drawable to redraw. The next getPath copies the animated path,
 * sets even-odd fill and applies the trims. setContents collects those trim groups and the path
 * modifiers, such as rounded corners, and hands the modifiers to the shape animation.
 */
package lottie.content;

import android.graphics.Path;

import D0.PathModel;
import D0.ShapeGroupModel;
import E0.BaseLayer;
import com.airbnb.lottie.LottieDrawable;
import z0.BaseKeyframeAnimation;
import z0.PathKeyframeAnimation;

import java.util.ArrayList;
import java.util.List;

public class PathContent implements PersonHeadItem, BaseKeyframeAnimation.AnimationListener {
    private final boolean hidden;
    private final LottieDrawable lottieDrawable;
    /**
     * False until the first successful getPath; invalidatePath clears it again on every animation
     * change.
     */
    private boolean pathValid;
    private final PathKeyframeAnimation shapeAnimation;
    private final String name;
    private final Path path = new Path();
    private final TrimPaths trimPaths = new TrimPaths();

    public PathContent(LottieDrawable lottieDrawable, BaseLayer baseLayer, PathModel pathModel) {
        this.name = pathModel.getName();
        this.hidden = pathModel.isHidden();
        this.lottieDrawable = lottieDrawable;
        PathKeyframeAnimation createAnimation = pathModel.getShape().createAnimation();
        this.shapeAnimation = createAnimation;
        baseLayer.addAnimation(createAnimation);
        createAnimation.addUpdateListener(this);
    }

    private void invalidatePath() {
        this.pathValid = false;
        this.lottieDrawable.invalidateSelf();
    }

    @Override // z0.BaseKeyframeAnimation.AnimationListener
    public void onValueChanged() {
        invalidatePath();
    }

    @Override
    public void setContents(List<Content> contents, List<Content> otherContents) {
        List<PersonLocalLayout> modifiers = null;
        for (int i = 0; i < contents.size(); i++) {
            Content content = contents.get(i);
            // Only groups merged simultaneously act as trims; groups in any other merge mode are
            // ignored here.
            if ((content instanceof ShapeGroupContent) && ((ShapeGroupContent) content).getMergeMode() == ShapeGroupModel.MergeMode.SIMULTANEOUSLY) {
                ShapeGroupContent shapeGroupContent = (ShapeGroupContent) content;
                this.trimPaths.addTrimPath(shapeGroupContent);
                shapeGroupContent.addListener(this);
            } else if (content instanceof PersonLocalLayout) {
                if (modifiers == null) {
                    modifiers = new ArrayList<>();
                }
                modifiers.add((PersonLocalLayout) content);
            }
        }
        // Passes null when no modifier was found.
        this.shapeAnimation.setContents(modifiers);
    }

    @Override
    public Path getPath() {
        if (this.pathValid) {
            return this.path;
        }
        this.path.reset();
        // A hidden shape yields an empty path, which is cached as valid so it is not rebuilt on
        // each call.
        if (this.hidden) {
            this.pathValid = true;
            return this.path;
        }
        Path value = (Path) this.shapeAnimation.getValue();
        // pathValid stays false here, so the next call tries again once the animation has a value.
        if (value == null) {
            return this.path;
        }
        this.path.set(value);
        this.path.setFillType(Path.FillType.EVEN_ODD);
        this.trimPaths.applyTo(this.path);
        this.pathValid = true;
        return this.path;
    }
}
