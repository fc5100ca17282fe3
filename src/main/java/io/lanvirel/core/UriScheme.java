/*
 * Enumerates the recognized URI schemes by their lower-case names.
 */
package io.lanvirel.core;

public enum UriScheme {

    https,
    http,

    pns,
    ipfs,
    magnet,
    file
            ;
}
