// Stand-in for the not-served library com.diogobernardino:williamchart 2.x (Animation): how a chart
// shows its data: the values grow in from the base line over the duration.
package com.db.chart.animation;

/**
 * Holds only a duration, with no easing as in the library.
 */
public class Animation {

    private static final int DEFAULT_DURATION = 1000;

    private final int duration;

    public Animation() {
        this(DEFAULT_DURATION);
    }

    public Animation(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
