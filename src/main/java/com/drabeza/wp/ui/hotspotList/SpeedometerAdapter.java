/*
 * Drives a speedometer widget of three needle views, a value label and a test button, all found
 * inside a given root view. The constructor picks fonts by size mode and, on a button tap, starts
 * a MySpeedTest. That test's progress callbacks turn each speed into a log-scaled ratio for
 * setProgress, which rotates all three needles from the stored previous position to the new one.
 * The value field carries the needle position between calls, and buttonAnimation carries the
 * pulsing button animation from the start of a test to its end, when the button is restored for
 * another run.
 */
package com.drabeza.wp.ui.hotspotList;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.util.FontUtils;
import com.drabeza.wp.util.SpeedTest;

public class SpeedometerAdapter {

    /**
     * Floor for the log of the speed in onProgressUpdate; below it the needle position scales
     * linearly with the speed instead.
     */
    private static final float MIN_ANIM_VALUE = 0.4f;
    /**
     * Speed at which the needles reach full scale; reported speeds are clamped to it, and its
     * natural log (about 4.605) divides every ratio.
     */
    private static final float MAX_SPEED = 100f;
    private ImageView buttonPressedAnim;
    private ImageView buttonBackgroundAnim;
    private ImageView speedometerButton;

    private CommonActionBarActivity activity;
    private TextView speedValue;
    private View meter1;
    private View meter2;
    private View meter3;
    private TextView speedometerText;
    /**
     * Last ratio passed to setProgress, 0 at rest and 1 at MAX_SPEED; each new animation starts
     * from it, so the needles move on from where they were.
     */
    private float value;
    /**
     * Pulse animation started in onPreExecute and cancelled in finishAnimation, shared between
     * those two callbacks of one test run.
     */
    private Animation buttonAnimation;

