/*
 * Names two network modes, lanvirel and pns, in lower case.
 */
package io.lanvirel.core;

public enum NetworkMode {
    lanvirel,
    pns
}
