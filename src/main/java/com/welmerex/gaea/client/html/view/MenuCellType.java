/*
 * Lists the three kinds of cell content: text only, icon only, or icon with text.
 */
package com.welmerex.gaea.client.html.view;

enum MenuCellType{
    MENUCELLTYPE_TEXT, // 块为纯文本块
    MENUCELLTYPE_IMAGE, // 块为纯图标显示
    MENUCELLTYPE_MIX, // 块为图标与文本的混合方式
}
