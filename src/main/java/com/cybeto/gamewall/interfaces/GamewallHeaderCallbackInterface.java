/*
 * Empty callback type that GameWallView implements and hands to its header.
 */
package com.cybeto.gamewall.interfaces;

public interface GamewallHeaderCallbackInterface {
}
