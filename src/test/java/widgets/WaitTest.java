/*
 * Checks that one Wait with a single empty action, run twice in a row, leaves two shown dialogs
 * that are both closed after AppTestSupport.settle().
 */
package widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import jrm50.jrm.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WaitTest {

	/** One Wait run twice, the second time while the first still runs: each run closes its own dialog. */
	@Test
	public void eachRunClosesItsOwnDialog() {
		Wait wait = new Wait(Robolectric.buildActivity(Activity.class).setup().get(), "");
		wait.AddAction(new Wait.Action() {
			public void OnDo() {
			}

			public void OnFinish() {
			}
		});
		wait.Run();
		wait.Run();
		AppTestSupport.settle();
		// Two shown dialogs means the second Run did not reuse the dialog of the first.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
	}
}
