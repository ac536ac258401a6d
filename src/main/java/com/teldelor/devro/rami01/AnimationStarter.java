/*
 * Starts a stored animation on a view held only through a weak reference, so a queued run does not
 * keep the view alive; a collected view or a null animation makes the run do nothing.
 */
package com.teldelor.devro.rami01;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        viewRef = new WeakReference<>(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = viewRef.get();
        if (view != null && animation != null) {
            // Only GONE views are skipped; INVISIBLE ones still animate.
            if (view.getVisibility() != View.GONE) {
                view.startAnimation(animation);
            }
        }
    }
}
