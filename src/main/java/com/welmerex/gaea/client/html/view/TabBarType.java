/*
 * Package-private enum listing the tab bar types.
 */
package com.welmerex.gaea.client.html.view;

enum TabBarType
{
	TABBARTYPE_TRAPEZIA, TABBARTYPE_RECT,TABBARTYPE_SLIDE,TABBARTYPE_MIXTYPE_H,TABBARTYPE_MIXTYPE_V,TABBARTYPE_MIXTYPE_TEXT;
};
