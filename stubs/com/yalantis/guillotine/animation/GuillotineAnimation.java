/*
 * Stand-in for Yalantis' guillotine menu library, which no registry serves. Written from the app's
 * calls only: the menu view swings in over the content from its top left corner, the action bar
 * view gives a small bounce, and the listener is told once each move has ended.
 */
package com.yalantis.guillotine.animation;

import android.view.View;

import com.yalantis.guillotine.interfaces.GuillotineListener;

public class GuillotineAnimation {
    /**
     * The duration is fixed at 300 ms in this stub, with no setter for it. The library's builder
     * lets callers set the duration.
     */
    private static final long DURATION = 300L;
    private static final float CLOSED_ANGLE = -90f;

    private final View guillotineView;
    private final View actionBarView;
    private final long startDelay;
    private final GuillotineListener listener;

    private GuillotineAnimation(GuillotineBuilder builder) {
        guillotineView = builder.guillotineView;
        actionBarView = builder.actionBarView;
        startDelay = builder.startDelay;
        listener = builder.listener;
        // This stub pivots the menu on its top left corner. The library centres the pivot on the
        // opening view, so the menu swings about a different point.
        guillotineView.setPivotX(0);
        guillotineView.setPivotY(0);
        builder.openingView.setOnClickListener(v -> open());
        builder.closingView.setOnClickListener(v -> close());
    }

    public void open() {
        guillotineView.setVisibility(View.VISIBLE);
        swing(0f, () -> {
            if (listener != null) listener.onGuillotineOpened();
        });
    }

    public void close() {
        swing(CLOSED_ANGLE, () -> {
            guillotineView.setVisibility(View.GONE);
            if (listener != null) listener.onGuillotineClosed();
        });
    }

    private void swing(float angle, Runnable end) {
        guillotineView.animate().cancel();
        guillotineView.animate().rotation(angle).setStartDelay(startDelay).setDuration(DURATION)
                .withEndAction(() -> {
                    if (actionBarView != null) {
                        actionBarView.setTranslationY(-actionBarView.getHeight() / 8f);
                        actionBarView.animate().translationY(0f).setDuration(DURATION);
                    }
                    end.run();
                });
    }

    public static class GuillotineBuilder {
        private final View guillotineView;
        private final View closingView;
        private final View openingView;
        private View actionBarView;
        private long startDelay;
        private GuillotineListener listener;

        public GuillotineBuilder(View guillotineView, View closingView, View openingView) {
            this.guillotineView = guillotineView;
            this.closingView = closingView;
            this.openingView = openingView;
        }

        public GuillotineBuilder setStartDelay(long startDelay) {
            this.startDelay = startDelay;
            return this;
        }

        public GuillotineBuilder setActionBarViewForAnimation(View actionBarView) {
            this.actionBarView = actionBarView;
            return this;
        }

        public GuillotineBuilder setGuillotineListener(GuillotineListener listener) {
            this.listener = listener;
            return this;
        }

        public GuillotineAnimation build() {
            return new GuillotineAnimation(this);
        }
    }
}
