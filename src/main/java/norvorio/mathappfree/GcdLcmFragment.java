/*
 * Computes the greatest common divisor or least common multiple of numbers or expressions typed by
 * the user, using the matheclipse evaluator, and renders the answer as MathML in a MathView.
 * onCreateView inflates the layout into the shared view field and loads a banner ad. It then fills
 * the operation spinner, installs keyboard-hiding touch listeners and sets up function-name
 * autocompletion. initSpinOperator and the click handler read the view field, so they only work
 * after the inflate step. The calculate click rewrites display symbols into evaluator syntax,
 * wraps the input in GCD(...) or LCM(...), evaluates it, stores the value in result and reveals
 * the answer card. The copy and delete icons then act on that stored result and on the card.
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
import android.widget.Spinner;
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

public class GcdLcmFragment extends Fragment {
    ImageView copygcdlcm, deletegcdlcm;
    Spinner gcdlcmspinner;
    CardView gcdlcmcardview;
    AdView bannergcdlcm;
    /**
     * Inflated root, set at the start of onCreateView and read later by initSpinOperator and the
     * calculate handler.
     */
    View view;
    MultiAutoCompleteTextView inputgcdlcm;
    /**
     * Installed as the tokenizer of inputgcdlcm; the text view uses it to find which part of the
     * text to autocomplete.
     */
    SpaceTokenizer spaceTokenizer;
    /**
     * Most recent evaluated answer, written by the calculate click and read by the copy icon.
     */
    IExpr result;
    MathView mathviewgcdlcm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_gcdlcm, container, false);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannergcdlcm = (AdView) view.findViewById(R.id.bannergcdlcm);
        bannergcdlcm.loadAd(adRequest);

        initSpinOperator();
        setupUI(view.findViewById(R.id.parent_gcdlcm));

        gcdlcmcardview = (CardView) view.findViewById(R.id.gcdlcmcardview);
        // The card starts hidden; INVISIBLE keeps its layout space, so the screen does not shift
        // when it appears.
        gcdlcmcardview.setVisibility(View.INVISIBLE);

        inputgcdlcm = (MultiAutoCompleteTextView) view.findViewById(R.id.inputgcdlcm);
        final Button gcdlcmbutton = (Button) view.findViewById(R.id.gcdlcmbutton);

        String[] FUNCTIONS = getResources().getStringArray(R.array.Functions);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, FUNCTIONS);
        inputgcdlcm.setAdapter(adapter);
        // With a threshold of 1, suggestions appear after the first typed character.
        inputgcdlcm.setThreshold(1);
        spaceTokenizer = new SpaceTokenizer();
        inputgcdlcm.setTokenizer(spaceTokenizer);

        inputgcdlcm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        inputgcdlcm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed and routed through the calculate button; other
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    gcdlcmbutton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        gcdlcmbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Replaces display symbols with evaluator syntax. For example, "12×3, 18"
                    // becomes "12*3, 18", "30°" becomes "30*Degree", and "Log₁₀" becomes "Log10".
                    // None of these characters is special in a regular expression, so replaceAll
                    // matches them literally.
                    String expression = inputgcdlcm.getText().toString().replaceAll("÷", "/")
                            .replaceAll("×", "*").replaceAll("°", "*Degree")
                            .replaceAll("Log₂","Log2").replaceAll("Log₁₀","Log10");


                    EvalEngine engine = new EvalEngine(false);
                    ExprEvaluator util = new ExprEvaluator();

                    String operation = gcdlcmspinner.getSelectedItem().toString();

                    // The engine is used only by MathMLUtilities for output. The expression itself
                    // is evaluated through util.
                    MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                    final StringWriter stw = new StringWriter();

                    mathviewgcdlcm = (MathView) view.findViewById(R.id.mathviewgcdlcm);
                    mathviewgcdlcm.setEngine(1);

                    // MathJax settings that turn on automatic line breaking for its CommonHTML,
                    // HTML-CSS and SVG outputs, so long answers wrap instead of running off the
                    // view.
                    String config = "MathJax.Hub.Config({\n" +
                            "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                            "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                            "         SVG: { linebreaks: { automatic: true } }\n" +
                            "});";

                    mathviewgcdlcm.config(config);

                    if (operation.equals("GCD")) {

                        // The input is wrapped as a single call. For example, input "12, 18" gives
                        // "GCD(12, 18)", which evaluates to 6.
                        result = util.eval("GCD(" + expression + ")");
                        // Only the rendered string gets "Pi" turned into π and "·" removed. The
                        // result field keeps the evaluator's own text form.
                        mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                        mathviewgcdlcm.setText(stw.toString());

                    } else if (operation.equals("LCM")) {

                        // With the same input, "LCM(12, 18)" evaluates to 36.
                        result = util.eval("LCM(" + expression + ")");
                        mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                        mathviewgcdlcm.setText(stw.toString());

                    }

                    // Reached only when evaluation and rendering threw nothing, so after a failed
                    // attempt the card stays as it was.
                    gcdlcmcardview.setVisibility(View.VISIBLE);

                    hideSoftKeyboard(getActivity());

                } catch (SyntaxError e) {
                    // All three handlers log the exception and show the same toast, so a parse
                    // error, a math error and any other failure look the same to the user.
                    System.out.println(e);
                    Toast.makeText(getActivity(), "Please enter an expression", Toast.LENGTH_SHORT).show();
                } catch (MathException me) {
                    System.out.println(me);
                    Toast.makeText(getActivity(), "Please enter an expression", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    System.out.println(e);
                    Toast.makeText(getActivity(), "Please enter an expression", Toast.LENGTH_SHORT).show();
                }

            }
        });

        Button clearbutton = (Button) view.findViewById(R.id.cleargcdlcm);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the input text; the card and the stored result are left as they are.
                inputgcdlcm.setText("");
            }
        });

        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        copygcdlcm = (ImageView) view.findViewById(R.id.copygcdlcm);
        copygcdlcm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                // Copies result in the evaluator's plain text form, not the π-substituted form
                // used for display.
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);
                // Vibrates for 150 milliseconds to confirm the copy.
                vibe.vibrate(150);
                Toast.makeText(getActivity(), "Answer Copied", Toast.LENGTH_SHORT).show();

            }
        });

        deletegcdlcm = (ImageView) view.findViewById(R.id.deletegcdlcm);
        deletegcdlcm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the answer card but leaves the input and result unchanged, so the copy
                // icon still refers to the last answer.
                gcdlcmcardview.setVisibility(View.INVISIBLE);

            }
        });

        return view;
    }

    public static void hideSoftKeyboard(Activity activity) {
        // The keyboard is hidden for the window of whichever view currently has focus.
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // nothing to hide when no view holds the focus
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focus.getWindowToken(), 0);
        }
    }

    /**
     * Walks the view tree depth first. Every view that is not a text field gets a touch listener
     * that hides the keyboard, so tapping outside the input dismisses it. Returning false lets the
     * touch carry on to the view's normal handling, so buttons still receive their clicks.
     * setOnTouchListener replaces any touch listener a view already had.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText || view instanceof MultiAutoCompleteTextView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }
        // Child views are visited recursively, so nested layouts under parent_gcdlcm are covered
        // too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Reads the view field, so it must run after the layout is inflated. The spinner starts on
     * "GCD", the first item. The click handler compares the selected text with these exact
     * strings, so any change to them must also be made there.
     */
    private void initSpinOperator() {
        gcdlcmspinner = (Spinner) view.findViewById(R.id.gcdlcmspinner);

        String[] gcdlcm = {"GCD", "LCM"};
        ArrayAdapter<String> mAdapter =
                new ArrayAdapter<>(getActivity(), R.layout.spinner_item, gcdlcm);
        // The closed spinner uses spinner_item, and the open list shows single-choice rows.
        mAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        gcdlcmspinner.setAdapter(mAdapter);
    }

}
