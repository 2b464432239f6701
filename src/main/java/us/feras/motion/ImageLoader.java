/*
 * Declares an empty public class that has no fields or methods.
 */
package us.feras.motion;

public class ImageLoader {
}
