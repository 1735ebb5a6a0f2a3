/*
 * Holds screen width, height and density in static fields for shared use.
 */
package utils;

public class Variable {
    public static int WIDTH, HEIGHT;
    public static float DENSITY;
}
