/*
 * Empty public class declaring no fields, methods or constructors of its own.
 */
package daltevex.metatex3;

public class Locator {
}
