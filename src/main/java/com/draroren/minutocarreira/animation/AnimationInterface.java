/*
 * Callbacks for when content starts and when it should animate.
 */
package com.draroren.minutocarreira.animation;

public interface AnimationInterface {
    public void onContentStart();
    public void onContentAnimate();
}
