/*
 * Turns two text fields into a limit of an expression as x approaches a value, evaluates it with
 * Symja, and renders the answer as MathML in a card. onCreateView wires both fields to one
 * suggestion adapter and one tokenizer, and the Done key on the second field runs the compute
 * button. The compute handler keeps the evaluated expression in the result field, which the copy
 * button later puts on the clipboard. setupUI walks the view tree so that touches outside text
 * fields hide the soft keyboard.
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

public class LimitFragment extends Fragment {

    View view;
    /**
     * Holds whatever the last evaluation returned. The compute handler sets it and the copy
     * handler reads it.
     */
    IExpr result;
    AdView bannerlimit;
    ImageView copylimit;
    MathView mathviewlimit;
    CardView limitcardview;
    ImageView deletelimit;
    /**
     * One instance is shared by both input fields as their autocompletion token splitter.
     */
    SpaceTokenizer spaceTokenizer;
    /**
     * inputlimit1 holds the expression and inputlimit2 the value that x approaches.
     */
    MultiAutoCompleteTextView inputlimit1;
    MultiAutoCompleteTextView inputlimit2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_limit, container, false);

        // The banner ad loads each time the view is created.
        final AdRequest adRequest = new AdRequest.Builder().build();
        bannerlimit = (AdView) view.findViewById(R.id.bannerlimit);
        bannerlimit.loadAd(adRequest);

        //Setup for the keyboard (hides keyboard on outside touch)
        setupUI(view.findViewById(R.id.parent_limit));

        limitcardview = (CardView) view.findViewById(R.id.limitcardview);
        // Hidden until a limit has been computed and rendered; the delete button hides it again.
        limitcardview.setVisibility(View.INVISIBLE);

        inputlimit1 = (MultiAutoCompleteTextView) view.findViewById(R.id.inputlimit1);
        final Button limitbutton = (Button) view.findViewById(R.id.limitbutton);

        // The same function-name adapter backs the suggestions of both fields.
        String[] FUNCTIONS = getResources().getStringArray(R.array.Functions);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, FUNCTIONS);
        inputlimit1.setAdapter(adapter);
        // Suggestions appear after a single typed character.
        inputlimit1.setThreshold(1);

        spaceTokenizer = new SpaceTokenizer();
        inputlimit1.setTokenizer(spaceTokenizer);

        // These selection callbacks only log and change no state.
        inputlimit1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        inputlimit2 = (MultiAutoCompleteTextView) view.findViewById(R.id.inputlimit2);
        inputlimit2.setAdapter(adapter);
        inputlimit2.setThreshold(1);
        inputlimit2.setTokenizer(spaceTokenizer);

        inputlimit2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The Done key on the second field simulates a button tap and consumes the action; other
        // actions fall through to the default handling.
        inputlimit2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    limitbutton.performClick();
                    return true;
                }
                return false;
            }
        });

        limitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleanup, evaluation and rendering share one try block, so on any error the
                // previous card state stays and only a toast appears.
                try {
                    // Replaces unicode version of the symbols with ASCII version that the
                    // Symja Library can easily interpret

                    String expression = inputlimit1.getText().toString()
                            .replaceAll("÷", "/")
                            .replaceAll("×", "*")
                            .replaceAll("°", "*Degree")
                            .replaceAll("Log₂", "Log2")
                            .replaceAll("Log₁₀", "Log10");
                    // The second field is cleaned the same way; "90°" becomes "90*Degree" and
                    // "Log₂(8)" becomes "Log2(8)".
                    String expression2 = inputlimit2.getText().toString()
                            .replaceAll("÷", "/")
                            .replaceAll("×", "*")
                            .replaceAll("°", "*Degree")
                            .replaceAll("Log₂", "Log2")
                            .replaceAll("Log₁₀", "Log10");

                    // Initiate the engine for which the evaluation is done, and for the output
                    // to be displayed in MathML format
                    EvalEngine engine = new EvalEngine(true);
                    // The command built below takes the form Limit(expression, x->value); with
                    // Sin(x)÷x and 0 it becomes Limit(Sin(x)/x, x->0). The engine is used here
                    // only by the MathML converter.
                    ExprEvaluator util = new ExprEvaluator();
                    MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                    // The result text, with "Pi" turned into π and every "·" removed, is written
                    // into stw as MathML and then handed to the MathView.
                    StringWriter stw = new StringWriter();

                    // Set up the Math View to render with MathJax
                    mathviewlimit = (MathView) view.findViewById(R.id.mathviewlimit);
                    mathviewlimit.setEngine(1);
                    // Turns on automatic line breaks for all three MathJax output modes so wide
                    // answers wrap.
                    mathviewlimit.config("MathJax.Hub.Config({\n" +
                            "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                            "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                            "         SVG: { linebreaks: { automatic: true } }\n" +
                            "});");

                    // Initiate the command to calculate the limit as x approaches the given value

                    result = util.eval("Limit("+expression+", x->"+expression2+")");

                    // Convert the output of the command into MathML format
                    mathUtil.toMathML(result.toString()
                            .replaceAll("Pi", "π")
                            .replaceAll("·", ""), stw);

                    // Display the result in the MathView
                    mathviewlimit.setText(String.valueOf(stw));
                    // The card becomes visible only after the new MathML has been set.
                    limitcardview.setVisibility(View.VISIBLE);
                    hideSoftKeyboard(getActivity());
                } catch (SyntaxError e){
                    System.out.println(e);
                    Toast.makeText(getActivity(),"Please enter a function", Toast.LENGTH_SHORT).show();
                }catch (MathException me){
                    System.out.println(me);
                    Toast.makeText(getActivity(),"Please enter a function", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    System.out.println(e);
                    Toast.makeText(getActivity(),"Please enter a function",Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button clearbutton = (Button)view.findViewById(R.id.clearlimit);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two inputs are emptied; the shown answer and result are kept.
                inputlimit1.setText("");
                inputlimit2.setText("");
            }
        });

        /*Function for the copy button                         */
        final Vibrator vibe = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        copylimit = (ImageView)view.findViewById(R.id.copylimit);
        copylimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard receives result's plain string form, not the π-substituted MathML
                // on screen.
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);
                // A 150 ms vibration confirms the copy.
                vibe.vibrate(150);
                Toast.makeText(getActivity(), "Answer Copied", Toast.LENGTH_SHORT).show();
            }
        });
        deletelimit = (ImageView)view.findViewById(R.id.deletelimit);
        deletelimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the card without resetting result.
                limitcardview.setVisibility(View.INVISIBLE);
            }
        });
        return view;
    }

    /**
     * Does nothing when no view has focus, since the window token comes from getCurrentFocus().
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // The keyboard can only be hidden through a focused view's window token, so nothing
        // happens when no view has focus.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }


    /**
     * Attaches a keyboard-hiding touch listener to each non-text view, then recurses into the
     * children of any ViewGroup. Any touch listener those views already had is replaced.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText) && !(view instanceof  MultiAutoCompleteTextView)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false lets the touch continue, so taps on buttons still work.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                // Each child is processed the same way, covering layouts at any depth.
                setupUI(innerView);
            }
        }
    }

}
