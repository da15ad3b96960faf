/*
 * Builds, once when the class is first initialized, a table that turns a SystemImage constant's
 * ordinal into a fixed number from 1 to 108. Because the table is keyed by ordinal, the number for
 * a given image stays the same even if the enum's declaration order changes. The array gets one
 * int slot per constant in the loaded enum. The static block then writes each named constant's
 * fixed number into the slot at that constant's ordinal. Each write sits in its own try block, so
 * a constant absent from the loaded enum only leaves its own slot unwritten.
 */
package com.welmerex.gaea.client.html.view;

/**
 * 系统图片枚举序号到固定编号（从 1 开始）的映射；当前版本中不存在的枚举项会被跳过。
 */
class SystemImageOrdinalMap {
    /**
     * The array is sized from values().length at initialization, so every ordinal() of the loaded
     * enum is a valid index from 0 to the constant count minus one. Slots no block below fills
     * keep Java's default of 0, the only value outside 1 to 108 the table can hold. final fixes
     * only the reference; the contents are written by the static block. For example, with 108
     * constants the indices run 0 to 107.
     */
    static final int[] ORDINAL_MAP = new int[SystemImage.values().length];

    static {
        // The JVM resolves a reference to an enum constant when it is first used. If
        // SYSTEM_IMAGE_FILESET_HEAD is missing from the SystemImage class actually loaded, this
        // access throws NoSuchFieldError. Catching it skips just this one assignment and lets the
        // rest of the block run. Without the per-entry catch, one missing constant would end the
        // static block with that error and leave the class unusable.
        try {
            // The number is tied to the constant, not to its position. If HEAD is ordinal 3 in the
            // loaded enum, slot 3 receives 1. If the enum is reordered so HEAD becomes ordinal 0,
            // slot 0 receives 1 instead, and a lookup by HEAD.ordinal() still yields 1.
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_FILESET_HEAD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_FILESET_EXPAND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_FILESET_COLLAPSE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_FILESET_ICON.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            // RADIO_* constants take 5 through 8 and CHECKBOX_* take 9 through 12. Both groups use
            // the same order: NORMAL, NORMAL_DIS, SELECTED, SELECTED_DIS. So the suffix decides
            // the offset within each group, e.g. SELECTED is 7 for radio and 11 for checkbox.
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_RADIO_NORMAL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_RADIO_NORMAL_DIS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_RADIO_SELECTED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_RADIO_SELECTED_DIS.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_TREE_DEPLOY.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_TREE_UNDEPLOY.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            // Numbers follow the order of these blocks, one per block, with no gaps or repeats
            // from 1 to 108, so no two constants share a number. A repeated literal here would
            // make two images indistinguishable through this table.
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_ERROR.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_WAIT.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_OPTION_SELECTED.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_MENU_ARROW_RIGHT.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            // The PREVIEW_* entries from PREV through NORMAL_D come in triples: plain, _S and _D.
            // Each plain form is one less than its _S form and two less than its _D form. For PREV
            // that is 19, 20 and 21; for FULL it is 31, 32 and 33.
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_PREV.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_PREV_S.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_PREV_D.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_NEXT.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_NEXT_S.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_NEXT_D.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_UP.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_UP_S.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_UP_D.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_DOWNSIZING.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_DOWNSIZING_S.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_DOWNSIZING_D.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_FULL.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_FULL_S.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_FULL_D.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_NORMAL.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_NORMAL_S.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_NORMAL_D.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_MENUBARBG.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            // Name prefixes change from here on (SYSTEM_ICON_, SYSTEM_MSGBOX_, SYSTEM_FILE_ and
            // others), but the numbering simply continues from 37 to 38. The number therefore does
            // not encode which prefix group a constant belongs to.
            ORDINAL_MAP[SystemImage.SYSTEM_ICON_DECODE.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_ICON_HSWSCANDECODE.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_ICON_PRINTER.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_ICON_DATE.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_MSGBOX_INFO.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_MSGBOX_ALARM.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_MSGBOX_ASK.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_MSGBOX_ERROR.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_ICON_TIME.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_SELECT_ICON.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_CAMERA_ICON.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_RECORD_ICON.ordinal()] = 49;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_RECORD_MIDDLE_ICON.ordinal()] = 50;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_FILE_ICON.ordinal()] = 51;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_FILE_DOC.ordinal()] = 52;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_FILE_PDF.ordinal()] = 53;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_FILE_ZIP.ordinal()] = 54;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_FILE_REGULAR.ordinal()] = 55;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_FILE_PLAY.ordinal()] = 56;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_FILE_PIC.ordinal()] = 57;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_FILE_EXCEL.ordinal()] = 58;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_FILE_MUSIC.ordinal()] = 59;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_FILE_PPT.ordinal()] = 60;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_FILE_UNKOWN.ordinal()] = 61;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_HANDSIGN_DELETE.ordinal()] = 62;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_COMMON_OVERLAY.ordinal()] = 63;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_COMMON_OVERLAY_CLICK.ordinal()] = 64;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_FILEBROWER_UP_ICON.ordinal()] = 65;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_HANDSIGN_OK.ordinal()] = 66;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_POPMENU_ICON.ordinal()] = 67;
        } catch (NoSuchFieldError e) {}
        // TITLEBAR_BACK_CLICK gets 68, before TITLEBAR_BACK at 69, while TITLEBAR_OK gets 70,
        // before OK_CLICK at 71. The plain and _CLICK variants therefore have no common offset,
        // and adding 1 to get from one variant to the other holds for only one of the two pairs.
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_TITLEBAR_BACK_CLICK.ordinal()] = 68;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_TITLEBAR_BACK.ordinal()] = 69;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_TITLEBAR_OK.ordinal()] = 70;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_TITLEBAR_OK_CLICK.ordinal()] = 71;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_TITLEBAR_OVERLAY.ordinal()] = 72;
        } catch (NoSuchFieldError e) {}
        try {
            // The ATTACHBROWSER_* constants hold the consecutive run 73 to 81. Each value is a
            // literal, so a constant missing from the loaded enum leaves its number unassigned
            // rather than shifting later numbers down.
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_FIRST.ordinal()] = 73;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_LAST.ordinal()] = 74;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_PREV.ordinal()] = 75;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_NEXT.ordinal()] = 76;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_TOPIC.ordinal()] = 77;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_TOTEXT.ordinal()] = 78;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_CLOSE.ordinal()] = 79;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_CLOSE_BACKGROUND.ordinal()] = 80;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_BACKGROUND.ordinal()] = 81;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_CANERA_DELETE.ordinal()] = 82;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_CANERA_PHOTO_NOPICTURE.ordinal()] = 83;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SMALLBUBBLES_OVERLAY.ordinal()] = 84;
        } catch (NoSuchFieldError e) {}
        try {
            // SIGNATURE_* entries pair each plain image with its _SELECTED form at the next
            // number. The pairs run EDIT 85/86, PENSIZE 87/88, PENCOLOR 89/90, DELETE 91/92,
            // SUBMIT 93/94 and CANCEL 95/96.
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_EDIT.ordinal()] = 85;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_EDIT_SELECTED.ordinal()] = 86;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_PENSIZE.ordinal()] = 87;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_PENSIZE_SELECTED.ordinal()] = 88;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_PENCOLOR.ordinal()] = 89;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_PENCOLOR_SELECTED.ordinal()] = 90;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_DELETE.ordinal()] = 91;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_DELETE_SELECTED.ordinal()] = 92;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_SUBMIT.ordinal()] = 93;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_SUBMIT_SELECTED.ordinal()] = 94;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_CANCEL.ordinal()] = 95;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_CANCEL_SELECTED.ordinal()] = 96;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_HANDSIGN_SELECTED_PENCOLOR.ordinal()] = 97;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_PREVIEW_PRELOAD.ordinal()] = 98;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_TABBAR_ARROW_LEFT.ordinal()] = 99;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_TABBAR_ARROW_RIGHT.ordinal()] = 100;
        } catch (NoSuchFieldError e) {}
        try {
            // SLIDER_* entries do not keep pairs together. EXTURE gets 101 and its _SELECTED form
            // 104, and SIMPLE gets 102 and its _SELECTED form 105, with OVERLAY at 103 between
            // them.
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SLIDER_EXTURE.ordinal()] = 101;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SLIDER_SIMPLE.ordinal()] = 102;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SLIDER_OVERLAY.ordinal()] = 103;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SLIDER_EXTURE_SELECTED.ordinal()] = 104;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SLIDER_SIMPLE_SELECTED.ordinal()] = 105;
        } catch (NoSuchFieldError e) {}
        try {
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SLIDER_POPBG.ordinal()] = 106;
        } catch (NoSuchFieldError e) {}
        try {
            // SIGNATURE_PENSIZE_USE and _WRITE are numbered 107 and 108, after the slider entries,
            // not next to the other SIGNATURE_PENSIZE entries at 87 and 88. Numbers within a name
            // prefix are therefore not always contiguous.
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_PENSIZE_USE.ordinal()] = 107;
        } catch (NoSuchFieldError e) {}
        try {
            // 108 is the highest number assigned, and the static block ends here. Any constant in
            // the loaded enum that none of these blocks names keeps 0 in its slot. A reader seeing
            // 0 can tell that constant has no fixed number in this table.
            ORDINAL_MAP[SystemImage.SYSTEM_IMAGE_SIGNATURE_PENSIZE_WRITE.ordinal()] = 108;
        } catch (NoSuchFieldError e) {}
    }
}
