/*
 * Callbacks for a game's own reward or vault item as it is shown, clicked, collected and becomes
 * active.
 */
package com.cybeto.gamewall.interfaces;

public interface OnRewardIconListener {

    void onRewardShow(Bee7InnerApp innerApp);

    void onRewardClick(Bee7InnerApp innerApp);

    void onRewardCollect(Bee7InnerApp innerApp);

    void onRewardActive(Bee7InnerApp innerApp);
}
