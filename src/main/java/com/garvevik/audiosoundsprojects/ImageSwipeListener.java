/*
 * Maps touch gestures on the cover image to MainActivity: a tap clicks the play button, a long
 * press clicks the sound list button, and left and right swipes call nextSound and previousSound.
 */
package com.garvevik.audiosoundsprojects;

class ImageSwipeListener extends SoundPlayerActivity.OnSwipeTouchListener {
    final MainActivity mainActivity;

    ImageSwipeListener(MainActivity mainActivity) {
        // OnSwipeTouchListener is an inner class of SoundPlayerActivity, so its constructor needs
        // this activity as the enclosing instance.
        mainActivity.super();
        this.mainActivity = mainActivity;
    }

    @Override
    public void onLongClick() {
        mainActivity.soundListButton.performClick();
    }

    @Override
    public void onClick() {
        mainActivity.playButton.performClick();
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
