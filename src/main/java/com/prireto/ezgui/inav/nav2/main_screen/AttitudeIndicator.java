package com.prireto.ezgui.inav.nav2.main_screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain artificial horizon: sky and ground split by a line that tilts with roll and moves with
 * pitch.
 */
public class AttitudeIndicator extends View {
    private final Paint sky = new Paint();
    private final Paint ground = new Paint();
    private final Paint marker = new Paint();
    private float pitch = 0;
    private float roll = 0;

    public AttitudeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        sky.setColor(Color.rgb(66, 165, 245));
        ground.setColor(Color.rgb(141, 110, 99));
        marker.setColor(Color.YELLOW);
        marker.setStrokeWidth(4);
    }

    /**
     * @param pitch degrees, nose up positive
     * @param roll  degrees, left wing down positive (the flight controller's roll negated)
     */
    public void setAttitude(float pitch, float roll) {
        this.pitch = pitch;
        this.roll = roll;
        invalidate();
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.save();
        canvas.rotate(roll, w / 2f, h / 2f);
        float horizon = h / 2f + pitch / 90f * h / 2f;
        canvas.drawRect(-w, -h, 2 * w, horizon, sky);
        canvas.drawRect(-w, horizon, 2 * w, 2 * h, ground);
        canvas.restore();
        canvas.drawLine(w / 4f, h / 2f, 3 * w / 4f, h / 2f, marker);
    }
}
