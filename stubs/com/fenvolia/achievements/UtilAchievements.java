package com.fenvolia.achievements;

import android.content.Context;

/**
 * Stand-in for the Google Play Games achievements helper. No games service here: no achievement
 * is unlocked.
 */
public class UtilAchievements {

    public static void unlockAchievement(Context context, int achievementId) {
    }

    public static void unlockAchievementAsync(Context context, int achievementId) {
    }
}
