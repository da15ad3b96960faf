/*
 * Handles the handwriting screen's mode button: the paint helper is dismissed on every click, and
 * only the button with id exmobi_btn_take_photo switches the drawing view between two modes. Each
 * branch toggles the view's mode, sets the slider's pen size, highlights one of the two title-bar
 * buttons, sets the color and the hand type. The view is redrawn after either branch.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.html.view.ViewSizeConfig;
import com.welmerex.gaea.client.image.AppUtils;

final class HandwritingToggleListener
  implements View.OnClickListener
{
  final HandwritingActivity activity;
  
  HandwritingToggleListener(HandwritingActivity paramHandwritingActivity)
  {
    this.activity = paramHandwritingActivity;
  }
  
  public void onClick(View paramView)
  {
	  activity.paintHelper.dismiss();
	  // Any other button only dismisses the paint helper.
	  if (paramView.getId() == AppUtils.getResourceId(activity, "R.id.exmobi_btn_take_photo"))
	  {
		  activity.paintSlider.dismissWidget();
		  // The branch is chosen by comparing the view's current mode with
		  // ViewSizeConfig.defaultRows, before toggleMode changes it.
		  if (activity.handImage.getMode() == ViewSizeConfig.defaultRows)
		  {
			  activity.handImage.toggleMode();
			  activity.paintSlider.setPenSize(ViewSizeConfig.defaultLineWidth);
			  activity.writeButton2.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_titlebar_ok_click"));
			  activity.writeButton.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_titlebar_ok"));
			  // The color is taken from the adapter's color array at the selected index.
			  activity.handImage.setColor(activity.colorAdapter.colors[activity.colorAdapter.getSelectedIndex()]);
			  activity.handImage.setHandType(false);
		  }
		  else
		  {
			  activity.handImage.toggleMode();
			  activity.paintSlider.setPenSize(ViewSizeConfig.minSpacing);
			  activity.writeButton.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_titlebar_ok_click"));
			  activity.writeButton2.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_titlebar_ok"));
			  activity.handImage.setColor(activity.colorAdapter.getSelectedIndex());
			  activity.handImage.setHandType(true);
			  // Only this branch clears the canvas, so strokes already drawn are discarded when
			  // switching this way.
			  activity.handImage.clearCanvas();
		  }
		  // postInvalidate requests a redraw after the mode change and may be called from any
		  // thread.
		  activity.handImage.postInvalidate();
	  }
  }
}
