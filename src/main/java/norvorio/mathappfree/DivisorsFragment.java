/*
 * Shows a divisors calculator screen: the user types a value, and the screen shows Divisors(value)
 * rendered as MathML inside a card. onCreateView inflates the layout, loads a banner ad, attaches
 * keyboard-hiding touch listeners, and sets up function-name autocompletion. A compute click maps
 * display symbols to evaluator syntax, evaluates with the Symja ExprEvaluator, stores the
 * expression in the shared field result, strips braces from the MathML, and shows the card. Copy,
 * clear and close work on that stored result, the input and the card.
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

public class DivisorsFragment extends Fragment {

    //divisors
    MultiAutoCompleteTextView inputdivisors;
    CardView divisorscardview;
    MathView mathviewdivisors;
    /**
     * Last expression from a compute click; the copy listener reads it, and a click that fails
     * during evaluation leaves an earlier value here.
     */
    IExpr result;
    /**
     * Inflated root view; the compute listener looks up the MathView through it later.
     */
    View view;
    ImageView copydivisors;
    ImageView deletedivisors;
    AdView bannerdivisors;
    SpaceTokenizer spaceTokenizer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_divisors, container, false);

        //Ads Request
        final AdRequest adRequest = new AdRequest.Builder().build();

        //Banner ad initialisation and load
        bannerdivisors = (AdView) view.findViewById(R.id.bannerdivisors);
        bannerdivisors.loadAd(adRequest);

        //Hide keyboard after clicking other than input
        setupUI(view.findViewById(R.id.parent_divisors));

        //divisors card view hidden
        divisorscardview = (CardView) view.findViewById(R.id.divisorscardview);
        // The card stays hidden until a compute click finishes without an exception.
        divisorscardview.setVisibility(View.INVISIBLE);

        //Autocomplete text, adding in values and its adapters, threshold and tokenizer
        inputdivisors = (MultiAutoCompleteTextView) view.findViewById(R.id.inputdivisors);
        final Button divisorsbutton = (Button) view.findViewById(R.id.divisorsbutton);
        String [] FUNCTIONS = getResources().getStringArray(R.array.Functions);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, FUNCTIONS);
        inputdivisors.setAdapter(adapter);
        // Suggestions appear after one character and apply only to the current token.
        inputdivisors.setThreshold(1);
        spaceTokenizer = new SpaceTokenizer();
        inputdivisors.setTokenizer(spaceTokenizer);

        //On Click item
        inputdivisors.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("click");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //On Click keyboard done ime
        inputdivisors.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Routes the keyboard Done action through the same click handler as the
                    // button.
                    divisorsbutton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        //Divisors button click
        divisorsbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Maps on-screen symbols to evaluator syntax; for example, "12÷3" becomes
                    // "12/3", so the evaluator receives "Divisors(12/3)".
                    String input = inputdivisors.getText().toString().replaceAll("Log₂", "Log2");
                    input = input.replaceAll("÷", "/");
                    input = input.replaceAll("×", "*");
                    input = input.replaceAll("°", "*Degree");
                    input = input.replaceAll("Log₁₀", "Log10");
                    // This engine is used only for the MathML conversion; the ExprEvaluator
                    // evaluates on its own.
                    EvalEngine engine = new EvalEngine(false);
                    ExprEvaluator util = new ExprEvaluator();
                    // For input "12", the evaluator returns the list {1,2,3,4,6,12}.
                    result = util.eval("Divisors("+input+")");
                    MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                    StringWriter stw = new StringWriter();
                    // As in the derivative screen, "Pi" becomes π and middle dots are removed
                    // before the conversion to MathML.
                    mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("\u00b7",""),stw);
                    mathviewdivisors = (MathView) view.findViewById(R.id.mathviewdivisors);
                    mathviewdivisors.setEngine(1);
                    mathviewdivisors.config("MathJax.Hub.Config({\n"
                            + "  CommonHTML: { linebreaks: { automatic: true } },\n"
                            + "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n"
                            + "         SVG: { linebreaks: { automatic: true } }\n"
                            + "});");
                    // Removes every curly brace character from the MathML text, so the divisor
                    // list is displayed without its enclosing braces.
                    mathviewdivisors.setText(stw.toString().replaceAll("[{}]",""));

                    divisorscardview.setVisibility(View.VISIBLE);
                    hideSoftKeyboard(getActivity());
                } catch (SyntaxError s) {
                    System.out.println(s);
                    Toast.makeText(getActivity(), "Please enter a value", Toast.LENGTH_SHORT).show();

                } catch (MathException me) {
                    System.out.println(me);
                    Toast.makeText(getActivity(), "Please enter a value", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    System.out.println(e);
                    Toast.makeText(getActivity(), "Please enter a value", Toast.LENGTH_SHORT).show();

                }

            }
        });

        //Divisors Clear button
        final Button clearbutton = (Button) view.findViewById(R.id.cleardivisors);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputdivisors.setText("");
            }
        });

        final Vibrator vibe = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
        //Divisors copy result button
        copydivisors = (ImageView) view.findViewById(R.id.copydivisors);
        copydivisors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the evaluator's text form, so the clipboard keeps the braces, for example
                // "{1,2,3,4,6,12}".
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);
                vibe.vibrate(150);
                Toast.makeText(getActivity(), "Answer Copied", Toast.LENGTH_SHORT).show();
            }
        });

        //Divisors close result button
        deletedivisors = (ImageView) view.findViewById(R.id.deletedivisors);
        deletedivisors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the card only; the input and result stay as they are.
                divisorscardview.setVisibility(View.INVISIBLE);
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
     * Recursively gives each non-text view a touch listener that hides the keyboard. Returning
     * false lets the touch continue to the view's own handling.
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
}
