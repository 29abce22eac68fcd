// Stand-in for CircleProgressView (at.grabner.circleprogress, not served here): a rim with a bar
// over value / maxValue of the circle, and the value as a whole number in the middle with the
// unit ("%") above or below it. spin() turns a short bar round until stopSpinning().
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();

    private float value;
    private float maxValue = 100;
    private boolean spinning;
    private boolean textColorAuto = true;
    private UnitPosition unitPosition = UnitPosition.RIGHT_TOP;
    private ValueAnimator animator;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.LTGRAY);
        rimPaint.setStrokeWidth(40);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.rgb(0x5f, 0xb4, 0x4f));
        barPaint.setStrokeWidth(40);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(80);
        unitPaint.setTextAlign(Paint.Align.CENTER);
        unitPaint.setTextSize(40);
    }

    public void setValue(float value) {
        if (animator != null) animator.cancel();
        this.value = Math.min(value, maxValue);
        invalidate();
    }

    public void setValueAnimated(float endValue) {
        setValueAnimated(value, endValue, 900);
    }

    public void setValueAnimated(float startValue, float endValue, long animationDuration) {
        if (animator != null) animator.cancel();
        spinning = false;
        animator = ValueAnimator.ofFloat(startValue, Math.min(endValue, maxValue));
        animator.setDuration(animationDuration);
        animator.addUpdateListener(a -> {
            value = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public void setBarColor(int... barColors) {
        // Only the first colour is used here, while the library spreads several bar colours into a
        // gradient round the circle.
        barPaint.setColor(barColors[0]);
        invalidate();
    }

    public void setRimColor(int rimColor) {
        rimPaint.setColor(rimColor);
        invalidate();
    }

    public void setBarWidth(int barWidth) {
        barPaint.setStrokeWidth(barWidth);
        invalidate();
    }

    public void setRimWidth(int rimWidth) {
        rimPaint.setStrokeWidth(rimWidth);
        invalidate();
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
        textColorAuto = false;
        invalidate();
    }

    public void setTextColorAuto(boolean textColorAuto) {
        this.textColorAuto = textColorAuto;
        invalidate();
    }

    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public void setUnitColor(int unitColor) {
        unitPaint.setColor(unitColor);
        invalidate();
    }

    public void setUnitSize(int unitSize) {
        unitPaint.setTextSize(unitSize);
        invalidate();
    }

    public void setUnitPosition(UnitPosition unitPosition) {
        this.unitPosition = unitPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(rimPaint.getStrokeWidth(), barPaint.getStrokeWidth());
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
        circle.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(circle, 0, 360, false, rimPaint);
        if (spinning) {
            float start = SystemClock.uptimeMillis() % 1000 * 0.36f;
            canvas.drawArc(circle, start - 90, 60, false, barPaint);
            postInvalidateDelayed(16);
            return;
        }
        float sweep = maxValue > 0 ? 360f * value / maxValue : 0;
        canvas.drawArc(circle, -90, sweep, false, barPaint);
        if (textColorAuto) textPaint.setColor(barPaint.getColor());
        float cx = circle.centerX();
        float cy = circle.centerY();
        canvas.drawText(String.valueOf(Math.round(value)), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        // The unit is always centred above or below the value here, so LEFT, RIGHT and the left
        // and right variants do not put it beside the number as the library does.
        boolean below = unitPosition == UnitPosition.BOTTOM || unitPosition == UnitPosition.LEFT_BOTTOM || unitPosition == UnitPosition.RIGHT_BOTTOM;
        float unitY = below ? cy + textPaint.getTextSize() * 0.5f + unitPaint.getTextSize() : cy - textPaint.getTextSize() * 0.6f;
        canvas.drawText("%", cx, unitY, unitPaint);
    }
}
