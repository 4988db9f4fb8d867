/*
 * Draws a solid-colour shape inside a Lottie layer, leaving size, rotation, position, scale and
 * anchor to AnimatableLayer. The fill colour comes from a colour keyframe animation, and an
 * optional colour filter comes from a value callback. Both notify this object when they change.
 * draw puts the current colour and filter on the inherited paint and then hands off to the
 * superclass.
 */
package lottie.content;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import D0.SolidColorModel;
import E0.BaseLayer;
import J0.LottieValueCallback;
import com.airbnb.lottie.LottieDrawable;
import w0.LottieProperty;
import z0.BaseKeyframeAnimation;
import z0.ColorKeyframeAnimation;
import z0.ValueCallbackKeyframeAnimation;

public class SolidColorLayer extends AnimatableLayer {
    /**
     * Null until a COLOR_FILTER callback is set. Each later callback replaces it, and a null
     * callback clears it.
     */
    private BaseKeyframeAnimation colorFilterAnimation;
    private final BaseKeyframeAnimation colorAnimation;
    private final boolean hidden;

    private final E0.BaseLayer layer;

    private final String name;

    public SolidColorLayer(LottieDrawable lottieDrawable, BaseLayer baseLayer, SolidColorModel solidColorModel) {
        super(lottieDrawable, baseLayer, solidColorModel.getWidth().createAnimation(), solidColorModel.getHeight().createAnimation(), solidColorModel.getRotation(), solidColorModel.getX(), solidColorModel.getY(), solidColorModel.getScale(), solidColorModel.getAnchor());
        this.layer = baseLayer;
        this.name = solidColorModel.getName();
        this.hidden = solidColorModel.isHidden();
        BaseKeyframeAnimation createAnimation = solidColorModel.getColor().createAnimation();
        this.colorAnimation = createAnimation;
        createAnimation.addUpdateListener(this);
        baseLayer.addAnimation(this.colorAnimation);
    }

    @Override
    public <T> void addValueCallback(T property, LottieValueCallback<T> lottieValueCallback) {
        // The superclass sees every property first; the two colour properties are then handled
        // here as well.
        super.addValueCallback(property, lottieValueCallback);
        if (property == LottieProperty.COLOR) {
            this.colorAnimation.setValueCallback((LottieValueCallback<Integer>) lottieValueCallback);
        } else if (property == LottieProperty.COLOR_FILTER) {
            // The old filter animation is unregistered before it is replaced, so at most one stays
            // registered with the layer.
            BaseKeyframeAnimation baseKeyframeAnimation = this.colorFilterAnimation;
            if (baseKeyframeAnimation != null) {
                this.layer.removeAnimation(baseKeyframeAnimation);
            }
            // Passing null removes the filter animation and does not register a new one.
            if (lottieValueCallback == null) {
                this.colorFilterAnimation = null;
                return;
            }
            ValueCallbackKeyframeAnimation valueCallbackKeyframeAnimation = new ValueCallbackKeyframeAnimation(lottieValueCallback);
            this.colorFilterAnimation = valueCallbackKeyframeAnimation;
            valueCallbackKeyframeAnimation.addUpdateListener(this);
            this.layer.addAnimation(this.colorFilterAnimation);
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, int i) {
        // A hidden shape draws nothing, and the paint is left untouched.
        if (this.hidden) {
            return;
        }
        // This cast requires the colour model to create a ColorKeyframeAnimation; any other type
        // throws a ClassCastException here.
        this.paint.setColor(((ColorKeyframeAnimation) this.colorAnimation).getColor());
        BaseKeyframeAnimation baseKeyframeAnimation = this.colorFilterAnimation;
        if (baseKeyframeAnimation != null) {
            this.paint.setColorFilter((ColorFilter) baseKeyframeAnimation.getValue());
        }
        super.draw(canvas, matrix, i);
    }
}
