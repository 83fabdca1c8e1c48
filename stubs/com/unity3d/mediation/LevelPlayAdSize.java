// Stand-in for the Unity LevelPlay SDK (not served here): a banner size; it carries no values.
package com.unity3d.mediation;

public class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize();

    private LevelPlayAdSize() {
    }
}
