/*
 * Builds a circumference calculator screen for a circle or an ellipse. onCreateView inflates the
 * layout, loads a banner ad, fills the shape spinner through initSpinOperator and wires every
 * control. The spinner listener swaps the picture, the input labels and which field finishes input
 * with Done. The calculate button rewrites the typed symbols into Symja syntax, evaluates the
 * formula chosen by the spinner's text, renders it as MathML in the MathView and reveals the
 * result card. The last IExpr is kept in the result field so the copy icon can read it, and
 * setupUI walks the view tree so touches outside text fields hide the keyboard.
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

public class CircumferenceFragment extends Fragment {
    View view;
    Spinner circumferencespinner;
    MultiAutoCompleteTextView inputcircumference1,inputcircumference2;
    /**
     * One tokenizer instance is shared by both inputs, so suggestions complete the space-separated
     * word under the cursor in either field.
     */
    SpaceTokenizer spaceTokenizer;
    CardView circumferencecardview;
    MathView mathviewcircumference;
    TextView inputcircumferencetext1,inputcircumferencetext2;
    AdView bannercircumference;
    ImageView circumferenceimage,copycircumference,deletecircumference;
    /**
     * Assigned by the calculate button before rendering and read later by the copy icon, so it
     * holds the most recent evaluated expression across clicks.
     */
    IExpr result;
    LinearLayout circumferencelinear1,circumferencelinear2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to the container.
        view=inflater.inflate(R.layout.fragment_circumference, container, false);
        final AdRequest adRequest = new AdRequest.Builder().build();



        bannercircumference=(AdView)view.findViewById(R.id.bannercircumference);
        bannercircumference.loadAd(adRequest);

        // Must run here: it reads the freshly inflated view and assigns circumferencespinner,
        // which the listener set further down dereferences.
        initSpinOperator();

        // Installs keyboard-hiding touch listeners on the whole subtree under the parent layout.
        setupUI(view.findViewById(R.id.parent_circumference));

        circumferencecardview=(CardView)view.findViewById(R.id.circumferencecardview);
        // INVISIBLE rather than GONE keeps the card's space in the layout until the first
        // successful calculation shows it.
        circumferencecardview.setVisibility(View.INVISIBLE);

        inputcircumference1=(MultiAutoCompleteTextView)view.findViewById(R.id.inputcircumference1);

        final Button circumferencebutton=(Button)view.findViewById(R.id.circumferencebutton);

        String[] FUNCTIONS =getResources().getStringArray(R.array.Functions);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, FUNCTIONS);

        inputcircumference1.setAdapter(adapter);
        // Suggestions from the Functions array appear after a single typed character.
        inputcircumference1.setThreshold(1);
        spaceTokenizer=new SpaceTokenizer();
        inputcircumference1.setTokenizer(spaceTokenizer);

        inputcircumference1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("click");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        inputcircumference2=(MultiAutoCompleteTextView)view.findViewById(R.id.inputcircumference2);
        inputcircumference2.setAdapter(adapter);
        inputcircumference2.setThreshold(1);
        inputcircumference2.setTokenizer(spaceTokenizer);

        inputcircumference2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("click");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /**BELOW LINES ARE USED TO RESIZE THE IMAGEVIEW */

        circumferenceimage=(ImageView)view.findViewById(R.id.circumferenceimage);
        // Fixes the picture at 120dp square, converted to pixels for the current screen density by
        // dpToPx.
        ViewGroup.LayoutParams params = circumferenceimage.getLayoutParams();

        params.width = dpToPx(120,getActivity());
        params.height = dpToPx(120,getActivity());
        circumferenceimage.setLayoutParams(params);


        inputcircumferencetext1=(TextView)view.findViewById(R.id.inputcircumferencetext1);
        inputcircumferencetext2=(TextView)view.findViewById(R.id.inputcircumferencetext2);

        circumferencelinear1=(LinearLayout)view.findViewById(R.id.circumferencelinear1);
        circumferencelinear2=(LinearLayout)view.findViewById(R.id.circumferencelinear2);

        circumferencelinear1.setVisibility(View.VISIBLE);


        // Android also delivers the initial selection here, so position 0 sets up the circle
        // layout when the screen first appears.
        circumferencespinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the array in initSpinOperator: 0 is Circle, 1 is
                // Ellipse.
                switch (position){
                    case 0:
                        circumferenceimage.setImageResource(R.drawable.circle);
                        circumferencelinear2.setVisibility(View.GONE);
                        inputcircumferencetext1.setText("r =");
                        // With only one field shown, Done on the radius field triggers the same
                        // code as tapping the calculate button.
                        inputcircumference1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        inputcircumference1.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    circumferencebutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });
                        break;
                    case 1:
                        circumferenceimage.setImageResource(R.drawable.ellipse);
                        circumferencelinear2.setVisibility(View.VISIBLE);
                        inputcircumferencetext1.setText("a =");
                        inputcircumferencetext2.setText("b =");
                        // For the ellipse, the keyboard's Next moves from a to b, and Done on b
                        // starts the calculation.
                        inputcircumference1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputcircumference2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        inputcircumference2.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    circumferencebutton.performClick();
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



        circumferencebutton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

            try {
                    // Replaces the display symbols with Symja syntax; each replacement is a
                    // literal character or word, so the order of these calls does not change the
                    // outcome.
                    String userinput1 = inputcircumference1.getText().toString().replaceAll("÷", "/");
                    userinput1 = userinput1.replaceAll("×", "*");
                    // A degree sign becomes a multiplication by Degree, e.g. "30°" becomes
                    // "30*Degree".
                    userinput1 = userinput1.replaceAll("°", "*Degree");
                    userinput1 = userinput1.replaceAll("Log₂", "Log2");
                    userinput1 = userinput1.replaceAll("Log₁₀", "Log10");

                String userinput2 = inputcircumference2.getText().toString().replaceAll("÷", "/");
                userinput2 = userinput2.replaceAll("×", "*");
                userinput2 = userinput2.replaceAll("°", "*Degree");
                userinput2 = userinput2.replaceAll("Log₂", "Log2");
                userinput2 = userinput2.replaceAll("Log₁₀", "Log10");


                    // The engine is handed only to the MathML converter; the evaluation itself
                    // runs through util.
                    EvalEngine engine = new EvalEngine(false);
                    ExprEvaluator util = new ExprEvaluator();

                    // The formula is picked by comparing this text with "Circle" and "Ellipse", so
                    // these literals must match the spinner's array exactly.
                    String str = circumferencespinner.getSelectedItem().toString();

                    MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                    final StringWriter stw = new StringWriter();

                    mathviewcircumference = (MathView) view.findViewById(R.id.mathviewcircumference);
                    mathviewcircumference.setEngine(1);
                    // Turns on automatic line breaking in each MathJax output renderer so long
                    // results wrap inside the card.
                    mathviewcircumference.
                            config("MathJax.Hub.Config({\n" +
                                    "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                                    "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                                    "         SVG: { linebreaks: { automatic: true } }\n" +
                                    "});");

                    if(str.equals("Circle")){
                        // N forces a numeric value: for r = 1 this evaluates N(2*Pi*(1)), about
                        // 6.28319.
                        result = util.eval("N(2*Pi*("+userinput1+"))");
                        // The displayed text gets a "C =" prefix, shows Pi as π and drops the "·"
                        // multiplication dot before conversion to MathML.
                        mathUtil.toMathML("C ="+result.toString().replaceAll("Pi","π").replaceAll("·",""), stw);
                        mathviewcircumference.setText(stw.toString());
                    }
                    else if(str.equals("Ellipse")){
                        // Ramanujan's approximation Pi*(3(a+b) - Sqrt((3a+b)(a+3b))); for a = 2, b
                        // = 1 it gives 3*3 = 9, Sqrt(7*5) ≈ 5.916, so C ≈ Pi*3.084 ≈ 9.689.
                        result = util.eval("N(Pi*(3("+userinput1+"+"+userinput2+")-Sqrt((3*("+userinput1+")+"+userinput2+")(3*("+userinput2+
                                ")+"+userinput1+"))))");
                        mathUtil.toMathML("C ="+result.toString().replaceAll("Pi","π").replaceAll("·",""), stw);
                        mathviewcircumference.setText(stw.toString());
                    }




                    // The card is revealed only when every step above finished without an
                    // exception.
                    circumferencecardview.setVisibility(View.VISIBLE);

                    hideSoftKeyboard(getActivity());


                }catch (SyntaxError e) { /* parsing failed */

                    // Parse errors, math errors and any other exception all end in the same toast;
                    // the card's visibility is not changed on failure.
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

        Button clearbutton=(Button)view.findViewById(R.id.clearcircumference);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties both inputs but leaves any shown result card in place.
                inputcircumference1.setText("");
                inputcircumference2.setText("");

            }
        });

        /**BELOW LINES IS TO COPY THE OUTPUT TO THE CLIPBOARD*/

        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE); //add vibration

        copycircumference=(ImageView)view.findViewById(R.id.copycircumference);
        copycircumference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw result text, without the "C =" prefix or the π substitution used
                // for display.
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);
                // Vibrates for 150 milliseconds as tactile confirmation of the copy.
                vibe.vibrate(150);//add vibration

                Toast.makeText(getActivity(),"Answer Copied",Toast.LENGTH_SHORT).show();


            }
        });

        /**BELOW LINES IS TO DELETE THE OUTPUT CARDVIEW*/

        deletecircumference=(ImageView)view.findViewById(R.id.deletecircumference);
        deletecircumference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the card but keeps its space; the next successful calculation shows it
                // again.
                circumferencecardview.setVisibility(View.INVISIBLE);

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
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on
                    // these views still work.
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
    /**
     * Fills the shape spinner; onCreateView calls it before it attaches the spinner's listener.
     */
    private void initSpinOperator() {

        circumferencespinner = (Spinner) view.findViewById(R.id.circumferencespinner);

        // Order fixes the positions handled by the spinner listener, and the texts are compared by
        // the calculate button.
        String[] circumference= new String[] {"Circle","Ellipse"};


        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.spinner_item,
                circumference);
        // The open dropdown shows single-choice rows, while the closed spinner uses spinner_item.
        mAdapter
                .setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        circumferencespinner.setAdapter(mAdapter);
    }

    /**
     * Multiplies by the screen density and rounds to the nearest pixel: 120dp at density 2.0 gives
     * 240px, at 1.5 gives 180px.
     */
    public static int dpToPx(int dp, Context context){
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }


}
