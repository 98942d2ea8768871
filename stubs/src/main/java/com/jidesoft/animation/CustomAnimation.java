// Stand-in for the commercial JIDE animation settings.
package com.jidesoft.animation;

/**
 * Settings are kept but never read, unlike JIDE, where they drive an animation.
 */
public class CustomAnimation {
    private final int type;
    private final int effect;
    private final int speed;
    private final int smoothness;
    private int direction;

    public CustomAnimation(int type, int effect, int speed, int smoothness) {
        this.type = type;
        this.effect = effect;
        this.speed = speed;
        this.smoothness = smoothness;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
