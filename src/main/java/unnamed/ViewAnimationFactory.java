/*
 * Static shortcut that wraps the given views in a new AnimationBuilder, passing null as its first
 * argument.
 */
package unnamed;

import android.view.View;

/**
 * Entry point of the chained view animations: animate(views) gives an AnimationBuilder.
 */
public class ViewAnimationFactory {

    public static AnimationBuilder animate(View... views) {
        return new AnimationBuilder(null, views);
    }
}
