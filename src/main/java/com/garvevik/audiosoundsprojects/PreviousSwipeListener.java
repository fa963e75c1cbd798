/*
 * Sends swipes on the touch layout to MainActivity: a left swipe calls nextSound and a right swipe
 * calls previousSound. No tap handlers are overridden.
 */
package com.garvevik.audiosoundsprojects;

class PreviousSwipeListener extends SoundPlayerActivity.OnSwipeTouchListener {
    final MainActivity mainActivity;

    PreviousSwipeListener(MainActivity mainActivity) {
        // OnSwipeTouchListener is an inner class of SoundPlayerActivity and needs this activity as
        // its enclosing instance.
        mainActivity.super();
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSwipeLeft() {
        mainActivity.nextSound();
    }


    @Override
    public void onSwipeRight() {
        mainActivity.previousSound();
    }
}
