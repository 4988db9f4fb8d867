/*
 * Rounds the sharp corners of an animated shape by a radius that is itself animated. modifyPath
 * walks the input curves and looks at the point where each one meets the previous one. A sharp
 * corner becomes two curves: one cut point on each neighbouring segment, joined by a cubic whose
 * handles lean toward the old corner. Other points are copied across unchanged. resizePath first
 * counts the curves this needs and reuses one cached ShapeData of that size, so each call
 * overwrites the shape returned by the previous call.
 */
package lottie.content;

import android.graphics.PointF;

import B0.CubicCurveData;
import D0.RoundedCornersModel;
import D0.ShapeData;
import E0.BaseLayer;
import com.airbnb.lottie.LottieDrawable;
import z0.BaseKeyframeAnimation;

import java.util.ArrayList;
import java.util.List;

public class RoundedCornersContent implements PersonLocalLayout, BaseKeyframeAnimation.AnimationListener {
    /**
     * A single output buffer shared by every modifyPath call. Callers must finish with one result
     * before the next call overwrites it.
     */
    private ShapeData cachedPath;
    private final BaseKeyframeAnimation radiusAnimation;

    private final LottieDrawable lottieDrawable;
    private final String name;

    public RoundedCornersContent(LottieDrawable lottieDrawable, BaseLayer layer, RoundedCornersModel roundedCornersModel) {
        this.lottieDrawable = lottieDrawable;
        this.name = roundedCornersModel.getName();
        BaseKeyframeAnimation createAnimation = roundedCornersModel.getCornerRadius().createAnimation();
        this.radiusAnimation = createAnimation;
        layer.addAnimation(createAnimation);
        createAnimation.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        this.lottieDrawable.invalidateSelf();
    }

    @Override
    public void setContents(List<Content> contents, List<Content> otherContents) {
    }

    @Override
    public ShapeData modifyPath(ShapeData shapeData) {
        List<CubicCurveData> curves = shapeData.getCurves();
        // Shapes with two or fewer curves are returned unchanged, and so is everything when the
        // radius is zero.
        if (curves.size() <= 2) {
            return shapeData;
        }
        float floatValue = (Float) this.radiusAnimation.getValue();
        if (floatValue == 0.0f) {
            return shapeData;
        }
        ShapeData resizePath = resizePath(shapeData);
        // Starts from the input's initial point. A rounded corner at index 0 moves it below.
        resizePath.setInitialPoint(shapeData.getInitialPoint().x, shapeData.getInitialPoint().y);
        List<CubicCurveData> resizedCurves = resizePath.getCurves();
        boolean isClosed = shapeData.isClosed();
        int resizedIndex = 0;
        for (int index = 0; index < curves.size(); index++) {
            CubicCurveData currentCurve = curves.get(index);
            // floorMod wraps negative indices. With 5 curves, index 0 reads previousCurve 4 and
            // previousPreviousCurve 3.
            CubicCurveData previousCurve = curves.get(floorMod(index - 1, curves.size()));
            CubicCurveData previousPreviousCurve = curves.get(floorMod(index - 2, curves.size()));
            // The corner sits at previousCurve's controlPoint2. It counts as sharp when
            // previousCurve's controlPoint1 and currentCurve's vertex coincide with that point. At
            // index 0 of an open path the initial point stands in for it.
            PointF controlPoint2 = (index != 0 || isClosed) ? previousCurve.getControlPoint2() : shapeData.getInitialPoint();
            PointF controlPoint1 = (index != 0 || isClosed) ? previousCurve.getControlPoint1() : controlPoint2;
            PointF vertex = currentCurve.getVertex();
            PointF previousPoint = previousPreviousCurve.getControlPoint2();
            PointF nextPoint = currentCurve.getControlPoint2();
            // The first curve of an open path is never rounded, because it has a neighbour on one
            // side only.
            boolean singleOpenCurve = !shapeData.isClosed() && index == 0;
            if (controlPoint1.equals(controlPoint2) && vertex.equals(controlPoint2) && !singleOpenCurve) {
                // Sharp corner: replace it by two points on the neighbouring segments joined by a curve.
                double dxPrevious = controlPoint2.x - previousPoint.x;
                double dyPrevious = controlPoint2.y - previousPoint.y;
                double dxNext = nextPoint.x - controlPoint2.x;
                double dyNext = nextPoint.y - controlPoint2.y;
                // Each cut point lies radius/length of the way toward its neighbour, capped at
                // half the segment so corners on both ends cannot cross. For example, radius 10 on
                // a 40-long segment gives 0.25, while a 10-long segment gives 1.0, capped to 0.5.
                // With a positive radius a zero-length segment divides to infinity and is also
                // capped to 0.5.
                float previousScale = Math.min(floatValue / (float) Math.hypot(dxPrevious, dyPrevious), 0.5f);
                float nextScale = Math.min(floatValue / (float) Math.hypot(dxNext, dyNext), 0.5f);
                float cornerX = controlPoint2.x;
                float previousX = cornerX + ((previousPoint.x - cornerX) * previousScale);
                float cornerY = controlPoint2.y;
                float previousY = cornerY + ((previousPoint.y - cornerY) * previousScale);
                float nextX = cornerX + ((nextPoint.x - cornerX) * nextScale);
                float nextY = cornerY + ((nextPoint.y - cornerY) * nextScale);
                // Each handle lies 55.19% of the way from its cut point toward the original
                // corner.
                float previousControlX = previousX - ((previousX - cornerX) * 0.5519f);
                float previousControlY = previousY - ((previousY - cornerY) * 0.5519f);
                float nextControlX = nextX - ((nextX - cornerX) * 0.5519f);
                float nextControlY = nextY - ((nextY - cornerY) * 0.5519f);
                // The sharp corner takes two output slots. The curve before it ends at the cut
                // point on the previous segment. The current slot runs from there to the next cut
                // point using the two handles. The following slot starts at that next cut point.
                // resizedIndex + 1 stays in range only because resizePath counted two slots for
                // this corner.
                CubicCurveData previousResizedCurve = resizedCurves.get(floorMod(resizedIndex - 1, resizedCurves.size()));
                CubicCurveData currentResizedCurve = resizedCurves.get(resizedIndex);
                previousResizedCurve.setControlPoint1(previousX, previousY);
                previousResizedCurve.setControlPoint2(previousX, previousY);
                // When index 0 is rounded, which only happens on a closed path, the path must
                // start at the first cut point rather than at the removed corner.
                if (index == 0) {
                    resizePath.setInitialPoint(previousX, previousY);
                }
                currentResizedCurve.setVertex(previousControlX, previousControlY);
                CubicCurveData nextResizedCurve = resizedCurves.get(resizedIndex + 1);
                currentResizedCurve.setControlPoint1(nextControlX, nextControlY);
                currentResizedCurve.setControlPoint2(nextX, nextY);
                nextResizedCurve.setVertex(nextX, nextY);
                resizedIndex += 2;
            } else {
                // A point that is not sharp is copied as is and takes one output slot.
                CubicCurveData previousResizedCurve = resizedCurves.get(floorMod(resizedIndex - 1, resizedCurves.size()));
                CubicCurveData currentResizedCurve = resizedCurves.get(resizedIndex);
                previousResizedCurve.setControlPoint1(previousCurve.getControlPoint2().x, previousCurve.getControlPoint2().y);
                previousResizedCurve.setControlPoint2(previousCurve.getControlPoint2().x, previousCurve.getControlPoint2().y);
                currentResizedCurve.setVertex(currentCurve.getControlPoint2().x, currentCurve.getControlPoint2().y);
                resizedIndex++;
            }
        }
        return resizePath;
    }

