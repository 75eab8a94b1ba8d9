/*
 * Package-private callback with one no-argument method, marking the end of an animation.
 */
package com.dk.qiao1.widget.loadingButton;

interface OnAnimationEndListener {

    void onAnimationEnd();
}
