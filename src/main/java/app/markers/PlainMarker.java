/*
 * Holds only an empty public class body with the default constructor.
 */
package app.markers;

public class PlainMarker {}
