/*
 * Computes Mod(a, b) of two typed expressions with the Symja engine and shows the answer as MathML
 * in a MathView inside a card. onCreateView inflates the layout, loads a banner ad, and gives both
 * autocomplete inputs one function-name adapter and one tokenizer. It then wires the evaluate,
 * clear, copy and hide buttons. The evaluate handler stores its answer in the result field, which
 * the copy handler later reads. setupUI walks the view tree so that tapping outside a text field
 * dismisses the keyboard through hideSoftKeyboard.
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

public class ModuloFragment extends Fragment {




    MathView mathviewmodulo;
    CardView modulocardview;
    ImageView copymodulo;
    ImageView deletemodulo;
    MultiAutoCompleteTextView inputmoduloa;
    MultiAutoCompleteTextView inputmodulob;
    /**
     * Last evaluated answer; written by the evaluate handler and read by the copy handler, so it
     * outlives hiding the card or clearing the inputs.
     */
    IExpr result;
    AdView bannermodulo;
    /**
     * Kept as a field so the evaluate handler can look up the MathView after onCreateView has
     * returned.
     */
    View view;
    /**
     * A single tokenizer instance serves both inputs.
     */
    SpaceTokenizer spaceTokenizer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_modulo, container, false);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannermodulo = (AdView) view.findViewById(R.id.bannermodulo);
        bannermodulo.loadAd(adRequest);
        // Attaches keyboard-dismissing touch listeners to every non-text view under the root
        // container, recursively.
        setupUI(view.findViewById(R.id.parent_modulo));
        modulocardview = (CardView)view.findViewById(R.id.modulocardview);
        // The result card stays hidden until an evaluation succeeds.
        modulocardview.setVisibility(View.INVISIBLE);
        inputmoduloa = (MultiAutoCompleteTextView) view.findViewById(R.id.inputmoduloa);

        final Button modulobutton = (Button) view.findViewById(R.id.modulobutton);
        String[] FUNCTIONS = getResources().getStringArray(R.array.Functions);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, FUNCTIONS);
        inputmoduloa.setAdapter(adapter);
        // A threshold of 1 shows function suggestions after a single typed character.
        inputmoduloa.setThreshold(1);
        spaceTokenizer = new SpaceTokenizer();
        inputmoduloa.setTokenizer(spaceTokenizer);
        inputmoduloa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("clicka");
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        inputmodulob = (MultiAutoCompleteTextView) view.findViewById(R.id.inputmodulob);
        inputmodulob.setAdapter(adapter);
        inputmodulob.setThreshold(1);
        inputmodulob.setTokenizer(spaceTokenizer);
        inputmodulob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("clickb");
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Pressing Done on the second input runs the same path as tapping the evaluate button;
        // other editor actions are left to default handling.
        inputmodulob.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    modulobutton.performClick();
                    handled = true;
                }
                return handled;
            }
        });



        modulobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are wrapped into one Mod call; for example a = "12×3" and b = "5"
                // become "Mod(12*3,5)", which evaluates to 1.
                try{
                    // Replace display symbols with their Symja equivalents
                    String expressiona = inputmoduloa.getText().toString().replaceAll("÷", "/").
                            replaceAll("×", "*").replaceAll("°", "*Degree").replaceAll("Log₂", "Log2").
                            replaceAll("Log₁₀","Log10");
                    // The replacements run in order, so "30°" becomes "30*Degree" and "Log₁₀(x)"
                    // becomes "Log10(x)".
                    String expressionb = inputmodulob.getText().toString().replaceAll("÷", "/").
                            replaceAll("×", "*").replaceAll("°", "*Degree").replaceAll("Log₂", "Log2").
                            replaceAll("Log₁₀","Log10");
                    // This engine is used only by the MathML converter; the ExprEvaluator below
                    // evaluates independently of it.
                    EvalEngine engine = new EvalEngine(false);
                    ExprEvaluator util = new ExprEvaluator();
                    result = util.eval("Mod("+expressiona+","+expressionb+")");
                    final MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                    final StringWriter stw = new StringWriter();
                    // Only the displayed copy gets "Pi" turned into "π" and "·" removed; result
                    // itself keeps Symja's plain text.
                    mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("·",""), stw);
                    mathviewmodulo = (MathView) view.findViewById(R.id.mathviewmodulo);
                    mathviewmodulo.setEngine(1);
                    // Turns on automatic line breaking for the CommonHTML, HTML-CSS and SVG
                    // outputs, so long answers wrap inside the card.
                    mathviewmodulo.config("MathJax.Hub.Config({\n"
                            + "  CommonHTML: { linebreaks: { automatic: true } },\n"
                            + "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n"
                            + "         SVG: { linebreaks: { automatic: true } }\n"
                            + "});");
                    mathviewmodulo.setText(stw.toString());
                    // Reached only when parsing, evaluation and conversion all succeed; on any
                    // exception the card keeps its previous visibility.
                    modulocardview.setVisibility(View.VISIBLE);
                    hideSoftKeyboard(getActivity());
                }
                catch (SyntaxError se){
                    // All three handlers behave the same: they print the exception and show one
                    // toast, so a syntax error, a math error or any other failure looks identical
                    // to the user.
                    System.out.println(se);
                    Toast.makeText(getActivity(), "Please enter values", Toast.LENGTH_SHORT).show();
                }
                catch (MathException me){
                    System.out.println(me);
                    Toast.makeText(getActivity(), "Please enter values", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e){
                    System.out.println(e);
                    Toast.makeText(getActivity(), "Please enter values", Toast.LENGTH_SHORT).show();
                }
            }
        });



        final Button clearbutton = (Button) view.findViewById(R.id.clearmodulo);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the inputs; the shown card and the stored result are left as they
                // were.
                inputmoduloa.setText("");
                inputmodulob.setText("");
            }
        });


        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        copymodulo = (ImageView) view.findViewById(R.id.copymodulo);
        copymodulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies Symja's plain string form rather than the MathML, so the clipboard gets
                // "Pi" where the card shows "π".
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);

                // A 150 ms vibration confirms the copy.
                vibe.vibrate(150L);
                Toast.makeText(getActivity(), "Answer Copied",Toast.LENGTH_SHORT).show();
            }
        });

        deletemodulo = (ImageView) view.findViewById(R.id.deletemodulo);
        deletemodulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides only the card; result is kept, so a later copy still uses the last answer.
                modulocardview.setVisibility(View.INVISIBLE);
            }
        });

        return view;
    }

    /**
     * Hides the keyboard using the window token of the activity's focused view, and does nothing
     * when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(
                focused.getWindowToken(), 0);
    }

    /**
     * Recursively gives each non-text view a touch listener that hides the keyboard, so text
     * fields keep the keyboard when tapped.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText) && !(view instanceof MultiAutoCompleteTextView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still get their normal click handling.
                    return false;
                }
            });
        }
        //If a layout container, iterate over children
        if (view instanceof ViewGroup) {
            // Depth-first walk over the children, so nested layouts at any depth are covered.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }


}
