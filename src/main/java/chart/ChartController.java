/*
 * Ties one chart model to the pieces that work on it: the renderer and attribute parser are built
 * with the same model instance, and the measurer is handed that model on each call. Layout
 * attributes go into the model, measure sizes from it, and draw paints it. Touch events, the
 * listener and the data source all go to the renderer.
 */
package chart;

import chartcore.AttributeParser;
import chartcore.ChartRenderer;
import chartcore.Measurer;

import chartdata.DataSource;

import chartmodel.ChartModel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

public class ChartController {
    private ChartModel model;
    private ChartRenderer renderer;
    private Measurer measurer;
    private AttributeParser attributeParser;

    public ChartController() {
        ChartModel chartModel = new ChartModel();
        this.model = chartModel;
        this.renderer = new ChartRenderer(chartModel);
        this.measurer = new Measurer();
        this.attributeParser = new AttributeParser(this.model);
    }

    public void draw(Canvas canvas) {
        this.renderer.draw(canvas);
    }

    /**
     * Makes a new model only when the field is null; the renderer and parser keep whatever
     * instance they were built with.
     */
    public ChartModel getModel() {
        if (this.model == null) {
            this.model = new ChartModel();
        }
        return this.model;
    }

    public void initAttributes(Context context, AttributeSet attributeSet) {
        this.attributeParser.initAttributes(context, attributeSet);
    }

    /**
     * Returns the measurer's result for the current model and the two measure specs as an untyped
     * Pair.
     */
    public Pair measure(int widthSpec, int heightSpec) {
        return this.measurer.measure(this.model, widthSpec, heightSpec);
    }

    public void setListener(ChartRenderer.Listener listener) {
        this.renderer.setListener(listener);
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        this.renderer.onTouchEvent(motionEvent);
    }

    public void setDataSource(DataSource dataSource) {
        this.renderer.setDataSource(dataSource);
    }
}
