/*
 * Declares an empty final class with no members or behavior.
 */
package vn.zenberel.utils;

public final class FontManager {

}
