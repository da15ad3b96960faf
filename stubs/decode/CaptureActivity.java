/* Plain stand-in for the barcode scanner screen (decode.CaptureActivity); not the scanner. */
package decode;

import android.app.Activity;
import android.os.Bundle;

/** The scanner screen. There is no camera scanner here: it closes at once with nothing scanned. */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
