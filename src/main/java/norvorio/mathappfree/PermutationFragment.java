/*
 * Computes nPr, the number of ordered arrangements of r items chosen from n, from two typed
 * expressions and shows the answer as rendered math. onCreateView inflates the layout, gives both
 * inputs the same function-name autocomplete list and attaches the listeners. The evaluate handler
 * rewrites display symbols into Symja syntax, builds n!/(n-r)! as a string, evaluates it, converts
 * the value to MathML and reveals the result card. The raw value is kept in a field so the copy
 * button can put it on the clipboard. setupUI walks the whole view tree so that touching anything
 * outside a text box dismisses the keyboard.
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

public class PermutationFragment extends Fragment {

    /**
     * The first input supplies n and the second supplies r, in the order the click handler places
     * them in the formula.
     */
    MultiAutoCompleteTextView inputpermutation1, inputpermutation2;
    MathView mathviewpermutation;
    CardView permutationcardview;
    /**
     * Root of the inflated layout. The click handler finds the MathView through it on each
     * evaluation.
     */
    View view;
    /**
     * Symja value of the last evaluation. It is assigned only in the evaluate handler and read by
     * the copy button.
     */
    IExpr result;
    ImageView copypermutation, deletepermutation;
    SpaceTokenizer spaceTokenizer;
    AdView bannerpermutation;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.fragment_permutation, container, false);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerpermutation = (AdView) view.findViewById(R.id.bannerpermutation);
        bannerpermutation.loadAd(adRequest);

        //Setup UI
        setupUI(view.findViewById(R.id.parent_permutation));

        //HIDE CARD VIEW
        permutationcardview = (CardView) view.findViewById(R.id.permutationcardview);
        // INVISIBLE rather than GONE keeps the card's space in the layout, so showing a result
        // later does not shift the controls around it.
        permutationcardview.setVisibility(View.INVISIBLE);

        //BUTTON
        inputpermutation1 = (MultiAutoCompleteTextView)view.findViewById(R.id.inputpermutation1);
        final Button permutationbutton = (Button) view.findViewById(R.id.permutationbutton);

        //AUTOCOMPLETE
        String[] FUNCTIONS = getResources().getStringArray(R.array.Functions);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, FUNCTIONS);
        inputpermutation1.setAdapter(adapter);
        // With a threshold of 1, suggestions appear after one typed character. The same adapter
        // and tokenizer are reused for the second input, so both offer the R.array.Functions list.
        inputpermutation1.setThreshold(1);
        spaceTokenizer = new SpaceTokenizer();
        inputpermutation1.setTokenizer(spaceTokenizer);

        inputpermutation1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only logs to standard output. Inserting the chosen suggestion into the text is
                // done by the view and its tokenizer, not here.
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        inputpermutation2 = (MultiAutoCompleteTextView)view.findViewById(R.id.inputpermutation2);
        inputpermutation2.setAdapter(adapter);
        inputpermutation2.setThreshold(1);
        inputpermutation2.setTokenizer(spaceTokenizer);

        inputpermutation2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //ON KEYBOARD "ENTER" BUTTON PRESSED
        inputpermutation2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done on the second input's keyboard runs the same path as tapping the button.
                // Returning true marks the action as consumed, and any other action falls through
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    permutationbutton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        //BUTTON CLICK LISTENER
        permutationbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // replaceAll takes a regex, but none of these symbols is a regex
                    // metacharacter, so each is replaced literally. For example, "6×5÷3" becomes
                    // "6*5/3" and "30°" becomes "30*Degree".
                    String expression = inputpermutation1.getText().toString().replaceAll("÷", "/").replaceAll("×", "*").replaceAll("°", "*Degree")
                            .replaceAll("Log₂", "Log2").replaceAll("Log₁₀", "Log10");
                    String expression2 = inputpermutation2.getText().toString().replaceAll("÷", "/").replaceAll("×", "*").replaceAll("°", "*Degree")
                            .replaceAll("Log₂", "Log2").replaceAll("Log₁₀", "Log10");

                    final EvalEngine engine = new EvalEngine(false);
                    ExprEvaluator util = new ExprEvaluator();

                    MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                    StringWriter stw = new StringWriter();

                    //mathview
                    mathviewpermutation = (MathView)view.findViewById(R.id.mathviewpermutation);
                    mathviewpermutation.setEngine(1);
                    // Turns on automatic line breaking for each MathJax output renderer so a long
                    // result wraps inside the card.
                    mathviewpermutation.config(
                                    "MathJax.Hub.Config({\n" +
                                    "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                                    "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                                    "         SVG: { linebreaks: { automatic: true } }\n" +
                                    "});"
                    );

                    //evaluate nPr = n! / (n - r)! with symja
                    result = util.eval("((" + expression + ")!)/((" + expression + "-(" + expression2 + "))!)");

                    //convert result to mathml syntax
                    mathUtil.toMathML(result.toString().replaceAll("Pi", "\u03c0").replaceAll("·", ""), stw);

                    //load mathml to mathview
                    mathviewpermutation.setText(stw.toString());

                    //SHOW CARD VIEW AFTER EVALUATION
                    permutationcardview.setVisibility(View.VISIBLE);

                    //HIDE KEYBOARD
                    hideSoftKeyboard(getActivity());
                } catch (SyntaxError e) {
                    System.out.println(e);
                    // Parse errors, math errors and any other exception all show the same toast.
                    // The card is not touched, so it keeps whatever it showed before.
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
        Button clearbutton = (Button)view.findViewById(R.id.clearpermutation);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the inputs. The card stays until the delete button hides it or a new
                // evaluation replaces its content.
                inputpermutation1.setText("");
                inputpermutation2.setText("");
            }
        });

        //VIBRATION
        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        //COPY BUTTON
        copypermutation = (ImageView)view.findViewById(R.id.copypermutation);
        copypermutation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies Symja's plain string of result, so π appears as Pi rather than as the
                // rendered symbol.
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);
                vibe.vibrate(150);
                Toast.makeText(getActivity(), "Answer Copied", Toast.LENGTH_SHORT).show();
            }
        });

        //DELETE BUTTON
        deletepermutation = (ImageView)view.findViewById(R.id.deletepermutation);
        deletepermutation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the card. result is left as it was, so copying still returns the last
                // answer.
                permutationcardview.setVisibility(View.INVISIBLE);
            }
        });

        return view;
    }


    /**
     * Static, so it works with any Activity. When nothing has focus there is no window token to
     * pass, so the call is skipped.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText) && !(view instanceof MultiAutoCompleteTextView)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still receive their normal clicks.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // The recursion is depth-first and reaches every descendant of the parent layout.
            // Nested containers also get the listener themselves before their children are
            // visited.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }
}
