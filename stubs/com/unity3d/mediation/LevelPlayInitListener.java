// Stand-in for the Unity LevelPlay SDK (not served here): the result of init.
package com.unity3d.mediation;

public interface LevelPlayInitListener {
    void onInitFailed(LevelPlayInitError initError);

    void onInitSuccess(LevelPlayConfiguration configuration);
}
