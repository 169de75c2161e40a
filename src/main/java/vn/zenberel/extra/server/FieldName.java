/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package vn.zenberel.extra.server;

public class FieldName {
}
