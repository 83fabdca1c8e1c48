// Stand-in for the Unity LevelPlay SDK (not served here): the info passed with ad events; it carries no values.
package com.unity3d.mediation;

public class LevelPlayAdInfo {
}
