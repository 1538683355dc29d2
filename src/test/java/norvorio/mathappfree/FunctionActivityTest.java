/*
 * Follows the path from the start screen's functions button into FunctionActivity. The started
 * intent is built into a running activity, its list holds 72 entries, tapping a row opens a dialog
 * with that function's HTML page, and the up arrow leads back to MainActivity.
 */
package norvorio.mathappfree;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {

    /**
     * Clicks a row, using it as both position and id, then reads the page shown by the newest
     * AlertDialog, which is the one that click opened.
     */
    private static String openRow(ListView list, int row) {
        list.performItemClick(null, row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return Screens.page(shadowOf(dialog).getView());
    }

    @Test
    public void listsTheFunctionsOpensTheirPagesAndLeadsBack() {
        MainActivity main = Screens.open(0);
        main.findViewById(R.id.functions).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The activity is built from the intent the button actually started, and setup takes it
        // through create, start and resume.
        FunctionActivity functions = Robolectric.buildActivity(FunctionActivity.class, started).setup().get();

        ListView list = functions.findViewById(R.id.listview);
        // With 72 rows, indexes 0 and 71 are the first entry, Abs, and the last, Zeta.
        assertEquals(72, list.getAdapter().getCount());
        assertThat(openRow(list, 0), containsString("<h1>Abs</h1>\n<p>The absolute value"));
        assertThat(openRow(list, 71), containsString("<h1>Zeta</h1>\n<p>The Riemann zeta function.</p>\n"
                + "<p>Example: <code>Zeta(2)</code> gives <code>Pi^2/6</code></p>"));

        // The up arrow navigates up to the parent activity that the manifest names.
        assertTrue(shadowOf(functions).clickMenuItem(android.R.id.home));
        // The parent activity comes from the manifest's declaration, so it must name MainActivity.
        assertEquals(MainActivity.class.getName(), functions.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
