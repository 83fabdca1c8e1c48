// Stand-in for the Unity LevelPlay SDK (not served here): the configuration passed on init success; it carries no
// values.
package com.unity3d.mediation;

public class LevelPlayConfiguration {
}
