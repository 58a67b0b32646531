/*
 * Custom view that draws a horizontal row of steps. The width is split into one equal cell per
 * step, a grey line joins the first and last cell centres, and each step gets a coloured dot in
 * its cell with its day written below. setStepNum replaces the data and redraws.
 */
package com.example.xdemo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.example.xdemo.beans.StepBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到步骤条：一行圆点，已签到绿色、今天橙色、未到灰色，日期写在圆点下方
 */
public class StepsView extends View {
    private final List<StepBean> steps = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        // Sizes are multiplied by density so they scale with the screen; 10dp text is 20px at
        // density 2.
        paint.setTextSize(10 * density);
    }

    public void setStepNum(List<StepBean> stepBeans) {
        // The steps are copied, so later changes to the caller's list only show after another call
        // to setStepNum.
        steps.clear();
        steps.addAll(stepBeans);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height defaults to 48dp unless the parent imposes a size; the width comes from the
        // layout.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (steps.isEmpty()) return;
        // Example: a width of 700px, 7 steps and density 2 give cells of 100px and dot centres at
        // 50, 150 … 650. The radius is min(33.3, 16) = 16 and the day text baseline sits at 32 +
        // 16 + 28 = 76.
        float cellWidth = (float) getWidth() / steps.size();
        // A radius of at most a third of a cell keeps a gap of at least a third of a cell between
        // neighbouring dots.
        float radius = Math.min(cellWidth / 3, 8 * density);
        float cy = 16 * density;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(cellWidth / 2, cy, getWidth() - cellWidth / 2, cy, paint);
        for (int i = 0; i < steps.size(); i++) {
            StepBean step = steps.get(i);
            float cx = cellWidth * i + cellWidth / 2;
            // State 1 is green, state 0 is orange, and any other value is grey.
            paint.setColor(step.getState() == 1 ? Color.rgb(46, 160, 67)
                    : step.getState() == 0 ? Color.rgb(245, 124, 0) : Color.GRAY);
            canvas.drawCircle(cx, cy, radius, paint);
            if (step.getDay() != null && !step.getDay().isEmpty()) {
                // The paint is shared, so the day text colour overrides the dot colour until the
                // next step sets it again.
                paint.setColor(Color.DKGRAY);
                canvas.drawText(step.getDay(), cx, cy + radius + 14 * density, paint);
            }
        }
    }
}