    public BaseKeyframeAnimation getRadiusAnimation() {
        return this.radiusAnimation;
    }

    // Counts the curves needed after rounding; the cached shape is reused while that count stays the same.
    private ShapeData resizePath(ShapeData shapeData) {
        List<CubicCurveData> curves = shapeData.getCurves();
        boolean isClosed = shapeData.isClosed();
        int curveCount = 0;
        // Runs through the same sharp-corner test as modifyPath, so the two always agree on the
        // total. The walk goes backwards, but the order does not change the count.
        for (int size = curves.size() - 1; size >= 0; size--) {
            CubicCurveData cubicCurveData = curves.get(size);
            CubicCurveData previousCurve = curves.get(floorMod(size - 1, curves.size()));
            PointF controlPoint2 = (size != 0 || isClosed) ? previousCurve.getControlPoint2() : shapeData.getInitialPoint();
            PointF controlPoint1 = (size != 0 || isClosed) ? previousCurve.getControlPoint1() : controlPoint2;
            PointF vertex = cubicCurveData.getVertex();
            boolean singleOpenCurve = !shapeData.isClosed() && size == 0;
            if (controlPoint1.equals(controlPoint2) && vertex.equals(controlPoint2) && !singleOpenCurve) {
                curveCount += 2;
            } else {
                curveCount++;
            }
        }
        ShapeData cached = this.cachedPath;
        // A new buffer is built only when the needed curve count changes. Its (0,0) initial point
        // and empty curves are always overwritten by modifyPath.
        if (cached == null || cached.getCurves().size() != curveCount) {
            ArrayList arrayList = new ArrayList(curveCount);
            for (int i = 0; i < curveCount; i++) {
                arrayList.add(new CubicCurveData());
            }
            this.cachedPath = new ShapeData(new PointF(0.0f, 0.0f), false, arrayList);
        }
        this.cachedPath.setClosed(isClosed);
        return this.cachedPath;
    }

    /**
     * Rounds the quotient toward negative infinity rather than toward zero. For floorDiv(-1, 5),
     * Java gives 0, the signs differ and 5*0 != -1, so the result is -1. floorMod(-1, 5) then
     * gives -1 - 5*(-1) = 4, the same as Math.floorMod.
     */
    private static int floorDiv(int x, int y) {
        int quotient = x / y;
        return (x ^ y) < 0 && y * quotient != x ? quotient - 1 : quotient;
    }

    private static int floorMod(int x, int y) {
        return x - (y * floorDiv(x, y));
    }
}
