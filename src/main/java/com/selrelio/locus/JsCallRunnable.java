/*
 * Calls the script function in DrawPatternActivity.jsCallback on the stored page's script with no
 * arguments; the poster checks these are non-null first.
 */
package com.selrelio.locus;

final class JsCallRunnable implements Runnable {
  final DrawPatternListener listener;

  JsCallRunnable(DrawPatternListener paramDrawPatternListener) {
    listener = paramDrawPatternListener;
  }

  public void run() {
    DrawPatternActivity.page.script.callJSFunction(DrawPatternActivity.jsCallback, new Object[0]);
  }
}
