/*
 * Wraps a ViewFlipper so every page change uses the same pair of animations loaded once in the
 * constructor: the incoming page uses downtop_in_animation_left and the outgoing one
 * downtop_out_animation_left.
 */
package vn.zenberel.extra.account;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import vn.zenberel.extra.R;

public final class ViewFlipperEffectsManager {
    private Activity activity;

    Animation animUp;
    Animation animDown;

    private ViewFlipper vfMainView;

    public ViewFlipperEffectsManager(Activity ac, ViewFlipper vf) {
        activity = ac;
        vfMainView = vf;

        animUp = AnimationUtils.loadAnimation(activity, R.anim.downtop_in_animation_left);
        animDown = AnimationUtils.loadAnimation(activity, R.anim.downtop_out_animation_left);
    }

    /**
     * An index of -1 moves to the next child; any other value jumps straight to that child.
     */
    public final void nextView(int viewIndex) {
        vfMainView.setInAnimation(animUp);
        vfMainView.setOutAnimation(animDown);

        if (viewIndex != -1) {
            vfMainView.setDisplayedChild(viewIndex);
        } else {
            vfMainView.showNext();
        }
    }
}
