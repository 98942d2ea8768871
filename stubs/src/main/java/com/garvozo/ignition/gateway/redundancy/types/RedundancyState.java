// Stand-in for the host platform's redundancy state.
package com.garvozo.ignition.gateway.redundancy.types;

public class RedundancyState {
    public enum ActivityLevel {
        Cold, Warm, Active;

        public boolean isWarm() {
            return this != Cold;
        }
    }

    private final ActivityLevel activityLevel;

    public RedundancyState(ActivityLevel activityLevel) {
        this.activityLevel = activityLevel;
    }

    public ActivityLevel getActivityLevel() {
        return activityLevel;
    }
}
