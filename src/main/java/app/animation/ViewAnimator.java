/*
 * Static helpers that show and hide a panel (container) and a companion view (v) with property
 * animations. Showing slides the container up from below while fading it in, and moves v to a
 * fixed offset. Hiding reverses this, returns v to its first recorded position, then can shrink v
 * with a bounce. State shared between calls lives in static maps keyed by view id: the recorded
 * positions, and the show and hide sets that are still running. The fade and bounce helpers only
 * toggle visibility with alpha and scale animations, and updateBackgroundColor swaps a background
 * color based on elapsed hours and minutes.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.BounceInterpolator;

import com.norvorio.food.R;

import java.util.HashMap;

/**
 * Declared abstract but has only static members, so callers use it without creating instances.
 */
public abstract class ViewAnimator {

    // Marks a view whose original position has not been stored yet
    private static final float UNSET = -999999;
    /**
     * Holds the resting position of v, captured the first time animateIn is called for its id.
     * animateOut moves v back to it.
     */
    private static HashMap<Integer, Float> originalXs = new HashMap<>();
    private static HashMap<Integer, Float> originalYs = new HashMap<>();
    /**
     * Holds the show and hide set per view id until it ends. animateOut checks these so it does not
     * start a hide while either one is still running.
     */
    private static HashMap<Integer, AnimatorSet> showAnimators = new HashMap<>();
    private static HashMap<Integer, AnimatorSet> hideAnimators = new HashMap<>();

