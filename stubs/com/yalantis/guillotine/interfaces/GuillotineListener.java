/*
 * Stand-in for the listener of Yalantis' guillotine menu library, which no registry serves.
 * Written from the app's calls only.
 */
package com.yalantis.guillotine.interfaces;

public interface GuillotineListener {
    void onGuillotineOpened();

    void onGuillotineClosed();
}
