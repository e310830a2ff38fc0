/*
 * Empty class in the app package; it declares no members.
 */
package com.evtetec.ZeDetective;

public final class Manifest {
}
