package base;

/**
 * The common superclass of the record-like classes, which give their own equals, hashCode and
 * toString.
 */
public abstract class ExtensionBase {
}
