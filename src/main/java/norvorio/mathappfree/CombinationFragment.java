/*
 * Builds a combinations calculator screen that evaluates n!/(k!(n-k)!) from two inputs.
 * onCreateView inflates the layout, loads a banner ad and wires the inputs and buttons. The
 * calculate button, also fired by Done on the second input, rewrites the typed symbols into Symja
 * syntax, evaluates the factorial formula and renders the result as MathML in the MathView. The
 * last IExpr is stored in the result field so the copy icon can read it. setupUI walks the view
 * tree so touches outside text fields hide the keyboard.
 */
package norvorio.mathappfree;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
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

public class CombinationFragment extends Fragment {
    View view;
    MultiAutoCompleteTextView inputcombination1,inputcombination2;
    SpaceTokenizer spaceTokenizer;
    CardView combinationcardview;
    MathView mathviewcombination;
    AdView bannercombination;
    ImageView copycombination,deletecombination;
    /**
     * Assigned by the calculate button before rendering and read later by the copy icon.
     */
    IExpr result;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {


        view=inflater.inflate(R.layout.fragment_combination, container, false);
        final AdRequest adRequest = new AdRequest.Builder().build();



        bannercombination=(AdView)view.findViewById(R.id.bannercombination);
        bannercombination.loadAd(adRequest);


        // Installs keyboard-hiding touch listeners on the whole subtree under the parent layout.
        setupUI(view.findViewById(R.id.parent_combination));

        combinationcardview=(CardView)view.findViewById(R.id.combinationcardview);
        // INVISIBLE keeps the card's space in the layout until a calculation succeeds.
        combinationcardview.setVisibility(View.INVISIBLE);


        inputcombination1=(MultiAutoCompleteTextView)view.findViewById(R.id.inputcombination1);

        final Button combinationbutton=(Button)view.findViewById(R.id.combinationbutton);

        String[] FUNCTIONS =getResources().getStringArray(R.array.Functions);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, FUNCTIONS);

        inputcombination1.setAdapter(adapter);
        inputcombination1.setThreshold(1);
        // One tokenizer instance serves both inputs, and suggestions appear after a single typed
        // character.
        spaceTokenizer=new SpaceTokenizer();
        inputcombination1.setTokenizer(spaceTokenizer);

        inputcombination1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("click");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        inputcombination2=(MultiAutoCompleteTextView)view.findViewById(R.id.inputcombination2);
        inputcombination2.setAdapter(adapter);
        inputcombination2.setThreshold(1);
        inputcombination2.setTokenizer(spaceTokenizer);

        inputcombination2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("click");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only the second input ends with Done, which triggers the same code as tapping the
        // calculate button.
        inputcombination2.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    combinationbutton.performClick();
                    handled = true;
                }
                return handled;


            }
        });

        combinationbutton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {


            try {
                    // Each replacement swaps a literal display symbol for Symja syntax, e.g. "×"
                    // for "*" and "30°" for "30*Degree".
                    String userinput1 = inputcombination1.getText().toString().replaceAll("÷", "/");
                    userinput1 = userinput1.replaceAll("×", "*");
                    userinput1 = userinput1.replaceAll("°", "*Degree");
                    userinput1 = userinput1.replaceAll("Log₂", "Log2");
                    userinput1 = userinput1.replaceAll("Log₁₀", "Log10");

                    String userinput2 = inputcombination2.getText().toString().replaceAll("÷", "/");
                    userinput2 = userinput2.replaceAll("×", "*");
                    userinput2 = userinput2.replaceAll("°", "*Degree");
                    userinput2 = userinput2.replaceAll("Log₂", "Log2");
                    userinput2 = userinput2.replaceAll("Log₁₀", "Log10");


                    EvalEngine engine = new EvalEngine(false);
                    ExprEvaluator util = new ExprEvaluator();

                    MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                    final StringWriter stw = new StringWriter();

                    // The MathView is looked up again on each click before configuring automatic
                    // MathJax line breaking.
                    mathviewcombination = (MathView) view.findViewById(R.id.mathviewcombination);
                    mathviewcombination.setEngine(1);
                    mathviewcombination.config("MathJax.Hub.Config({\n" +
                            "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                            "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                            "         SVG: { linebreaks: { automatic: true } }\n" +
                            "});");


                    // Each input is wrapped in parentheses so expressions work as operands; for n
                    // = 5, k = 2 this is 120/(2*6) = 10. With no N() the result stays exact.
                    result = util.eval("(("+userinput1+")!)/(("+userinput2+")!*("+userinput1+"-("+userinput2+"))!)");

                    // Unlike the circumference screen, no label is prefixed; Pi becomes π and the
                    // "·" dot is removed before MathML conversion.
                    mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                    mathviewcombination.setText(stw.toString());

                    combinationcardview.setVisibility(View.VISIBLE);

                    hideSoftKeyboard(getActivity());


                }catch (SyntaxError e) { /* parsing failed */

                    // Parse errors, math errors and any other exception all show the same toast,
                    // and the card's visibility is not changed.
                    System.out.println(e);
                    Toast.makeText(getActivity(),"Please enter a correct value",Toast.LENGTH_SHORT).show();

                }catch(MathException me){
                    System.out.println(me);
                    Toast.makeText(getActivity(),"Please enter a correct value",Toast.LENGTH_SHORT).show();
                }catch(Exception e){
                    System.out.println(e);
                    Toast.makeText(getActivity(),"Please enter a correct value",Toast.LENGTH_SHORT).show();
                }

            }
        });

        /**BELOW LINES IS TO EMPTY THE INPUT FIELD*/

        Button clearbutton=(Button)view.findViewById(R.id.clearcombination);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputcombination1.setText("");
                // Empties both inputs but leaves any shown result card in place.
                inputcombination2.setText("");

            }
        });

        /**BELOW LINES IS TO COPY THE OUTPUT TO THE CLIPBOARD*/

        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Activity.VIBRATOR_SERVICE); //add vibration

        copycombination=(ImageView)view.findViewById(R.id.copycombination);
        copycombination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity()
                        .getSystemService(Activity.CLIPBOARD_SERVICE);
                // Copies the raw result text, before the π substitution used for display, and
                // vibrates for 150 milliseconds.
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);
                vibe.vibrate(150);//add vibration

                Toast.makeText(getActivity(),"Answer Copied",Toast.LENGTH_SHORT).show();


            }
        });

        /**BELOW LINES IS TO DELETE THE OUTPUT CARDVIEW*/

        deletecombination=(ImageView)view.findViewById(R.id.deletecombination);
        deletecombination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the card while keeping its space; the next successful calculation shows it
                // again.
                combinationcardview.setVisibility(View.INVISIBLE);

            }
        });




        return view;
    }

    /**
     * Does nothing when no view has focus, because getCurrentFocus() then returns null.
     */
    public static void hideSoftKeyboard( Activity activity) {
        InputMethodManager inputMethodManager =(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }


    /**
     * Recurses through the view tree and gives each non-text view a touch listener that hides the
     * soft keyboard.
     */
    public void setupUI(View view) {

        // Text inputs are skipped so that tapping them can still raise the keyboard.
        if(!(view instanceof EditText) && !(view instanceof MultiAutoCompleteTextView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so clicks on these views still
                    // work.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Each child is visited, and ViewGroup children recurse in turn, so nested layouts are
            // covered too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }


}
