/*
 * Draws a pendulum wall clock around the view's centre: a swinging pendulum, two hanging weights,
 * a dial, and hour, minute and second hands. A TimeAnimator started on attach calls onTimeUpdate
 * every frame. That call reads the current time into the shared hours, minutes and secondAngle
 * fields, may play a tick sound, and invalidates. onDraw then reads those fields and advances the
 * pendulum one step. onSizeChanged must run before useful drawing, since it sets the drawable
 * bounds and the scale that onDraw applies. A broadcast receiver, registered together with the
 * animator, refreshes the time on minute ticks, clock changes and time zone changes, and both are
 * released on detach.
 */
package sk.soltanor.wall.clock;

import android.animation.TimeAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

import java.util.TimeZone;

@RemoteViews.RemoteView
public class AnalogClock1 extends View implements TimeAnimator.TimeListener {
    float pendulumAngleDeg = 14.7f;
    /**
     * Velocity in radians per draw step; it starts at zero, so the swing begins at rest at its
     * starting angle.
     */
    float pendulumVelocity = 0;
    float pendulumAcceleration = 0;
    /**
     * Starting swing angle in radians, pi/14 or about 12.9 degrees, so the pendulum starts at its
     * full swing with zero velocity. pendulumAngleDeg is recomputed from it on each draw.
     */
    float pendulumAngle = 0.22439948f;
    public int variant = 1;
    /**
     * Hour position with a fraction. onTimeUpdate keeps it from 0 to just under 13, while
     * updateTime can leave it anywhere up to just under 24.
     */
    private float hours;
    /**
     * Picks which of the four hour and minute hand images onDraw uses; any value outside 1 to 4
     * draws neither hand.
     */
    public int faceStyle = 1;
    private float minutes;
    private int initialStyle = 1;

    /**
     * Second seen by the last sound check; 100 never equals a real second (0 to 59), so the first
     * frame counts as a changed second.
     */
    long lastSecond = 100;
    Boolean secondChanged = false;
    /**
     * Set once sound is on, so that the next change of second plays a tick; cleared on every frame
     * while sound is off.
     */
    Boolean tickPending = false;

    boolean timeUpdated = false;
    /**
     * Second hand angle in degrees, six per second, so the hand moves in whole-second jumps.
     */
    float secondAngle = 0;

