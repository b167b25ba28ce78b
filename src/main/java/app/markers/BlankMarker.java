/*
 * Declares a public class with no members besides its default constructor.
 */
package app.markers;

public class BlankMarker {}
