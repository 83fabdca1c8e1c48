// Stand-in for the Unity LevelPlay SDK (not served here): the error type of an ad; none is ever produced.
package com.unity3d.mediation;

public class LevelPlayAdError {
}
