/*
 * Solves a right triangle for one missing side from the other two and shows the answer as rendered
 * math. A spinner chooses the missing side: its selection relabels the two inputs and re-registers
 * the keyboard Done handler. The evaluate handler reads the spinner's text to choose between
 * subtracting squares for a leg and adding them for the hypotenuse. The inputs are rewritten into
 * Symja syntax, evaluated numerically, prefixed with the side name, converted to MathML and shown
 * in a card, while the raw value stays in a field for the copy button. setupUI walks the view tree
 * so that touching outside a text box hides the keyboard.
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
import android.widget.LinearLayout;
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

public class PythagoreanFragment extends Fragment {

    /**
     * The first input always holds a leg. The second holds c when a leg is wanted and b when c is
     * wanted, following the labels the spinner sets.
     */
    MultiAutoCompleteTextView inputpythagorean1, inputpythagorean2;
    MathView mathviewpythagorean;
    CardView pythagoreancardview;
    View view;
    /**
     * Numeric Symja value of the last evaluation. It is assigned only by the evaluate handler and
     * read by the copy button.
     */
    IExpr result;
    ImageView copypythagorean, deletepythagorean;
    SpaceTokenizer spaceTokenizer;
    AdView bannerpythagorean;
    /**
     * Assigned by initSpinOperator, which has to run before onCreateView attaches the selection
     * listener to it.
     */
    Spinner pythagoreanspinner;
    /**
     * Labels beside the inputs. The spinner rewrites them, so the layout text is not what the user
     * finally sees.
     */
    TextView inputpythagoreantext1, inputpythagoreantext2;
    LinearLayout pythagoreanlinear1, pythagoreanlinear2;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Stored in the field before initSpinOperator runs, because that method looks the spinner
        // up through view.
        view = inflater.inflate(R.layout.fragment_pythagorean, container, false);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerpythagorean = (AdView) view.findViewById(R.id.bannerpythagorean);
        bannerpythagorean.loadAd(adRequest);

        //spinner init
        initSpinOperator();

        //Setup UI
        setupUI(view.findViewById(R.id.parent_pythagorean));

        //HIDE CARD VIEW
        pythagoreancardview = (CardView) view.findViewById(R.id.pythagoreancardview);
        // INVISIBLE keeps the card's space in the layout until the first result is shown.
        pythagoreancardview.setVisibility(View.INVISIBLE);

        //BUTTON
        inputpythagorean1 = (MultiAutoCompleteTextView)view.findViewById(R.id.inputpythagorean1);
        final Button pythagoreanbutton = (Button) view.findViewById(R.id.pythagoreanbutton);

        //AUTOCOMPLETE
        String[] FUNCTIONS = getResources().getStringArray(R.array.Functions);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, FUNCTIONS);
        inputpythagorean1.setAdapter(adapter);
        // Suggestions appear after one character. The second input reuses this adapter and
        // tokenizer.
        inputpythagorean1.setThreshold(1);
        spaceTokenizer = new SpaceTokenizer();
        inputpythagorean1.setTokenizer(spaceTokenizer);

        inputpythagorean1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only logs; the view and its tokenizer insert the chosen suggestion into the
                // text.
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        inputpythagorean2 = (MultiAutoCompleteTextView)view.findViewById(R.id.inputpythagorean2);
        inputpythagorean2.setAdapter(adapter);
        inputpythagorean2.setThreshold(1);
        inputpythagorean2.setTokenizer(spaceTokenizer);

        inputpythagorean2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //input labels
        inputpythagoreantext1 = (TextView)view.findViewById(R.id.inputpythagoreantext1);
        inputpythagoreantext2 = (TextView)view.findViewById(R.id.inputpythagoreantext2);

        //input rows
        pythagoreanlinear1 = (LinearLayout)view.findViewById(R.id.pythagoreanlinear1);
        pythagoreanlinear2 = (LinearLayout)view.findViewById(R.id.pythagoreanlinear2);
        // Row one is made visible here, and this is the only place in the class that sets either
        // row's visibility.
        pythagoreanlinear1.setVisibility(View.VISIBLE);



        //SPINNER CLICK
        pythagoreanspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the array order in initSpinOperator: 0 is Side a, 1 is Side b,
                // 2 is Side c. Each case sets the labels so the inputs line up with the operand
                // order the click handler uses for that side.
                switch (position) {
                    case 0:
                        inputpythagoreantext1.setText("b =");
                        inputpythagoreantext2.setText("c =");
                        // Next on the first input moves focus onward, and Done on the second
                        // submits. All three cases set the same options, so only the labels differ
                        // between them.
                        inputpythagorean1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputpythagorean2.setImeOptions(EditorInfo.IME_ACTION_DONE);

                        //ON KEYBOARD "ENTER" BUTTON PRESSED
                        inputpythagorean2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    pythagoreanbutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });

                        break;
                    case 1:
                        // Side b: the first input is a and the second is c, and the handler
                        // computes Sqrt(c^2 - a^2). For example, a = 6 and c = 10 give 8.
                        inputpythagoreantext1.setText("a =");
                        inputpythagoreantext2.setText("c =");
                        inputpythagorean1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputpythagorean2.setImeOptions(EditorInfo.IME_ACTION_DONE);

                        //ON KEYBOARD "ENTER" BUTTON PRESSED
                        inputpythagorean2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    pythagoreanbutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });
                        break;
                    case 2:
                        // Side c: both inputs are legs, and the handler adds their squares under
                        // the root.
                        inputpythagoreantext1.setText("a =");
                        inputpythagoreantext2.setText("b =");
                        inputpythagorean1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputpythagorean2.setImeOptions(EditorInfo.IME_ACTION_DONE);

                        //ON KEYBOARD "ENTER" BUTTON PRESSED
                        inputpythagorean2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    pythagoreanbutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //BUTTON CLICK LISTENER
        pythagoreanbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Inputs are pasted into the formula in brackets. For Side a with b = 3 and c =
                    // 5, the string is N(Sqrt((5)^2 - (3)^2)), giving 4. For Side c with a = 3 and b =
                    // 4, N(Sqrt((3)^2 + (4)^2)) gives 5. The same symbol rewriting as the keypad
                    // applies: ÷, ×, ° and the subscript logs become Symja syntax.
                    String expression = inputpythagorean1.getText().toString().replaceAll("÷", "/").replaceAll("×", "*").replaceAll("°", "*Degree")
                            .replaceAll("Log₂", "Log2").replaceAll("Log₁₀", "Log10");
                    String expression2 = inputpythagorean2.getText().toString().replaceAll("÷", "/").replaceAll("×", "*").replaceAll("°", "*Degree")
                            .replaceAll("Log₂", "Log2").replaceAll("Log₁₀", "Log10");

                    final EvalEngine engine = new EvalEngine(false);
                    ExprEvaluator util = new ExprEvaluator();

                    //getselectedspiner
                    String operation = pythagoreanspinner.getSelectedItem().toString();

                    MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                    StringWriter stw = new StringWriter();

                    //mathview
                    mathviewpythagorean = (MathView)view.findViewById(R.id.mathviewpythagorean);
                    mathviewpythagorean.setEngine(1);
                    // Enables automatic line breaking in each MathJax renderer so long numeric
                    // results wrap inside the card.
                    mathviewpythagorean.config(
                            "MathJax.Hub.Config({\n" +
                                    "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                                    "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                                    "         SVG: { linebreaks: { automatic: true } }\n" +
                                    "});"
                    );

                    //evaluate the missing side with symja and show it as mathml
                    if (operation.equals("Side a")) {
                        // Side a and Side b share this formula: the second input squared minus the
                        // first input squared. N makes the root numeric, so c = 5 and b = 2 give
                        // about 4.58 instead of Sqrt(21). Each input is bracketed before squaring,
                        // so "-3" contributes (-3)^2 = 9, not -9.
                        result = util.eval("N(Sqrt((" + expression2 + ")^2 - (" + expression + ")^2))");
                        // The side label is joined to the result text before conversion so it
                        // renders as part of the formula. Pi and the · dot are rewritten only in
                        // this display string.
                        mathUtil.toMathML("a =" + result.toString().replaceAll("Pi", "\u03c0").replaceAll("·", ""), stw);
                        mathviewpythagorean.setText(stw.toString());
                    } else if (operation.equals("Side b")) {
                        result = util.eval("N(Sqrt((" + expression2 + ")^2 - (" + expression + ")^2))");
                        mathUtil.toMathML("b =" + result.toString().replaceAll("Pi", "\u03c0").replaceAll("·", ""), stw);
                        mathviewpythagorean.setText(stw.toString());
                    } else if (operation.equals("Side c")) {
                        // The hypotenuse adds the squares. For example, a = 5 and b = 12 give
                        // N(Sqrt((5)^2 + (12)^2)), which is 13.
                        result = util.eval("N(Sqrt((" + expression + ")^2 + (" + expression2 + ")^2))");
                        mathUtil.toMathML("c =" + result.toString().replaceAll("Pi", "\u03c0").replaceAll("·", ""), stw);
                        mathviewpythagorean.setText(stw.toString());
                    }

                    //SHOW CARD VIEW AFTER EVALUATION
                    pythagoreancardview.setVisibility(View.VISIBLE);

                    //HIDE KEYBOARD
                    hideSoftKeyboard(getActivity());
                } catch (SyntaxError e) {
                    System.out.println(e);
                    // Every failure kind shows the same toast and leaves the card untouched.
                    Toast.makeText(getActivity(), "Please enter a correct value", Toast.LENGTH_SHORT).show();
                } catch (MathException meth) {
                    System.out.println(meth);
                    Toast.makeText(getActivity(), "Please enter a correct value", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    System.out.println(e);
                    Toast.makeText(getActivity(), "Please enter a correct value", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //CLEAR BUTTON
        Button clearbutton = (Button)view.findViewById(R.id.clearpythagorean);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the two inputs. The card, the labels and the spinner selection stay
                // as they are.
                inputpythagorean1.setText("");
                inputpythagorean2.setText("");
            }
        });

        //VIBRATION
        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        //COPY BUTTON
        copypythagorean = (ImageView)view.findViewById(R.id.copypythagorean);
        // The Vibrator fetched just above is captured as final so this listener can vibrate for
        // 150 ms after copying.
        copypythagorean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies Symja's plain text of result, without the side label and with Pi written
                // out rather than as π.
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);
                vibe.vibrate(150);
                Toast.makeText(getActivity(), "Answer Copied", Toast.LENGTH_SHORT).show();
            }
        });

        //DELETE BUTTON
        deletepythagorean = (ImageView)view.findViewById(R.id.deletepythagorean);
        deletepythagorean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the card. result is kept, so copying still returns the last answer.
                pythagoreancardview.setVisibility(View.INVISIBLE);
            }
        });

        return view;
    }


    /**
     * Static, so it works with any Activity. If no view has focus there is no window token to
     * pass, so nothing is hidden.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Called once on the parent layout. It recurses through every descendant, and each view that
     * is not a text input gets a touch listener that hides the keyboard.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText) && !(view instanceof MultiAutoCompleteTextView)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so the spinner and buttons
                    // still react to it.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // The recursion is depth-first. Containers receive the listener themselves before
            // their children are visited.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Must run after view is inflated and before the spinner listener is attached in onCreateView.
     * Its three strings are both displayed and compared by the click handler.
     */
    private void initSpinOperator() {
        pythagoreanspinner = (Spinner) view.findViewById(R.id.pythagoreanspinner);
        String[] pythagorean = new String[]{"Side a","Side b","Side c"};

        // spinner_item styles the closed spinner, while the drop-down rows use the platform
        // single-choice layout, which shows a radio mark beside each option.
        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,pythagorean);
        mAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        pythagoreanspinner.setAdapter(mAdapter);
    }
}
