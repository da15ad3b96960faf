/*
 * Runnable that, when run, makes the owning GaodeMapElement refresh its map.
 */
package com.welmerex.gaea.client.html.view;

final class InitViewRunnable implements Runnable {
  final GaodeMapElement owner;

  InitViewRunnable(GaodeMapElement owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    this.owner.refreshMap();
  }
}
