/*
 * Covers the start screen and a tool's result card through the Screens helpers. It checks that
 * each pick mounts exactly one tool screen, that the functions button starts FunctionActivity, the
 * modulo card's copy, clear and delete buttons, and the derivative input's suggestions, keyboard
 * hiding and Done key.
 */
package norvorio.mathappfree;

import static norvorio.mathappfree.Screens.calculate;
import static norvorio.mathappfree.Screens.idle;
import static norvorio.mathappfree.Screens.type;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The root layout ids are listed in spinner order, so index i is the root of the fragment that
     * newTool builds for position i.
     */
    private static final int[] SCREENS = {R.id.parent_area, R.id.parent_circumference, R.id.parent_perimeter,
            R.id.parent_volume, R.id.parent_pythagorean, R.id.parent_combination, R.id.parent_permutation,
            R.id.parent_derivative, R.id.parent_integrate, R.id.parent_limit, R.id.parent_simplify, R.id.parent_solve,
            R.id.parent_divisors, R.id.parent_gcdlcm, R.id.parent_modulo};

    @Test
    public void startReachesEveryToolAndTheFunctionReference() {
        MainActivity a = Screens.open(0);
        for (int tool = 0; tool < SCREENS.length; tool++) {
            Screens.pick(a, R.id.tools, tool);
            for (int screen : SCREENS) {
                // After each pick, only that tool's root layout can be found. The replaced
                // fragment's views are gone.
                assertEquals(screen == SCREENS[tool], a.findViewById(screen) != null);
            }
        }
        a.findViewById(R.id.functions).performClick();
        assertEquals(FunctionActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultCardCopiesClearsAndCloses() {
        MainActivity a = Screens.open(14);
        // With both inputs empty, calculate gives null and a toast asks for values.
        assertNull(calculate(a, R.id.modulobutton, R.id.mathviewmodulo));
        assertEquals("Please enter values", ShadowToast.getTextOfLatestToast());

        type(a, R.id.inputmoduloa, "2^10");
        type(a, R.id.inputmodulob, "1000");
        // 2^10 = 1024, and 1024 mod 1000 = 24.
        assertThat(calculate(a, R.id.modulobutton, R.id.mathviewmodulo), containsString("<mn>24</mn>"));
        a.findViewById(R.id.copymodulo).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the bare number on the clipboard, not the MathML, then shows a
        // toast and vibrates for 150 ms.
        assertEquals("24", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Answer Copied", ShadowToast.getTextOfLatestToast());
        assertEquals(150, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Clear empties both inputs but leaves the result visible. Only delete hides the result.
        a.findViewById(R.id.clearmodulo).performClick();
        assertEquals("", Screens.label(a, R.id.inputmoduloa));
        assertEquals("", Screens.label(a, R.id.inputmodulob));
        assertTrue(a.findViewById(R.id.mathviewmodulo).isShown());
        a.findViewById(R.id.deletemodulo).performClick();
        assertFalse(a.findViewById(R.id.mathviewmodulo).isShown());
    }

    /**
     * Appending text starts the suggestion filtering, whose results arrive through posted work.
     * Idling every looper lets the popup update before it is checked.
     */
    private static void typeKeys(MultiAutoCompleteTextView field, String keys) {
        field.append(keys);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        idle();
    }

    private static void assertOffered(MultiAutoCompleteTextView field, String suggestion) {
        assertTrue(field.isPopupShowing());
        ListAdapter suggestions = field.getAdapter();
        assertEquals(suggestion, suggestions.getItem(0));
    }

    @Test
    public void typingHelpSuggestsEachWordHidesTheKeyboardAndDoneCalculates() {
        MainActivity a = Screens.open(7);
        MultiAutoCompleteTextView field = (MultiAutoCompleteTextView) type(a, R.id.inputderivative, "");
        typeKeys(field, "Sq");
        assertOffered(field, "Sqrt");
        field.setListSelection(0);
        // Completion replaces the word "Sq" with "Sqrt " and adds exactly one space, which comes
        // from SpaceTokenizer.terminateToken.
        field.performCompletion();
        assertEquals("Sqrt ", field.getText().toString());

        typeKeys(field, "(x) + Fib");
        assertOffered(field, "Fibonacci");
        // Only the word after the last space, "Fib", is matched, so Fibonacci is the single
        // suggestion.
        assertEquals(1, field.getAdapter().getCount());

        InputMethodManager keyboard = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // An ACTION_DOWN touch on the screen's root layout must hide the soft keyboard.
        a.findViewById(R.id.parent_derivative).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        field.setText("x^2");
        // The Done key calculates without the button: x^2 gives 2·x, and the result view is shown.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertThat(Screens.page(a.findViewById(R.id.mathviewderivative)), containsString("<mn>2</mn><mo>&#0183;</mo><mi>x</mi>"));
        assertTrue(a.findViewById(R.id.mathviewderivative).isShown());
    }

    @Test
    public void spaceTokenizerSplitsAtSpacesAndEndsWithOneSpace() {
        SpaceTokenizer tokenizer = new SpaceTokenizer();
        String text = "Sin(x) Co + y";
        // In "Sin(x) Co + y" the spaces are at 6, 9 and 11. From 9, the start walks back past 'o'
        // and 'C' to 7. From 7, the end stops at the space at 9. From 12 it stops at the length,
        // 13. From 3 there is no space to the left, so the start is 0.
        assertEquals(7, tokenizer.findTokenStart(text, 9));
        assertEquals(9, tokenizer.findTokenEnd(text, 7));
        assertEquals(13, tokenizer.findTokenEnd(text, 12));
        assertEquals(0, tokenizer.findTokenStart(text, 3));

        assertEquals("Cos ", tokenizer.terminateToken("Cos").toString());
        // Text that already ends in a space is returned unchanged, so it never gets a second
        // space.
        assertEquals("Cos ", tokenizer.terminateToken("Cos ").toString());
        SpannableString styled = new SpannableString("Cos");
        StyleSpan bold = new StyleSpan(0);
        styled.setSpan(bold, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spanned ended = (Spanned) tokenizer.terminateToken(styled);
        assertEquals("Cos ", ended.toString());
        // The bold span is copied onto the lengthened text, so styling survives the added space.
        assertEquals(1, ended.getSpans(0, 4, StyleSpan.class).length);
    }
}
