/*
 * Solves a typed equation for the variable named in a second field. Symbols are rewritten into
 * evaluator syntax, each = is doubled, and the roots are rendered as MathML in a MathView inside a
 * card that stays hidden until a result exists. onCreateView wires all controls for each inflated
 * view, and the Done key on the equation field is routed through the Solve button's click. Only
 * the Solve handler writes result, which the copy icon reads. The screen loads only a banner ad,
 * and setupUI makes touches on non-text views close the keyboard.
 */
package norvorio.mathappfree;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.github.norvorio.lib.MathView;

import java.io.StringWriter;

import org.matheclipse.core.eval.EvalEngine;
import org.matheclipse.core.eval.ExprEvaluator;
import org.matheclipse.core.eval.MathMLUtilities;
import org.matheclipse.core.interfaces.IExpr;
import org.matheclipse.parser.client.SyntaxError;
import org.matheclipse.parser.client.math.MathException;

public class SolveFragment extends Fragment{
    MultiAutoCompleteTextView inputsolve;
    /**
     * Holds the variable name, which is inserted unchanged as the second argument of Roots.
     */
    EditText solvefor;
    MathView mathviewsolve;
    CardView solvecardview;
    AdView bannersolve;
    ImageView deletesolve;
    ImageView copysolve;
    /**
     * Stored so the Solve handler can find the MathView after onCreateView has returned.
     */
    View view;
    /**
     * Last value returned by Roots. It remains null until an evaluation first returns, and the
     * copy icon reads it.
     */
    IExpr result;
    SpaceTokenizer spaceTokenizer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_solve, container, false);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannersolve = (AdView) view.findViewById(R.id.bannersolve);
        bannersolve.loadAd(adRequest);
        setupUI(view.findViewById(R.id.parent_solve));
        solvecardview = (CardView) view.findViewById(R.id.solvecardview);
        // Starts hidden, and only a successful Solve click shows it.
        solvecardview.setVisibility(View.INVISIBLE);
        inputsolve = (MultiAutoCompleteTextView) view.findViewById(R.id.inputsolve);
        String[] FUNCTIONS = getResources().getStringArray(R.array.Functions);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line,
                FUNCTIONS);
        inputsolve.setAdapter(adapter);
        // Suggestions appear after one typed character. The tokenizer marks which part of the text
        // is being completed.
        inputsolve.setThreshold(1);
        spaceTokenizer = new SpaceTokenizer();
        inputsolve.setTokenizer(spaceTokenizer);
        // A plain EditText without an adapter or tokenizer, so typing the variable name offers no
        // function suggestions.
        solvefor = (EditText) view.findViewById(R.id.solvefor);
        inputsolve.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        final Button solvebutton = (Button) view.findViewById(R.id.solvebutton);
        inputsolve.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes Done. Only inputsolve has this listener, not solvefor.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    solvebutton.performClick();
                    return true;
                }
                return false;
            }
        });
        solvebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Besides the symbol rewrites, each = becomes ==, e.g. 2*x+1=5 becomes
                    // 2*x+1==5. Because every = is rewritten, an input already written with ==
                    // reaches the evaluator as ====.
                    String equation = inputsolve.getText().toString().replaceAll("÷", "/").replaceAll("×", "*")
                            .replaceAll("°", "*Degree").replaceAll("=", "==").replaceAll("Log₂", "Log2")
                            .replaceAll("Log₁₀", "Log10");
                    EvalEngine engine = new EvalEngine(true);
                    ExprEvaluator util = new ExprEvaluator();
                    // With the variable field holding x, this sends Roots(2*x+1==5, x). The
                    // variable text is not checked, so an empty field leaves the second argument
                    // blank, and whatever error follows is handled by the catch blocks below.
                    result = util.eval("Roots(" + equation + ", " + solvefor.getText().toString() + ")");
                    MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                    StringWriter stw = new StringWriter();
                    // For display, Pi becomes π and == is turned back into =, so result text
                    // containing x==2 is shown as x=2.
                    mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("==", "="), stw);
                    mathviewsolve = (MathView) view.findViewById(R.id.mathviewsolve);
                    mathviewsolve.setEngine(1);
                    // Enables automatic line breaks in all three MathJax output modes so that long
                    // lists of roots wrap.
                    mathviewsolve.config("MathJax.Hub.Config({\n" +
                            "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                            "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                            "         SVG: { linebreaks: { automatic: true } }\n" +
                            "});");
                    mathviewsolve.setText(stw.toString());
                    solvecardview.setVisibility(View.VISIBLE);
                    // Runs only when rendering succeeded. On an error the keyboard stays up for
                    // editing.
                    hideSoftKeyboard(getActivity());
                }catch (SyntaxError e){
                    System.out.println(e);
                    Toast.makeText(getActivity(), "Please enter an equation with a variable to solve for", Toast.LENGTH_SHORT).show();
                }catch (MathException me){
                    System.out.println(me);
                    Toast.makeText(getActivity(), "Please enter an equation with a variable to solve for", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e){
                    System.out.println(e);
                    Toast.makeText(getActivity(), "Please enter an equation with a variable to solve for", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button clearbutton = (Button) view.findViewById(R.id.clearsolve);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the equation and the variable, but leaves the card and result
                // untouched.
                inputsolve.setText("");
                solvefor.setText("");
            }
        });
        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE) ;
        copysolve = (ImageView)view.findViewById(R.id.copysolve);
        copysolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw evaluator text, so the pasted answer keeps == and Pi rather than
                // the displayed = and π.
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);
                vibe.vibrate(150);
                Toast.makeText(getActivity(), "Answer Copied", Toast.LENGTH_SHORT).show();
            }
        });
        deletesolve = (ImageView)view.findViewById(R.id.deletesolve);
        deletesolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the card without clearing result, so copy still works if the card is shown
                // again.
                solvecardview.setVisibility(View.INVISIBLE);
            }
        });
        return view;
    }
    /**
     * Closes the keyboard of whatever view in the activity currently holds focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // Nothing is focused, so there is no window token and nothing to hide.
        if (focused == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(
                focused.getWindowToken(), 0);
    }
    /**
     * Gives every non-text view in the tree, containers included, a touch listener that hides the
     * keyboard. Text fields are skipped so they can still open it.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText) && !(view instanceof MultiAutoCompleteTextView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // The touch is not consumed, so the touched view still performs its normal
                    // click or scroll handling.
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
}