    public SpeedometerAdapter(final CommonActionBarActivity activity, final View rootView, final boolean isBig) {
        this.activity = activity;
        meter1 = rootView.findViewById(R.id.meter1);
        meter2 = rootView.findViewById(R.id.meter2);
        meter3 = rootView.findViewById(R.id.meter3);
        // Resizing has to wait for layout, because the speedometer view has no width or height yet
        // while this constructor runs.
        if (isBig) {
            setNewSizeMeters(rootView.findViewById(R.id.speedometer));
        }

        speedValue = (TextView) rootView.findViewById(R.id.speedometer_value);
        speedometerText = (TextView) rootView.findViewById(R.id.speedometer_text);
        buttonPressedAnim = (ImageView) rootView.findViewById(R.id.speedometer_pressed_anim_button);
        buttonBackgroundAnim = (ImageView) rootView.findViewById(R.id.speedometer_background_anim_button);

        if (!isBig) {
            FontUtils.setRobotoFont(rootView.getContext(), speedValue, FontUtils.FontFamily.ROBOTO_LIGHT);
            FontUtils.setRobotoFont(rootView.getContext(), speedometerText, FontUtils.FontFamily.ROBOTO_LIGHT);
            FontUtils.setRobotoFont(rootView.getContext(), rootView.findViewById(R.id.speedometer_unit), FontUtils.FontFamily.ROBOTO_THIN);
        } else {
            FontUtils.setRobotoFont(rootView.getContext(), speedValue, FontUtils.FontFamily.ROBOTO_THIN);
            FontUtils.setRobotoFont(rootView.getContext(), speedometerText, FontUtils.FontFamily.ROBOTO_LIGHT);
            FontUtils.setRobotoFont(rootView.getContext(), rootView.findViewById(R.id.speedometer_unit), FontUtils.FontFamily.ROBOTO_THIN);
        }

        speedometerButton = (ImageView) rootView.findViewById(R.id.speedometer_button);

        // The button is optional; without it no click handler is attached and no test can start
        // from this widget.
        if (speedometerButton != null) {
            speedometerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isBig) {
                        EasyTracker.logEvent("hotspot_panel_tested_speed");
                    } else {
                        EasyTracker.logEvent("hotspot_full_panel_tested_speed");
                    }
                    // Snaps the needles back to zero in 1 ms, so each new test starts from rest
                    // whatever the previous result was.
                    setProgress(0, 1);
                    rootView.invalidate();
                    // A new test object for each tap; onPreExecute disables the button, so a
                    // second tap cannot start another test while this one runs.
                    new MySpeedTest().execute();

                }
            });
        }
        // Small mode sets the resting position now; big mode does it from the layout listener,
        // after the meters are resized.
        if (!isBig) {
            setProgress(0, 1);
        }
    }

    /**
     * Gives all three meters half the speedometer's width and 49% of its height, pinned
     * bottom-right, once the first layout pass has run. Example: a 400x300 view gives meters of
     * 200x147.
     */
    private void setNewSizeMeters(final View rootView) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once; otherwise each later layout
                // pass would reassign the params and reset the needles to zero, even in the middle
                // of a test.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = rootView.getWidth();
                int heigth = rootView.getHeight();
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams((int) Math.floor(width * .5),
                        (int) Math.floor(heigth * .49));
                parms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                meter1.setLayoutParams(parms);
                meter2.setLayoutParams(parms);
                meter3.setLayoutParams(parms);
                setProgress(0, 1);
            }
        });
    }

    /**
     * Rotates each needle from the stored value to newValue over duration ms, each with its own
     * sweep: meter1 spans 270 degrees, meter2 180 and meter3 90, all starting at 45. For newValue
     * 0.5 the end angles are 180, 135 and 90; for 1 they are 315, 225 and 135. newValue is not
     * clamped here.
     */
    public void setProgress(float newValue, long duration) {

        // The pivot sits at 1% of the view's own width and height, so each needle turns about a
        // point next to its top-left corner.
        RotateAnimation anim1 = new RotateAnimation(value * 270f + 45f, newValue * 270f + 45f, Animation.RELATIVE_TO_SELF, .01f,
                Animation.RELATIVE_TO_SELF,.01f);
        anim1.setInterpolator(new DecelerateInterpolator());
        anim1.setDuration(duration);
        // Keeps the end angle after the animation finishes; without it the needle would snap back
        // to its unrotated layout position.
        anim1.setFillAfter(true);
        meter1.startAnimation(anim1);

        RotateAnimation anim2 = new RotateAnimation(value * 180f + 45f, newValue * 180f + 45f, Animation.RELATIVE_TO_SELF, .01f,
                Animation.RELATIVE_TO_SELF,.01f);
        anim2.setInterpolator(new DecelerateInterpolator());
        anim2.setDuration(duration);
        anim2.setFillAfter(true);
        meter2.startAnimation(anim2);

        RotateAnimation anim3 = new RotateAnimation(value * 90f + 45f, newValue * 90f + 45f, Animation.RELATIVE_TO_SELF, .01f,
                Animation.RELATIVE_TO_SELF, .01f);
        anim3.setInterpolator(new DecelerateInterpolator());
        anim3.setDuration(duration);
        anim3.setFillAfter(true);
        meter3.startAnimation(anim3);


        // Stored right after the animations start, so a call made before they finish still starts
        // from this target.
        value = newValue;
    }

    private class MySpeedTest extends SpeedTest {
        @Override
        protected void onPreExecute() {
            // Each UI update is skipped once the activity is finishing, so a test that outlives
            // its screen changes no views.
            if (!activity.isFinishing()) {
                speedometerButton.setVisibility(View.INVISIBLE);
                buttonPressedAnim.setVisibility(View.VISIBLE);
                buttonBackgroundAnim.setVisibility(View.VISIBLE);
                speedometerText.setText(R.string.speed_testing);
                speedometerButton.setEnabled(false);
                buttonAnimation = AnimationUtils.loadAnimation(activity, R.anim.speedmeter_button_alpha);
                if (buttonAnimation != null) {
                    buttonPressedAnim.startAnimation(buttonAnimation);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            if (!activity.isFinishing()) {
                // Clamps to MAX_SPEED, then maps log(speed)/log(100) onto 0..1. Example: 10 gives
                // 2.303/4.605 = 0.5, and 100 gives 1. Speeds whose log is below 0.4 use the floor
                // branch: 0.5 gives a = 1, c = 0.4, then c = 0.2 and a ratio of about 0.043.
                float value = Math.min(MAX_SPEED, values[0]);
                double a = Math.max(1f, value);
                double b = Math.log(MAX_SPEED);
                double c = Math.max(MIN_ANIM_VALUE, Math.log(a));
                // Abaixo do piso logarítmico, escala linearmente com a velocidade
                if (c == MIN_ANIM_VALUE) {
                    c = c * value;
                }
                double ratio = c / b;

                // Each update animates for 1000 ms from the previous position, the same span
                // onPostExecute waits before finishing.
                setProgress((float) ratio, 1000);
                // Shows the clamped value with two decimals, formatted for the default locale.
                speedValue.setText(String.format("%.2f", value));
            }
        }

        @Override
        protected void onPostExecute(Float aFloat) {
            // Waits 1000 ms, the length of the last needle animation, before finishing; the
            // Handler posts to the looper of the thread running this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishAnimation();
                }
            }, 1000);
        }

            /**
             * Cancels the pulse, hides the pressed image and plays a one-shot flash. The button
             * returns with the redo text 1000 ms after the flash ends, or at once if the flash
             * animation is not loaded. isDestroyed is checked as well because this runs from a
             * delayed post.
             */
            private void finishAnimation() {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    buttonAnimation.cancel();
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.speedmeter_button_flash);
                    buttonPressedAnim.setVisibility(View.GONE);
                    if (animation != null) {
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again because this runs a further second later,
                                        // when the activity may already have closed.
                                        if (!(null == activity
                                                || activity.isFinishing()
                                                || activity.isDestroyed())) {
                                            buttonBackgroundAnim.setVisibility(View.GONE);
                                            speedometerButton.setVisibility(View.VISIBLE);
                                            speedometerText.setText(R.string.speed_test_redo);
                                            speedometerButton.setEnabled(true);
                                        }
                                    }
                                }, 1000);

                            }
                        });
                        // Clears the label while the flash plays; the redo text is set only when
                        // the button returns.
                        speedometerText.setText(null);
                        buttonPressedAnim.startAnimation(animation);
                    } else {
                        buttonBackgroundAnim.setVisibility(View.GONE);
                        speedometerButton.setVisibility(View.VISIBLE);
                        speedometerText.setText(R.string.speed_test_redo);
                        speedometerButton.setEnabled(true);
                    }
                }
            }
        }

    }
