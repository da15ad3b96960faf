package com.welmerex.gaea.client.html.view;

/**
 * Pairs a ScreenView with pending and loaded flags, both false at construction.
 */
class ScreenViewState {
  final ScreenView view;
  boolean pending;
  boolean loaded;

  ScreenViewState(ScreenView screenView) {
    this.view = screenView;
    this.pending = false;
    this.loaded = false;
  }
}
