/*
 * Each builder holds only its own step's animators and timing, and previous and next link it to
 * its neighbours. Playing moves forward through next from the end listener of each step's
 * AnimatorSet, so the steps run strictly one after another. Effects added with pulse or alpha
 * apply to the views given for that step. Duration, repeat count and delay apply to all of a
 * step's effects, and they are read only when that step plays.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a chain of view animations. The effects of a step run together on its views;
 * thenAnimate starts a next step that runs when this one ends. start() on any step plays the
 * chain from its first step, and onEnd is told when its own step ends.
 */
public class AnimationBuilder {

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    private final AnimationBuilder previous;
    private final View[] views;
    private final List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
    private AnimationBuilder next;
    private AnimationEndListener endListener;
    private long duration = 300;
    private long startDelay = 0;
    private int repeatCount = 0;

    /**
     * The constructor is package-private. Within this file, only thenAnimate creates steps, and it
     * links each new step back to the current one.
     */
    AnimationBuilder(AnimationBuilder previous, View... views) {
        this.previous = previous;
        this.views = views;
    }

    /** Grows the views by a tenth and back. */
    public AnimationBuilder pulse() {
        for (View view : views) {
            // The keyframes end back at 1, so one run both grows and shrinks the view, and each
            // repeat pulses again.
            animators.add(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f));
            animators.add(ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f));
        }
        return this;
    }

    /** Moves the views' opacity through the given values. */
    public AnimationBuilder alpha(float... values) {
        for (View view : views) {
            // Every view gets the same values. Given a single value, ObjectAnimator animates from
            // the view's current alpha to that value.
            animators.add(ObjectAnimator.ofFloat(view, "alpha", values));
        }
        return this;
    }

    /** Length of one run of this step's effects, in ms. */
    public AnimationBuilder duration(long millis) {
        duration = millis;
        return this;
    }

    /** How many more times this step's effects run after the first. */
    public AnimationBuilder repeatCount(int count) {
        repeatCount = count;
        return this;
    }

    public AnimationBuilder startDelay(long millis) {
        startDelay = millis;
        return this;
    }

    public AnimationBuilder thenAnimate(View... nextViews) {
        // Calling this twice on one step replaces the earlier next step, and that earlier step
        // then never plays.
        next = new AnimationBuilder(this, nextViews);
        return next;
    }

    public AnimationBuilder onEnd(AnimationEndListener listener) {
        endListener = listener;
        return this;
    }

    public void start() {
        AnimationBuilder first = this;
        // The loop walks back to the head, so calling start on the last builder that thenAnimate
        // returned still plays the whole chain.
        while (first.previous != null) {
            first = first.previous;
        }
        first.play();
    }

    private void play() {
        AnimatorSet set = new AnimatorSet();
        for (ValueAnimator animator : animators) {
            // These are applied at play time, so a duration or repeatCount set after the effects
            // were added still counts.
            animator.setDuration(duration);
            animator.setRepeatCount(repeatCount);
        }
        // The set ends only after its longest effect has finished all of its repeats, and only
        // then does the listener move on.
        set.playTogether(new ArrayList<Animator>(animators));
        // The delay counts from the end of the previous step, not from the call to start().
        set.setStartDelay(startDelay);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The step's own listener runs before the next step starts.
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
                if (next != null) {
                    next.play();
                }
            }
        });
        set.start();
    }
}
