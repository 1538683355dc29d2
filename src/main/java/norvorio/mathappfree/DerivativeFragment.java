/*
 * Shows a derivative calculator screen: the user types an expression in x, picks a derivative
 * order from 1 to 10, and sees the result rendered as MathML inside a card. onCreateView inflates
 * the layout, loads a banner ad, fills the order spinner, attaches keyboard-hiding touch listeners
 * across the view tree, and sets up function-name autocompletion. A compute click turns display
 * symbols into evaluator syntax, evaluates D(input,{x,n}) with the Symja ExprEvaluator, stores the
 * expression in the shared field result, and shows the card. The copy button puts that stored
 * result's text on the clipboard, clear empties the input, and close hides the card again.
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

/**
 * Fields hold views looked up in onCreateView plus the last evaluated expression, which the
 * compute and copy listeners share.
 */
public class DerivativeFragment extends Fragment {

    //derivative
    MultiAutoCompleteTextView inputderivative;
    CardView derivativecardview;
    Spinner derivativespinner;
    MathView mathviewderivative;
    /**
     * Last expression produced by a compute click; the copy listener reads its toString, and a
     * failed click can leave an earlier value here.
     */
    IExpr result;
    /**
     * Inflated root view; initSpinOperator and the compute listener find their children through
     * it, so it has to be assigned before either runs.
     */
    View view;
    ImageView copyderivative;
    ImageView deletederivative;
    AdView bannerderivative;
    SpaceTokenizer spaceTokenizer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container itself.
        view = inflater.inflate(R.layout.fragment_derivative, container, false);

        //Ads Request
        final AdRequest adRequest = new AdRequest.Builder().build();

        //Banner ad initialisation and load
        bannerderivative = (AdView) view.findViewById(R.id.bannerderivative);
        bannerderivative.loadAd(adRequest);

        // Must come after the inflate above, since initSpinOperator looks the spinner up through
        // the view field.
        initSpinOperator();

        //Hide keyboard after clicking other than input
        setupUI(view.findViewById(R.id.parent_derivative));

        //derivative card view hidden
        derivativecardview = (CardView) view.findViewById(R.id.derivativecardview);
        // INVISIBLE keeps the card's space in the layout; it becomes visible only after a compute
        // click runs without an exception.
        derivativecardview.setVisibility(View.INVISIBLE);


