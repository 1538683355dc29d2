package norvorio.mathappfree;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Drives the app as a user does: from MainActivity, through the tool spinner, fields and buttons. */
final class Screens {

    private Screens() {
    }

    /** Starts the app and chooses the tool at that position of the tool spinner. */
    static MainActivity open(int tool) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // Robolectric leaves the window marked as not visible to the user, which keeps popups such
        // as the suggestion list from showing; a device makes it visible once the activity is.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        pick(activity, R.id.tools, tool);
        return activity;
    }

    static void pick(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        idle();
    }

    /** Taps the field, which takes the focus, and types the text into it. */
    static TextView type(Activity activity, int field, String text) {
        TextView view = activity.findViewById(field);
        view.requestFocus();
        shadowOf(activity).setCurrentFocus(view);
        view.setText(text);
        return view;
    }

    /** Touches a view that is not a text field, such as the screen's background. */
    static void touch(Activity activity, int id) {
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Presses the button and returns the page that the MathView holds, or null while its card is hidden. */
    static String calculate(Activity activity, int button, int mathView) {
        activity.findViewById(button).performClick();
        idle();
        View view = activity.findViewById(mathView);
        return view.isShown() ? page(view) : null;
    }

    static String page(View webView) {
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }
}
