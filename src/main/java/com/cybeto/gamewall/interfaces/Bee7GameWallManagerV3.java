/*
 * Declares no methods, so it serves purely as a type that classes can implement.
 */
package com.cybeto.gamewall.interfaces;

public interface Bee7GameWallManagerV3 {
}
