// Stand-in for the Unity LevelPlay SDK (not served here): an init request; the app key is accepted and ignored.
package com.unity3d.mediation;

public class LevelPlayInitRequest {
    private LevelPlayInitRequest() {
    }

    public static class Builder {
        public Builder(String appKey) {
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest();
        }
    }
}
