package styleable;

/**
 * Attribute arrays that the views ask for. AnalogClock1 reads no attribute of its own.
 */
public final class Styleable {
    public static final int[] AnalogClock1 = {};
}
