/*
 * Turns three text fields into a definite integral over x, has the Symja library evaluate it, and
 * shows the answer as MathML in a MathView inside a card. onCreateView wires every listener: the
 * three fields share one suggestion adapter and one tokenizer, and the Done key on the third field
 * runs the compute button. The compute handler stores the evaluated expression in the result
 * field. The copy button later reads that field. setupUI walks the whole view tree so that a touch
 * outside a text field hides the soft keyboard.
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

public class IntegrateFragment extends Fragment {

    View view;
    /**
     * The last value returned by the evaluator. The compute handler writes it and the copy handler
     * reads it, so copying works on whatever evaluation ran last.
     */
    IExpr result;
    AdView bannerintegrate;
    ImageView copyintegrate;
    ImageView deleteintegrate;
    /**
     * A single instance serves all three input fields as their token splitter for autocompletion.
     */
    SpaceTokenizer spaceTokenizer;
    MathView mathviewintegrate;
    CardView integratecardview;
    /**
     * inputintegrate1 holds the integrand, inputintegrate2 the upper bound and inputintegrate3 the
     * lower bound, following the order they take in the Integrate command.
     */
    MultiAutoCompleteTextView inputintegrate1;
    MultiAutoCompleteTextView inputintegrate2;
    MultiAutoCompleteTextView inputintegrate3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_integrate, container, false);

        // The banner ad is requested once per view creation.
        final AdRequest adRequest = new AdRequest.Builder().build();
        bannerintegrate = (AdView) view.findViewById(R.id.bannerintegrate);
        bannerintegrate.loadAd(adRequest);

        //Setup for the keyboard (hides keyboard on outside touch)
        setupUI(view.findViewById(R.id.parent_integrate));

        integratecardview = (CardView) view.findViewById(R.id.integratecardview);
        // The result card stays hidden until a computation succeeds, and the delete button can
        // hide it again.
        integratecardview.setVisibility(View.INVISIBLE);

        inputintegrate1 = (MultiAutoCompleteTextView) view.findViewById(R.id.inputintegrate1);
        final Button integratebutton = (Button) view.findViewById(R.id.integratebutton);


        // The function names from the string array feed the dropdown suggestions, and the same
        // adapter is reused for all three fields.
        String[] FUNCTIONS = getResources().getStringArray(R.array.Functions);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, FUNCTIONS);
        inputintegrate1.setAdapter(adapter);
        // A threshold of 1 shows suggestions as soon as one character of the current token is
        // typed.
        inputintegrate1.setThreshold(1);

        spaceTokenizer = new SpaceTokenizer();
        inputintegrate1.setTokenizer(spaceTokenizer);

        // The selection callbacks only log, so picking a suggestion has no effect beyond the text
        // the view inserts.
        inputintegrate1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        inputintegrate2 = (MultiAutoCompleteTextView) view.findViewById(R.id.inputintegrate2);
        inputintegrate2.setAdapter(adapter);
        inputintegrate2.setThreshold(1);
        inputintegrate2.setTokenizer(spaceTokenizer);

        inputintegrate2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        inputintegrate3 = (MultiAutoCompleteTextView) view.findViewById(R.id.inputintegrate3);
        inputintegrate3.setAdapter(adapter);
        inputintegrate3.setThreshold(1);
        inputintegrate3.setTokenizer(spaceTokenizer);

        inputintegrate3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Done on the last field runs the same path as tapping the button. Returning true consumes
        // that action; any other action returns false so the default handling still applies.
        inputintegrate3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    integratebutton.performClick();
                    return true;
                }
                return false;
            }
        });

        integratebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything from text cleanup to display sits in one try block, so any failure
                // leaves the card and MathView as they were and only shows a toast.
                try {
                    // Replaces unicode version of the symbols with ASCII version that the
                    // Symja Library can easily interpret

                    String expression = inputintegrate1.getText().toString()
                            .replaceAll("÷", "/")
                            .replaceAll("×", "*")
                            .replaceAll("°", "*Degree")
                            .replaceAll("Log₂", "Log2")
                            .replaceAll("Log₁₀", "Log10");
                    // Each field gets the same rewriting; for example "30°×2" becomes
                    // "30*Degree*2" and "Log₁₀(x)÷2" becomes "Log10(x)/2".
                    String expression2 = inputintegrate2.getText().toString()
                            .replaceAll("÷", "/")
                            .replaceAll("×", "*")
                            .replaceAll("°", "*Degree")
                            .replaceAll("Log₂", "Log2")
                            .replaceAll("Log₁₀", "Log10");
                    String expression3 = inputintegrate3.getText().toString()
                            .replaceAll("÷", "/")
                            .replaceAll("×", "*")
                            .replaceAll("°", "*Degree")
                            .replaceAll("Log₂", "Log2")
                            .replaceAll("Log₁₀", "Log10");

                    // Initiate the engine for which the evaluation is done, and for the output
                    // to be displayed in MathML format
                    EvalEngine engine = new EvalEngine(true);
                    // util evaluates the command; the engine is used here only by the MathML
                    // converter. With x^2 in the first field, 1 in the second and 0 in the third,
                    // the command is Integrate(x^2,{x,0,1}), so the third field is the lower
                    // bound.
                    ExprEvaluator util = new ExprEvaluator();
                    MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                    // stw receives the MathML that toMathML writes from the result text, after
                    // "Pi" becomes π and every "·" is removed; its string then becomes the
                    // MathView content.
                    StringWriter stw = new StringWriter();

                    // Set up the Math View to render with MathJax
                    mathviewintegrate = (MathView) view.findViewById(R.id.mathviewintegrate);
                    mathviewintegrate.setEngine(1);
                    // Automatic line breaking is enabled for CommonHTML, HTML-CSS and SVG output,
                    // so long results wrap inside the card.
                    mathviewintegrate.config("MathJax.Hub.Config({\n" +
                            "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                            "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                            "         SVG: { linebreaks: { automatic: true } }\n" +
                            "});");

                    // Initiate the command to calculate the definite integral over x

                    result = util.eval("Integrate(" + expression + "," + "{x,"
                            + expression3 + "," + expression2 + "})");

                    // Convert the output of the command into MathML format
                    mathUtil.toMathML(result.toString()
                            .replaceAll("Pi", "π")
                            .replaceAll("·", ""), stw);

                    // Display the result in the MathView
                    mathviewintegrate.setText(String.valueOf(stw));
                    // The card is revealed only after the MathView text has been set, so it never
                    // shows an empty or stale render from this attempt.
                    integratecardview.setVisibility(View.VISIBLE);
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

        Button clearbutton = (Button)view.findViewById(R.id.clearintegrate);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the inputs are emptied; the card, its rendered answer and result stay as
                // they were.
                inputintegrate1.setText("");
                inputintegrate2.setText("");
                inputintegrate3.setText("");
            }
        });

        /*Function for the copy button                         */
        final Vibrator vibe = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        copyintegrate = (ImageView)view.findViewById(R.id.copyintegrate);
        copyintegrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // This copies result's own string form, not the MathML shown, so π appears here as
                // Symja writes it.
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);
                // A short 150 ms vibration confirms the copy.
                vibe.vibrate(150);
                Toast.makeText(getActivity(), "Answer Copied", Toast.LENGTH_SHORT).show();
            }
        });
        deleteintegrate = (ImageView)view.findViewById(R.id.deleteintegrate);
        deleteintegrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the card; result keeps its value.
                integratecardview.setVisibility(View.INVISIBLE);
            }
        });
        return view;
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from
     * getCurrentFocus().
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }


    /**
     * Starting from the given view, every view that is not a text field gets a touch listener that
     * hides the keyboard, and the method then recurses into each child of a ViewGroup. A listener
     * set here replaces any touch listener the view already had.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText) && !(view instanceof  MultiAutoCompleteTextView)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still receive their clicks.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                // Recursion reaches every descendant, so nested layouts are covered too.
                setupUI(innerView);
            }
        }
    }

}
