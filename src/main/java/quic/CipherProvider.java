/*
 * Supplies an untyped Function whose input and output types are left to callers.
 */
package quic;

import java.util.function.Function;

public interface CipherProvider {

    Function getFunction();
}
