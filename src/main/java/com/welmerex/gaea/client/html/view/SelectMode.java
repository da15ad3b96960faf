/*
 * Six selection states; no behaviour is attached to them here.
 */
package com.welmerex.gaea.client.html.view;

public enum SelectMode {
  PENMOVE,
  SELECTRCEXTEND,
  SELECTRC,
  UPBTNRC,
  EXTEND,
  NOCLICK;
}
