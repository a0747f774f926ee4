/*
 * Holds a public constant array of five integer resource ids.
 */
package app.res;

public final class ResourceIds {
    // Resource ids
    public static final int[] ids = {
        2130903110,
        2130903209,
        2130903511,
        2130903528,
        2130903529
    };
}
