package cn.velbeno.ad.sdk.statistics;

/**
 * Stand-in for the vendor ad SDK's user-activity counter, told of each key and touch; with no
 * screensaver ads nothing reads it.
 */
public final class StatisticsEvent {
    private static final StatisticsEvent INSTANCE = new StatisticsEvent();

    private StatisticsEvent() {
    }

    public static StatisticsEvent getInstance() {
        return INSTANCE;
    }

    public void update() {
    }
}
