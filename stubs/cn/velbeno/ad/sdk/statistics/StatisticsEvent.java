package cn.velbeno.ad.sdk.statistics;

/**
 * Stand-in for the vendor ad SDK's user-activity counter, told of each key and touch (the idle
 * timer of its screensaver); it only counts them, as no screensaver ads are shown.
 */
public final class StatisticsEvent {
    private static final StatisticsEvent INSTANCE = new StatisticsEvent();
    private int updates;

    private StatisticsEvent() {
    }

    public static StatisticsEvent getInstance() {
        return INSTANCE;
    }

    public void update() {
        updates++;
    }

    public int getUpdateCount() {
        return updates;
    }
}