    /**
     * Acts as a toggle. It shows the pair when the container is GONE and otherwise hides it
     * without a bounce. Entries are keyed by getId(), so views that have no id all share the
     * View.NO_ID key.
     */
    public static void animateIn(final View v, final View container) {

        // Creating the entries first makes the get calls below return a value instead of null,
        // which would fail when unboxed.
        if(!originalXs.containsKey(v.getId())) {
            originalXs.put(v.getId(), UNSET);
            originalYs.put(v.getId(), UNSET);
        }

        // The position is captured only while the entry is still UNSET, also when the container is
        // already visible. Later calls keep the first position even if v has moved since.
        originalXs.put(v.getId(), originalXs.get(v.getId()) == UNSET ? v.getX() : originalXs.get(v.getId()));
        originalYs.put(v.getId(), originalYs.get(v.getId()) == UNSET ? v.getY() : originalYs.get(v.getId()));

        // Only GONE counts as hidden. An INVISIBLE container takes the else branch, and animateOut
        // then finds it not VISIBLE and calls bounceOut with false, so nothing happens.
        if(container.getVisibility() == View.GONE) {
            // Converts the 15 dp offset to pixels. For example, at density 2.0 v moves to x = 30
            // and y = 30.
            float density = v.getContext().getResources().getDisplayMetrics().density;

            // With a single target value the animator runs from v's current x to that value.
            ObjectAnimator motion1 = ObjectAnimator.ofFloat(v, "x", density * 15);
            ObjectAnimator motion2 = ObjectAnimator.ofFloat(v, "y", density * 15);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f);
            // Starts the container 2500 px below its final position and slides it up to y = 0
            // within its parent.
            ObjectAnimator slide = ObjectAnimator.ofFloat(container, "y", 2500f, 0f);

            AnimatorSet set = new AnimatorSet();
            // The 650 ms duration is applied to all four child animators.
            set.setDuration(650);
            set.playTogether(motion1, motion2, alpha, slide);

            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // A GONE container is not drawn, so it is made VISIBLE only once the set
                    // begins, when alpha already starts at 0.
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Dropping the entry lets animateOut hide this view again. Android also calls
                    // onAnimationEnd after a cancel, so a cancelled set is removed here too.
                    showAnimators.remove(v.getId());
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}


            });

            set.start();

            // animateOut reads this entry to refuse a hide while the show is still running.
            showAnimators.put(v.getId(), set);

        } else {
            // The container is already shown, so this call hides it.
            animateOut(false, v, container);
        }

    }

    /**
     * Does nothing unless the container is GONE. It becomes VISIBLE when the 300 ms fade starts.
     */
    public static void fadeIn(final View container) {

        if(container.getVisibility() == View.GONE) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f);
            alpha.setDuration(300);

            alpha.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {
                    container.setVisibility(View.VISIBLE);
                }

                @Override public void onAnimationEnd(Animator animation) {}
                @Override public void onAnimationCancel(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
            });

            alpha.start();

        }
    }

    /**
     * Unlike fadeIn, this runs for any non-VISIBLE state, INVISIBLE included. Alpha stops at 0.9,
     * which is the value bounceOut starts from.
     */
    public static void bounceIn(final View container) {
        if(container.getVisibility() != View.VISIBLE) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(container, "scaleX", 0f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(container, "scaleY", 0f, 1f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(container, "alpha", 0f, 0.9f);

            AnimatorSet set = new AnimatorSet();
            set.setDuration(500);
            // The bounce interpolator applies to the scale and alpha animators together, so the
            // view overshoots and settles as it appears.
            set.setInterpolator(new BounceInterpolator());
            set.playTogether(scaleX, scaleY, alpha);

            set.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {
                    container.setVisibility(View.VISIBLE);
                }

                @Override public void onAnimationEnd(Animator animation) {}
                @Override public void onAnimationCancel(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
            });

            // The set waits 500 ms before animating.
            set.setStartDelay(500);

            set.start();

        }
    }



    /**
     * Hides the pair only when the container is VISIBLE and neither a show nor a hide for v's id
     * is running. If either one is running, the call is ignored entirely. A container that is not
     * VISIBLE skips straight to bounceOut on v.
     */
    public static void animateOut(final boolean animateBounce, final View v, final View container) {
        if(container.getVisibility() == View.VISIBLE) {

            AnimatorSet showA = showAnimators.get(v.getId());
            AnimatorSet hideA = hideAnimators.get(v.getId());

            if(showA == null || !showA.isRunning()) {
                if(hideA == null || !hideA.isRunning()) {

                    // animateIn must already have run for this id. Otherwise get returns null and
                    // unboxing it throws NullPointerException.
                    ObjectAnimator motion1 = ObjectAnimator.ofFloat(v, "x", originalXs.get(v.getId()));
                    ObjectAnimator motion2 = ObjectAnimator.ofFloat(v, "y", originalYs.get(v.getId()));
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f);
                    // Mirrors the show: the container drops 2500 px while fading out, over 500 ms.
                    ObjectAnimator slide = ObjectAnimator.ofFloat(container, "y", 0f, 2500f);

                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(500);
                    set.playTogether(motion1, motion2, alpha, slide);

                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}
                        @Override
                        public void onAnimationCancel(Animator animation) {}
                        @Override
                        public void onAnimationRepeat(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Order matters here. The entry is cleared so a later hide can run,
                            // the container is set GONE so animateIn treats it as hidden, and only
                            // then is v bounced out if asked.
                            hideAnimators.remove(v.getId());
                            container.setVisibility(View.GONE);
                            bounceOut(animateBounce, v);
                        }
                    });

                    set.start();

                    hideAnimators.put(v.getId(), set);
                }
            }

        } else {
            // The container is already hidden, so only v's bounce-out is considered.
            bounceOut(animateBounce, v);
        }
    }

    /**
     * Callers pass v as container. It animates only when shouldAnimate is true and the view is
     * VISIBLE, shrinking it to scale 0 and alpha 0 before setting it GONE. The scale is not
     * restored afterwards, and bounceIn sets it again from 0.
     */
    public static void bounceOut(final boolean shouldAnimate, final View container) {

        if (shouldAnimate == true) {

            if(container.getVisibility() == View.VISIBLE) {

                ObjectAnimator scaleX = ObjectAnimator.ofFloat(container, "scaleX", 1f, 0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(container, "scaleY", 1f, 0f);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(container, "alpha", 0.9f, 0f);

                AnimatorSet set = new AnimatorSet();
                set.setDuration(500);
                set.setInterpolator(new BounceInterpolator());
                set.playTogether(scaleX, scaleY, alpha);

                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    @Override
                    public void onAnimationRepeat(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        container.setVisibility(View.GONE);
                    }
                });

                set.start();
            }

        }
    }


    /**
     * Mirror of fadeIn. It runs only on a VISIBLE container and sets it GONE after the 300 ms
     * fade.
     */
    public static void fadeOut(final View container) {

        if(container.getVisibility() == View.VISIBLE) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f);
            alpha.setDuration(300);

            alpha.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) { }
                @Override public void onAnimationEnd(Animator animation) {
                    container.setVisibility(View.GONE);
                }
                @Override public void onAnimationCancel(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
            });

            alpha.start();
        }
    }

    /**
     * Switches the background between the two pattern colors. The view's tag must be a String
     * ("red" or "green") and records the current color, so the transition runs only when the state
     * changes. Red is used when hours > 3, or when hours == 3 and minutes > 0. For example, 3
     * hours with 0 minutes stays green.
     */
    public static void updateBackgroundColor(final View v, int hours, int minutes) {

        // A null tag makes the equals calls below throw NullPointerException.
        String tag = (String)v.getTag();

        if(hours > 3 || (hours == 3 && minutes > 0)) {

            if (!tag.equals("red")) {

                v.setTag("red");

                // ObjectAnimator.ofArgb exists from API 21. Older devices switch the color at once
                // with no animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Always animates from green, whatever color is actually shown. After a 1000
                    // ms delay the change runs for 600 ms. For example, with a tag of "green" and
                    // 4 hours, the tag becomes "red" and the transition starts.
                    ObjectAnimator anim = ObjectAnimator.ofArgb(v, "backgroundColor", v.getContext().getResources().getColor(R.color.pattern_green), v.getContext().getResources().getColor(R.color.pattern_red));
                    anim.setDuration(600);
                    anim.setStartDelay(1000);
                    anim.start();
                } else {
                    v.setBackgroundColor(v.getContext().getResources().getColor(R.color.pattern_red));
                }

            }

        } else {

            // Any tag other than "green", including an unknown one, triggers the change to green.
            if (!tag.equals("green")) {
                v.setTag("green");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ObjectAnimator anim = ObjectAnimator.ofArgb(v, "backgroundColor", v.getContext().getResources().getColor(R.color.pattern_red), v.getContext().getResources().getColor(R.color.pattern_green));
                    anim.setDuration(600);
                    anim.setStartDelay(1000);
                    anim.start();
                } else {
                    v.setBackgroundColor(v.getContext().getResources().getColor(R.color.pattern_green));
                }

            }
        }
    }



}
