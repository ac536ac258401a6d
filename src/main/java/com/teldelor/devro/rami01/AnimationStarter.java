package com.teldelor.devro.rami01;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation later without keeping the view alive; does nothing once the view is
 * collected.
 */
final class AnimationStarter implements Runnable {

    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View) viewRef.get();
        Animation anim = animation;
        if (view != null && anim != null) {
            // 8 is View.GONE; hidden-but-laid-out views still animate.
            if (view.getVisibility() != 8) {
                view.startAnimation(anim);
            }
        }
    }
}
