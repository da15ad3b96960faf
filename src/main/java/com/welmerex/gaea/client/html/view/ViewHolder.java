/*
 * An ElementRow built for a DrawerView, which it also keeps in page.
 */
package com.welmerex.gaea.client.html.view;

class ViewHolder extends ElementRow {
    final DrawerView page;

    public ViewHolder(DrawerView page) {
        super(page);
        this.page = page;
    }
}
