package com.welmerex.gaea.client.html.view;

/**
 * Calls the owner's script callback with a null value and -1.
 */
final class JsCallTask implements Runnable {
    final PoiAddrSearchListener holder;

    JsCallTask(PoiAddrSearchListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // The call is skipped when no callback is set.
        if (holder.owner.onPoiFunc != null) {
            holder.owner.getDocument().script.callJSFunction(
                    holder.owner.onPoiFunc, new Object[]{null, Integer.valueOf(-1)});
        }
    }
}
