package sk.soltanor.wall.clock;

/**
 * Settings shared by the clock view, the clock screen and the application.
 */
public class AppSettings {
    /** Plays a tick each second. The Sound menu item switches it. */
    public static boolean soundOn;
    /** Set on the first foreground event, so that ads begin from the second one. */
    public static boolean skipSplash;
}
