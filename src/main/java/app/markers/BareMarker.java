/*
 * An empty public class with only the implicit default constructor.
 */
package app.markers;

public class BareMarker {}
