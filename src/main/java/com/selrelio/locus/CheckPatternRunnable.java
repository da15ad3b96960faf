/*
 * Checks whether the pattern page set in LocusPassWordView exists as a local file for the current
 * page's app. If it does, that page is opened from the current page and the older pages are
 * closed. If no such page is set or its file is absent, the activity's noPatternPage flag is set.
 * Nothing happens when no page stack is current.
 */
package com.selrelio.locus;

import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;

final class CheckPatternRunnable implements Runnable {
  final DrawPatternActivity activity;

  CheckPatternRunnable(DrawPatternActivity paramDrawPatternActivity) {
    activity = paramDrawPatternActivity;
  }

  public void run() {
    boolean bool = false;
    EventDispatcher localEventDispatcher = EventDispatcher.getInstance();
    PageStack localPageStack1 = (PageStack)localEventDispatcher.getHandler(0);
    PageStack2 localPageStack2 = localPageStack1.currentPage();
    if (localPageStack2 != null) {
      String psw = LocusPassWordView.getPatternPage();
      // A null or empty setting leaves bool false, so the else branch below marks the activity as
      // lacking a pattern page.
      if ((psw != null) && (psw.length() > 0)) {
        HtmlPage localHtmlPage1 = (HtmlPage)localPageStack2.getCurrentPage();
        String str2 = AppUtils.resolveUrl(localHtmlPage1.appId,  psw,  localHtmlPage1.pageToken,  localHtmlPage1.pushIdentifier);

        // The resolved URL is used as a file path, and only an existing file counts as a usable
        // pattern page.
        File file = new File(str2);
        if (file.exists()) bool = true;
      }
      if (bool)
      {
        HtmlPage localHtmlPage2 = (HtmlPage)localPageStack2.getCurrentPage();
        String str1 = AppUtils.resolveUrl(localHtmlPage2.appId,  psw,  localHtmlPage2.pageToken,  localHtmlPage2.pushIdentifier);
        // The size is read before openLink, so the loop closes only as many pages as the stack
        // held then. For example, a stack of 3 gets three closePage calls, each on index 0.
        int i = localPageStack2.getPageStack().size();
        if (str1 != null)
          localHtmlPage2.openLink(new HtmlAction(str1, (short) 1, localHtmlPage2.appId), null, false, localHtmlPage2.hostContext);

        for (int j = 0; j < i; j++)
          ((HtmlPage)localPageStack2.getPageStack().get(0)).closePage(localHtmlPage2.getContext(), false);
      }
      else {
        activity.noPatternPage = true;
      }
    }
  }
}
