package com.brareno.eula;

/**
 * Set by the game: whether night advertising needs a consent of its own.
 */
public class PPEulaConfig {
    private static boolean useMarketingNight;

    public static boolean useMarketingNight() {
        return useMarketingNight;
    }

    public static void setUseMarketingNight(boolean use) {
        useMarketingNight = use;
    }
}
