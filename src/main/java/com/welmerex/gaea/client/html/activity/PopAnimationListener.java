/*
 * Ends a dialog's press animation by acting on where the touch landed. The animation and touch
 * flags are cleared first, then the touch point picks one of three paths: cancel, OK, or just
 * closing the window. Cancelling also takes the dialog off the dialog list of the page stack that
 * EventDispatcher returns for handler 0.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.animation.Animation;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;

final class PopAnimationListener
  implements Animation.AnimationListener
{
  final ConfirmDialog page;
  final CanvasUpdateMessage item;
  final ConfirmDialog window;
  
  PopAnimationListener(ConfirmDialog paramPage, CanvasUpdateMessage paramItem, ConfirmDialog paramWindow)
  {
    this.page = paramPage;
    this.item = paramItem;
    this.window = paramWindow;
  }
  
  public void onAnimationEnd(Animation paramAnimation)
  {
    page.animating = false;
    page.touchDown = false;
    page.touchMoved = false;
    if ((AlertType.ALERT_ALARM != page.alertType) && (AlertType.ALERT_INFO == page.alertType)) {}
    // The cancel area counts only for ALERT_ASK dialogs; for other types a touch there falls
    // through to the OK check.
    if ((AlertType.ALERT_ASK == page.alertType) && (page.cancelArea.contains(item.x, item.y)))
    {
      window.cancel();
      // The dialog is removed only when the stack, its list and the entry all exist, and before
      // performCancel runs.
      PageStack stack = (PageStack)EventDispatcher.getInstance().getHandler(0);
      if ((stack != null) && (stack.dialogs != null) && (stack.dialogs.contains(page))) {
        stack.dialogs.remove(page);
      }
      page.performCancel();
    }
    else if (page.okArea.contains(item.x, item.y))
    {
      window.cancel();
      page.performOk();
    }
    else
    {
      // A touch outside both areas closes the window with no callback.
      window.cancel();
    }
  }
  
  public void onAnimationRepeat(Animation animation) {}
  
  public void onAnimationStart(Animation paramAnimation)
  {
    // Set while the animation plays; onAnimationEnd clears it.
    page.animating = true;
  }
}
