/*
 * A form view for push notification settings. When attached, it restores each push_channel
 * checkbox from the saved app config extras. It then turns every ispush checkbox on when any
 * channel, checked or hidden, is saved as true. On submit it splits the form fields into channels
 * to register, channels to drop, the ispush switch and the remaining fields. The remaining fields
 * are attached as parameters to each registered channel before the lists go to a PushRegistrar.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.model.AppEntry;
import com.welmerex.xpush.register.PushRegistrar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PushSettingsView extends DefaultImageHolder {

    public PushSettingsView(HtmlElement element) {
        super(element);
    }

    @Override
    public void onLayout(int width, int height, int x, int y, Context context) {
        super.onLayout(width, height, x, y, context);

        // Replaces whatever width the default layout computed, so the view always spans the full
        // width it was given.
        contentSize2.x = width;
    }

    @Override
    public void attachToParent(ViewElement e, Context context) {
        super.attachToParent(e, context);

        // 初始化本地已存的取值
        ArrayList<ViewElement> pChannels = new ArrayList<ViewElement>();
        collectByName("push_channel", pChannels);

        AppConfig ac = GlobalConfig.getSetting();
        // Becomes true once any push_channel element has its value saved as true, and then drives
        // the ispush checkboxes below.
        boolean isCheked = false;
        for (int i = 0; i < pChannels.size(); i++) {
            ViewElement c = pChannels.get(i);
            // Only type-51 elements are read, split by display text into checkboxes and hidden
            // inputs; all other elements are skipped.
            if (c.getElementType() == 51 && c.getDisplayText().equals("checkbox")) {
                CheckBoxView child = (CheckBoxView) c;
                // The element's value is the key into the saved extras. A missing key, or any
                // value other than the string true, leaves the box as it is.
                if (ac.extras.containsKey(child.getValue())) {
                    if (((String) ac.extras.get(child.getValue())).equals("true")) {
                        child.setChecked(true);

                        isCheked = true;
                    }
                }
            } else if (c.getElementType() == 51 && c.getDisplayText().equals("hidden")) {
                // A hidden channel has no check state to restore, but it still counts toward
                // isCheked.
                HiddenInputView child = (HiddenInputView) c;
                if (ac.extras.containsKey(child.getValue())) {
                    if (((String) ac.extras.get(child.getValue())).equals("true")) {
                        isCheked = true;
                    }
                }
            }
        }

        ArrayList<ViewElement> binder = new ArrayList<ViewElement>();
        collectByName("ispush", binder);
        // Every ispush checkbox is set, on or off, so with no channel saved as true each one is
        // explicitly unchecked.
        for (int i = 0; i < binder.size(); i++) {
            ViewElement c = binder.get(i);
            if (c.getElementType() == 51 && c.getDisplayText().equals("checkbox")) {
                ((CheckBoxView) c).setChecked(isCheked);
            }
        }

    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void submit() {
        HeaderMap headers = getFormData();
        List<AppEntry> eArray = new ArrayList<AppEntry>();
        List<AppEntry> uArray = new ArrayList<AppEntry>();
        HeaderMap loadHeaders = new HeaderMap();
        // Walks every pair by index, so repeated push_channel names each yield their own entry.
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.keyAt(i);
            String value = headers.valueAt(i);
            // Empty channel values are skipped, so no entry has an empty package name.
            if (name.equals("push_channel")) {
                if (value.length() > 0) {
                    AppEntry entry = new AppEntry();
                    entry.packageName = value;
                    eArray.add(entry);
                }
            } else if (name.equals("unpush_channel")) {
                if (value.length() > 0) {
                    AppEntry unEntry = new AppEntry();
                    unEntry.packageName = value;
                    uArray.add(unEntry);
                }
            } else if (name.equals("ispush")) {

            } else {
                // Any field other than the three special names becomes a shared parameter for the
                // registered channels; ispush is read separately below through headers.get.
                loadHeaders.add(name, value);

            }
        }
        // Each register entry gets every shared field as its own one-pair map, in form order; e.g.
        // push_channel=a, push_channel=b and user=x give entries a and b, each with paramList
        // [{user=x}]. The unpush_channel entries get no parameters.
        for (AppEntry entry : eArray) {
            for (int i = 0; loadHeaders != null && i < loadHeaders.size(); i++) {
                LinkedHashMap<String, String> header = new LinkedHashMap<String, String>();
                header.put(loadHeaders.keyAt(i), loadHeaders.valueAt(i));
                entry.paramList.add(header);
            }
        }

        // The saved push server state is reloaded from the app's private shared preferences when
        // the cached version is missing, empty or has a first digit below 4. For example, 3.2
        // reloads and 4.0 keeps the cached values. A first character that is not a digit makes
        // parseInt throw NumberFormatException.
        if (AppContextHolder.pushServerVersion == null || AppContextHolder.pushServerVersion.length() == 0
                || (AppContextHolder.pushServerVersion.length() > 0 && Integer.parseInt(AppContextHolder.pushServerVersion
                        .substring(0, 1)) < 4)) {
            SharedPreferences pre = GaeaMain.getTopActivity()
                    .getSharedPreferences(GaeaMain.getTopActivity().getPackageName(),
                            Context.MODE_PRIVATE);
            AppContextHolder.pushServerVersion = pre.getString("pushServerVersion", "");
            AppContextHolder.pushPNSUrl = pre.getString("pushPNSUrl", "");
            AppContextHolder.pushSubscribed = pre.getBoolean("pushSubscribed", false);
        }

        // The registrar is built on the page's host context.
        PushRegistrar registrar = new PushRegistrar(getDocument().hostContext);

        String ispush = headers.get("ispush");
        // A non-blank ispush value chooses a single upload: the value true sends the ticked
        // channels with true, and any other value sends them with false.
        if (ispush != null && ispush.trim().length() > 0) {
            if (ispush.equals("true")) {
                if (eArray != null && eArray.size() > 0)
                    registrar.uploadInfoList(eArray, true, getPageName());
            } else {
                // With push switched off, the channels still ticked (eArray) are the ones dropped;
                // uArray is only checked for null.
                if (uArray != null && eArray.size() > 0)
                    registrar.uploadInfoList(eArray, false, getPageName());
            }

        } else {
            // Without an ispush field both lists are sent, each only when non-empty: the
            // push_channel entries first with true, then the unpush_channel entries with false.
            if (eArray != null && eArray.size() > 0)
                registrar.uploadInfoList(eArray, true, getPageName());

            if (uArray != null && uArray.size() > 0)
                registrar.uploadInfoList(uArray, false, getPageName());
        }

    }
}