        //Autocomplete text, adding in values and its adapters, threshold and tokenizer
        inputderivative = (MultiAutoCompleteTextView) view.findViewById(R.id.inputderivative);
        final Button derivativebutton = (Button) view.findViewById(R.id.derivativebutton);
        String [] FUNCTIONS = getResources().getStringArray(R.array.Functions);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, FUNCTIONS);
        inputderivative.setAdapter(adapter);
        // A threshold of 1 opens the suggestion dropdown after one typed character.
        inputderivative.setThreshold(1);
        spaceTokenizer = new SpaceTokenizer();
        // The tokenizer makes each completion replace only the token being typed, so several
        // function names can be entered in one expression.
        inputderivative.setTokenizer(spaceTokenizer);

        //On Click item
        inputderivative.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only logs the selection; the chosen item is inserted by the text view itself,
                // not here.
                System.out.println("click");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //On Click keyboard done ime
        inputderivative.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Done action is taken over and routed through the compute
                // button, so pressing Done and tapping the button follow the same path; other
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    derivativebutton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

            //Derivative button click
            derivativebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Maps on-screen symbols to evaluator syntax. For example, "2×x÷3" becomes
                        // "2*x/3", and "Sin(30°)" becomes "Sin(30*Degree)".
                        String input = inputderivative.getText().toString().replaceAll("Log₂", "Log2");
                        input = input.replaceAll("÷", "/");
                        input = input.replaceAll("×", "*");
                        input = input.replaceAll("°", "*Degree");
                        input = input.replaceAll("Log₁₀", "Log10");
                        // This engine is used only for the MathML conversion; the ExprEvaluator
                        // below does the evaluation on its own.
                        EvalEngine engine = new EvalEngine(true);
                        ExprEvaluator util = new ExprEvaluator();
                        // Always one of the strings "1" to "10" supplied by initSpinOperator, so
                        // exactly one branch below runs.
                        String number = derivativespinner.getSelectedItem().toString();
                        MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                        StringWriter stw = new StringWriter();
                        // The view is looked up and reconfigured on every click, before its text
                        // is set.
                        mathviewderivative = (MathView) view.findViewById(R.id.mathviewderivative);
                        mathviewderivative.setEngine(1);
                        // The MathJax configuration turns on automatic line breaking for the
                        // CommonHTML, HTML-CSS and SVG outputs, so long results wrap inside the
                        // card.
                        mathviewderivative.config("MathJax.Hub.Config({\n"
                                + "  CommonHTML: { linebreaks: { automatic: true } },\n"
                                + "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n"
                                + "         SVG: { linebreaks: { automatic: true } }\n"
                                + "});");

                        // The branches differ only in the order passed to D. For example, choosing
                        // "3" with input "x^4" builds "D(x^4,{x, 3})", which yields 24*x. That is
                        // converted to MathML in stw and shown.
                        if (number.equals("1")) {
                            result = util.eval("D(" + input + ",{x, 1})");
                            // Every occurrence of the letters "Pi" becomes π, and middle dots are
                            // removed, before the string is converted to MathML.
                            mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("\u00b7",""),stw);
                            mathviewderivative.setText(stw.toString());
                        } else if (number.equals("2")) {
                            result = util.eval("D(" + input + ",{x, 2})");
                            mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("\u00b7",""),stw);
                            mathviewderivative.setText(stw.toString());
                        } else if (number.equals("3")) {
                            result = util.eval("D(" + input + ",{x, 3})");
                            mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("\u00b7",""),stw);
                            mathviewderivative.setText(stw.toString());
                        } else if (number.equals("4")) {
                            result = util.eval("D(" + input + ",{x, 4})");
                            mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("\u00b7",""),stw);
                            mathviewderivative.setText(stw.toString());
                        } else if (number.equals("5")) {
                            result = util.eval("D(" + input + ",{x, 5})");
                            mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("\u00b7",""),stw);
                            mathviewderivative.setText(stw.toString());
                        } else if (number.equals("6")) {
                            result = util.eval("D(" + input + ",{x, 6})");
                            mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("\u00b7",""),stw);
                            mathviewderivative.setText(stw.toString());
                        } else if (number.equals("7")) {
                            result = util.eval("D(" + input + ",{x, 7})");
                            mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("\u00b7",""),stw);
                            mathviewderivative.setText(stw.toString());
                        } else if (number.equals("8")) {
                            result = util.eval("D(" + input + ",{x, 8})");
                            mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("\u00b7",""),stw);
                            mathviewderivative.setText(stw.toString());
                        } else if (number.equals("9")) {
                            result = util.eval("D(" + input + ",{x, 9})");
                            mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("\u00b7",""),stw);
                            mathviewderivative.setText(stw.toString());
                        } else if (number.equals("10")) {
                            result = util.eval("D(" + input + ",{x, 10})");
                            mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("\u00b7",""),stw);
                            mathviewderivative.setText(stw.toString());
                        }

                        // Reached only when nothing above threw, so a failed evaluation never
                        // reveals the card.
                        derivativecardview.setVisibility(View.VISIBLE);
                        hideSoftKeyboard(getActivity());
                    } catch (SyntaxError s) {
                        System.out.println(s);
                        Toast.makeText(getActivity(), "Please enter a function", Toast.LENGTH_SHORT).show();
                    } catch (MathException me) {
                        System.out.println(me);
                        Toast.makeText(getActivity(), "Please enter a function", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        System.out.println(e);
                        Toast.makeText(getActivity(), "Please enter a function", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        //Derivative Clear button
        final Button clearbutton = (Button) view.findViewById(R.id.clearderivative);
            clearbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputderivative.setText("");
                }
            });

        // The vibrator service is fetched once here and captured by the copy listener.
        final Vibrator vibe = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
        //Derivative copy result button
        copyderivative = (ImageView) view.findViewById(R.id.copyderivative);
        copyderivative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the evaluator's plain text form, so the clipboard gets "Pi" and "*"
                // rather than the MathML shown on screen.
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);
                vibe.vibrate(150);
                Toast.makeText(getActivity(), "Answer Copied", Toast.LENGTH_SHORT).show();
            }
        });

        //Derivative close result button
        deletederivative = (ImageView) view.findViewById(R.id.deletederivative);
        deletederivative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the card only; the input and result are kept, so copy still returns the
                // last answer.
                derivativecardview.setVisibility(View.INVISIBLE);
            }
        });


        return view;
    }

    //Hide keyboard
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focus.getWindowToken(), 0);
        }
    }

    /**
     * Recursively gives every view that is not a text field a touch listener that hides the
     * keyboard. The listener returns false, so the touch still goes on to the view's normal
     * handling. Any touch listener set earlier on those views is replaced.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText) && !(view instanceof MultiAutoCompleteTextView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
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


    /**
     * The closed spinner uses spinner_item, while the open list uses single-choice rows.
     */
    private void initSpinOperator(){
        //Spin operator options selected
        derivativespinner = (Spinner) view.findViewById(R.id.derivativespinner);
        String[] spinOptions = {"1","2","3","4","5","6","7","8","9","10"};
        ArrayAdapter<String> adSpinOp = new ArrayAdapter<>(getActivity(),R.layout.spinner_item,spinOptions);
        adSpinOp.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        derivativespinner.setAdapter(adSpinOp);
    }

}