    /**
     * Registered in onAttachedToWindow for minute ticks, clock changes and time zone changes; each
     * one refreshes the hand values and requests a redraw.
     */
    private final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                String tz = intent.getStringExtra("time-zone");
                // Replaces the Time object so later setToNow calls read wall time in the new zone.
                time = new Time(TimeZone.getTimeZone(tz).getID());
            }
            updateTime();
            invalidate();
        }
    };
    private boolean isRegistered;

    private Context context;

    /**
     * Canvas scale set in onSizeChanged and applied around the centre in onDraw; as a float field
     * it holds 0 until a size has been handled.
     */
    private float scale;

    private Drawable hourDrawable1;
    private Drawable hourDrawable2;
    private Drawable hourDrawable3;
    private Drawable hourDrawable4;
    private Drawable minuteDrawable1;
    private Drawable minuteDrawable2;
    private Drawable minuteDrawable3;
    private Drawable minuteDrawable4;
    private Drawable secondHandDrawable;
    private Drawable centerDrawable;
    public Drawable dialDrawable;
    public Drawable pendulumDrawable;
    public Drawable weight1Drawable;
    public Drawable weight2Drawable;

    private Time time;

    /**
     * The dial's intrinsic size, which onMeasure uses as the view's preferred size.
     */
    private int dialWidth;
    private int dialHeight;
    /**
     * Drives onTimeUpdate on every frame; it is started on attach and cancelled on detach.
     */
    private TimeAnimator animator;

    boolean needsRedraw;

    /**
     * Size from the last onMeasure call, taken straight from the measure specs; onSizeChanged and
     * onDraw lay out from these.
     */
    private int width;
    private int height;


    public AnalogClock1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Loads every image once and captures the dial's intrinsic size so onMeasure can use it before
     * any layout. The animator gets this view as its listener but does not run until the view is
     * attached.
     */
    public AnalogClock1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Resources r = context.getResources();

        context.obtainStyledAttributes(
                attrs, R.styleable.AnalogClock1, defStyle, 0).recycle();

        dialDrawable = r.getDrawable(R.drawable.clock_dial);
        pendulumDrawable = r.getDrawable(R.drawable.kyvadlo2);
        weight1Drawable = r.getDrawable(R.drawable.valec1);
        weight2Drawable = r.getDrawable(R.drawable.valec2);
        hourDrawable1 = r.getDrawable(R.drawable.clock_hour);
        hourDrawable2 = r.getDrawable(R.drawable.clock_hour2);
        hourDrawable3 = r.getDrawable(R.drawable.clock_hour3);
        hourDrawable4 = r.getDrawable(R.drawable.clock_hour4);
        minuteDrawable1 = r.getDrawable(R.drawable.clock_minute);
        minuteDrawable2 = r.getDrawable(R.drawable.clock_minute2);
        minuteDrawable3 = r.getDrawable(R.drawable.clock_minute3);
        minuteDrawable4 = r.getDrawable(R.drawable.clock_minute4);
        secondHandDrawable = r.getDrawable(R.drawable.clockgoog_minute);
        centerDrawable = r.getDrawable(R.drawable.clock_center);

        time = new Time();

        dialWidth = dialDrawable.getIntrinsicWidth();
        dialHeight = dialDrawable.getIntrinsicHeight();

        animator = new TimeAnimator();
        animator.setTimeListener(this);

    }


    /**
     * Sets minutes to the minute plus seconds/60 and hours to the hour plus minutes/60. For
     * example, 3:30:30 gives 30.5 and 3.508. The hour is not reduced here, so after noon it is 13
     * to 23. A full turn is still 12 hours, so the hand points the same way.
     */
    private void updateTime() {
        time.setToNow();
        minutes = time.minute + (time.second / 60f);
        hours = time.hour + (minutes / 60f);
        needsRedraw = true;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The flag keeps repeated attach calls from registering the receiver and starting the
        // animator twice.
        if (!isRegistered) {
            isRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            context.registerReceiver(timeZoneReceiver, filter);
            animator.start();
        }

        // Make sure we update to the current time
        time = new Time();
        // A fresh Time uses the default zone, so a zone set by the receiver is dropped on each
        // attach.
        updateTime();
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Mirrors the attach flag, so unregisterReceiver is only called for a registered receiver;
        // the platform throws for an unknown one.
        if (isRegistered) {
            context.unregisterReceiver(timeZoneReceiver);
            animator.cancel();
            isRegistered = false;
        }
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centre of the measured area, which onSizeChanged also used to place every drawable, so
        // all rotations below pivot here.
        int x = width / 2;
        int y = height / 2;

        // Scaling about the centre grows or shrinks the whole clock while keeping it centred. No
        // restore below undoes it.
        canvas.scale(scale, scale, x, y);

        canvas.save();

        canvas.save();

        canvas.save();

        // Weight 1 hangs left of centre and drops 5 units per hour; at 6:30 hours is 6.5, so it
        // sits y/10 + 32.5 down. The horizontal offset is divided by scale, so after scaling the
        // on-screen gap stays x/5 pixels.
        canvas.translate(-(x / 5) / scale, y / 10 + hours * 5.0f);
        weight1Drawable.draw(canvas);
        canvas.restore();
        canvas.save();

        // Weight 2 hangs on the right and drops 1 unit per minute, so it makes one 60-unit descent
        // each hour and jumps back at the top of the hour.
        canvas.translate((x / 5) / scale, y / 5 + minutes);

        weight2Drawable.draw(canvas);
        canvas.restore();
        canvas.save();

       canvas.translate(0, -(y / 3));
        // one step of a simple pendulum: acceleration follows -sin(angle)
        pendulumAcceleration = (float) (Math.sin(pendulumAngle) * -0.0029);
        // Velocity is updated before the angle, so each step moves by the new velocity. There is
        // no damping, and one step happens per onDraw, so swing speed follows the redraw rate
        // rather than wall time.
        pendulumVelocity += pendulumAcceleration;
        pendulumAngle += pendulumVelocity;
        pendulumAngleDeg = (float) Math.toDegrees(pendulumAngle);

        // The pendulum bounds are centred on (x, y), so it turns about the middle of its image,
        // shifted up by the y/3 translate above.
        canvas.rotate(pendulumAngleDeg, x, y);
        pendulumDrawable.draw(canvas);
        canvas.restore();

        // This upward shift of four tenths of the dial height is not undone, so it applies to the
        // dial, every hand and the centre cap.
        canvas.translate(0.0f, -dialDrawable.getIntrinsicHeight() * 4 / 10);

        canvas.save();
        dialDrawable.draw(canvas);
        canvas.save();
        // A full turn is 12 hours: hours 3.5 gives 105 degrees.
        canvas.rotate(hours / 12.0f * 360.0f, x, y);


        if (this.faceStyle == 1)
        {
            hourDrawable1.draw(canvas);
        }
        else if (this.faceStyle == 2)
        {
            hourDrawable2.draw(canvas);
        }
        else
            if (this.faceStyle == 3)
            {
                hourDrawable3.draw(canvas);
            }
            else
                if (this.faceStyle == 4)
                {
                    hourDrawable4.draw(canvas);
                }
        canvas.restore();
        canvas.save();
        // A full turn is 60 minutes: minutes 30.5 gives 183 degrees, so the hand creeps forward
        // with the seconds.
        canvas.rotate(minutes / 60.0f * 360.0f, x, y);

        if (this.faceStyle == 1)
        {
            minuteDrawable1.draw(canvas);
        }
        else if (this.faceStyle == 2)
        {
            minuteDrawable2.draw(canvas);
        }
        else
            if (this.faceStyle == 3)
            {
                minuteDrawable3.draw(canvas);
            }
            else
                if (this.faceStyle == 4)
                {
                    minuteDrawable4.draw(canvas);
                }



        canvas.restore();
        canvas.save();
        // secondAngle comes from the last onTimeUpdate, not from this draw.
        canvas.rotate(secondAngle, x, y);

        secondHandDrawable.draw(canvas);
        canvas.restore();


        // Drawn last and unrotated, so it lies over the point where the hands pivot.
        centerDrawable.draw(canvas);


    }

    /**
     * Asks for the dial's intrinsic size, shrunk only when a given limit is smaller. For example,
     * a 400-pixel dial under a 200-pixel width limit gives 0.5, and the smaller of the two ratios
     * scales both sides so the aspect ratio holds. The local scale here is separate from the scale
     * field used for drawing.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        width = widthSize;
        height = heightSize;


        float hScale = 1.0f;
        float vScale = 1.0f;

        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < dialWidth) {
            hScale = (float) widthSize / dialWidth;
        }

        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < dialHeight) {
            vScale = (float) heightSize / dialHeight;
        }

        float scale = Math.min(hScale, vScale);

        setMeasuredDimension(resolveSize((int) (dialWidth * scale), widthMeasureSpec),
                resolveSize((int) (dialHeight * scale), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsRedraw = true;

        int x = width / 2;
        int y = height / 2;

        int w1 = dialDrawable.getIntrinsicWidth();
        int h1 = dialDrawable.getIntrinsicHeight();

        // Leaves a margin around the dial: tall views get 0.8 of the fitting scale.
        float clockScaleFactor = 0.8f;
        // A view less than 1.4 times as tall as it is wide gets the smaller 0.67 factor.
        if ((float) height / width < 1.4)
        {
            clockScaleFactor = 0.67f;
        }

        // The dial keeps its intrinsic size, centred on (x, y); fitting it to the view is left to
        // the canvas scale.
        dialDrawable.setBounds(x - (w1 / 2), y - (h1 / 2), x + (w1 / 2), y + (h1 / 2));

        // Scale the dial to fit
        if (width < w1 || height < h1) {
            // Example: a 1080x1920 view with a 540x540 dial has ratio 1.78, so the factor is 0.8;
            // min(2.0, 3.56) is 2.0, giving scale 1.6. When neither branch applies, such as one
            // side exactly matching the dial, scale keeps its earlier value.
            this.scale = Math.min((float) width / w1, (float) height / h1) * clockScaleFactor;
        } else if (width > w1 && height > h1) {
            this.scale = Math.min((float) width / w1, (float) height / h1) * clockScaleFactor;
        }

        // Hand bounds keep their intrinsic size but put 92% of the height above the centre and 8%
        // below, so rotating about (x, y) pivots each hand near its tail; with height 100 the box
        // runs from y - 92 to y + 8.
        int HW = hourDrawable1.getIntrinsicWidth();
        int HH = hourDrawable1.getIntrinsicHeight();
        hourDrawable1.setBounds(x - (int)(HW * 0.5), y - (int)(HH * 0.92), x + (int)(HW * 0.5), y + (int)(HH * 0.08));

        HW = hourDrawable2.getIntrinsicWidth();
        HH = hourDrawable2.getIntrinsicHeight();
        hourDrawable2.setBounds(x - (int)(HW * 0.5), y - (int)(HH * 0.92), x + (int)(HW * 0.5), y + (int)(HH * 0.08));

        HW = hourDrawable3.getIntrinsicWidth();
        HH = hourDrawable3.getIntrinsicHeight();
        hourDrawable3.setBounds(x - (int)(HW * 0.5), y - (int)(HH * 0.92), x + (int)(HW * 0.5), y + (int)(HH * 0.08));

        HW = hourDrawable4.getIntrinsicWidth();
        HH = hourDrawable4.getIntrinsicHeight();
        hourDrawable4.setBounds(x - (int)(HW * 0.5), y - (int)(HH * 0.92), x + (int)(HW * 0.5), y + (int)(HH * 0.08));


        int MW = minuteDrawable1.getIntrinsicWidth();
        int MH = minuteDrawable1.getIntrinsicHeight();
        minuteDrawable1.setBounds(x - (int)(MW * 0.5), y - (int)(MH * 0.92), x + (int)(MW * 0.5), y + (int)(MH * 0.08));

        MW = minuteDrawable2.getIntrinsicWidth();
        MH = minuteDrawable2.getIntrinsicHeight();
        minuteDrawable2.setBounds(x - (int)(MW * 0.5), y - (int)(MH * 0.92), x + (int)(MW * 0.5), y + (int)(MH * 0.08));

        MW = minuteDrawable3.getIntrinsicWidth();
        MH = minuteDrawable3.getIntrinsicHeight();
        minuteDrawable3.setBounds(x - (int)(MW * 0.5), y - (int)(MH * 0.92), x + (int)(MW * 0.5), y + (int)(MH * 0.08));

        MW = minuteDrawable4.getIntrinsicWidth();
        MH = minuteDrawable4.getIntrinsicHeight();
        minuteDrawable4.setBounds(x - (int)(MW * 0.5), y - (int)(MH * 0.92), x + (int)(MW * 0.5), y + (int)(MH * 0.08));

        // the seconds hand reuses the size of the fourth minute hand
        secondHandDrawable.setBounds(x - (int)(MW * 0.5), y - (int)(MH * 0.90), x + (int)(MW * 0.5), y + (int)(MH * 0.1));

            int CW = centerDrawable.getIntrinsicWidth();
            int CH = centerDrawable.getIntrinsicHeight();
            centerDrawable.setBounds(x - (CW / 2), y - (CH / 2), x + (CW / 2), y + (CH / 2));

        // The weights and pendulum are centred on (x, y) here; onDraw moves them into place with
        // translations.
        int VW = weight1Drawable.getIntrinsicWidth();
        int VH = weight1Drawable.getIntrinsicHeight();
        weight1Drawable.setBounds(x - (VW / 2), y - (VH / 2), x + (VW / 2), y + (VH / 2));

        VW = weight2Drawable.getIntrinsicWidth();
        VH = weight2Drawable.getIntrinsicHeight();
        weight2Drawable.setBounds(x - (VW / 2), y - (VH / 2), x + (VW / 2), y + (VH / 2));



        int PW = pendulumDrawable.getIntrinsicWidth();
        int PH = pendulumDrawable.getIntrinsicHeight();
        pendulumDrawable.setBounds(x - (PW / 2), y - (PH / 2), x + (PW / 2), y + (PH / 2));
    }

    /**
     * Runs on every animator frame. Hours above 12 lose 12, so 15:45:30 gives hour 3, minutes 45.5
     * and hours about 3.76; hours 0 and 12 stay as they are.
     */
    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        time.setToNow();
        int hour = time.hour;
        if (hour > 12)
        {
            hour -= 12;
        }

        minutes = time.minute + (time.second / 60f);
        hours = hour + (minutes / 60f);


        // Whole seconds times 6 degrees: 15 s gives 90.
        secondAngle = time.second * 6;

       if (lastSecond != time.second) {

           secondChanged = true;
       }
       else
       {
           secondChanged = false;
       }


        // The first frame with sound on only arms tickPending; after that, a tick plays on each
        // frame whose second differs from lastSecond. Turning sound on during second 10 arms it,
        // later frames in second 10 do nothing, and the first frame in second 11 plays one tick.
        if (AppSettings.soundOn) {

            if (secondChanged && tickPending) {
                lastSecond = time.second;
                ShowClock.playSound(ShowClock.clockSoundId, 0);
            }
            else
            {
                lastSecond = time.second;
                tickPending = true;
            }

        }


        // With sound off, lastSecond is left alone and tickPending is cleared, so turning sound
        // back on arms again before any tick plays.
        if (!AppSettings.soundOn) {

            tickPending = false;
        }

        timeUpdated = true;
        // Each frame requests a redraw, and that redraw is what steps the pendulum.
        invalidate();
    }

}
