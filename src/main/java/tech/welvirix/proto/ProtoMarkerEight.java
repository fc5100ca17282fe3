/*
 * Empty abstract class with no members, used only as a type.
 */
package tech.welvirix.proto;

public abstract class ProtoMarkerEight {}
