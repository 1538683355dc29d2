/*
 * Computes the area of seven plane shapes from up to three typed side lengths and shows the result
 * as rendered maths. onCreateView inflates the layout and stores the root in the view field, which
 * initSpinOperator then reads, so inflation must come first. It then loads the banner ad, gives
 * every non-text view a keyboard-hiding touch listener, and sets up three autocomplete inputs that
 * share one adapter and one tokenizer. Choosing a shape changes the picture, the labels, which
 * input rows are visible, and which field's Done key presses the area button. The area button
 * rewrites the display symbols into evaluator syntax and picks a formula by the spinner's label.
 * It evaluates that formula numerically, keeps the value in result for the copy icon, and shows it
 * as MathML in a card.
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

public class AreaFragment extends Fragment{

    /**
     * Last evaluated area, written by the area button and read by the copy icon; it keeps its
     * value when the card is hidden or the inputs are cleared.
     */
    IExpr result;
    CardView areacardview;
    MultiAutoCompleteTextView inputarea1,inputarea2,inputarea3;
    /**
     * A single instance is handed to all three inputs, so they split their text into tokens the
     * same way.
     */
    SpaceTokenizer spaceTokenizer;
    Spinner areaspinner;
    ImageView copyarea,deletearea,areaimage;
    TextView inputareatext1,inputareatext2,inputareatext3;
    /**
     * Row 1 is always shown; rows 2 and 3 are shown or set to GONE by the spinner listener,
     * depending on how many values the chosen shape needs.
     */
    LinearLayout arealinear1,arealinear2,arealinear3;
    /**
     * Root of the inflated layout; helper methods such as initSpinOperator look up views through
     * this field, so it must be set before they run.
     */
    View view;
    AdView bannerarea;
    MathView mathviewarea;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater , @Nullable ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns this view and the container adds it
        // itself.
        view = inflater.inflate(R.layout.fragment_area, container, false);

        //Ads Loader area
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        bannerarea = (AdView) view.findViewById(R.id.bannerarea);
        bannerarea.loadAd(adRequest);

        //Initialize Spinner
        initSpinOperator();

        //Setup Ui to Hide Keyboard
        setupUI(view.findViewById(R.id.parent_area));

        //Initialize Layout
        areacardview = (CardView) view.findViewById(R.id.areacardview);
        // INVISIBLE rather than GONE keeps the card's space in the layout, so the page does not
        // shift when the first result appears.
        areacardview.setVisibility(View.INVISIBLE);
        inputarea1 = (MultiAutoCompleteTextView) view.findViewById(R.id.inputarea1);
        final Button areabutton = (Button) view.findViewById(R.id.areabutton);
        String[] FUNCTIONS = getResources().getStringArray(R.array.Functions);
        // One adapter feeds suggestions from the Functions string array to all three inputs.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, FUNCTIONS);
        inputarea1.setAdapter(adapter);
        // A threshold of 1 opens the suggestion list after a single typed character.
        inputarea1.setThreshold(1);
        spaceTokenizer = new SpaceTokenizer();
        // The same tokenizer lets a suggestion complete just the current token instead of
        // replacing the whole field text.
        inputarea1.setTokenizer(spaceTokenizer);
        inputarea1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only logs the selection; inserting the chosen suggestion is left to the widget
                // itself.
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        inputarea2 = (MultiAutoCompleteTextView) view.findViewById(R.id.inputarea2);
        inputarea2.setAdapter(adapter);
        inputarea2.setThreshold(1);
        inputarea2.setTokenizer(spaceTokenizer);
        inputarea2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        inputarea3 = (MultiAutoCompleteTextView) view.findViewById(R.id.inputarea3);
        inputarea3.setAdapter(adapter);
        inputarea3.setThreshold(1);
        inputarea3.setTokenizer(spaceTokenizer);
        inputarea3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        areaimage = (ImageView) view.findViewById(R.id.areaimage);
        ViewGroup.LayoutParams params = areaimage.getLayoutParams();
        // The picture is sized at 120 dp; on a screen with density 2.0 this becomes 240 pixels in
        // both directions.
        params.width = dpToPx(120,getActivity());
        params.height = dpToPx(120,getActivity());
        areaimage.setLayoutParams(params);

        inputareatext1 = (TextView) view.findViewById(R.id.inputareatext1);
        inputareatext2 = (TextView) view.findViewById(R.id.inputareatext2);
        inputareatext3 = (TextView) view.findViewById(R.id.inputareatext3);
        arealinear1 = (LinearLayout) view.findViewById(R.id.arealinear1);
        arealinear2 = (LinearLayout) view.findViewById(R.id.arealinear2);
        arealinear3 = (LinearLayout) view.findViewById(R.id.arealinear3);
        arealinear1.setVisibility(View.VISIBLE);

        // The position is an index into the array built in initSpinOperator, so the case numbers
        // must follow that array's order. A Spinner also reports its initial selection, position
        // 0, after layout, so the circle setup is applied before the user picks anything.
        areaspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        areaimage.setImageResource(R.drawable.circle);
                        arealinear2.setVisibility(View.GONE);
                        arealinear3.setVisibility(View.GONE);
                        inputareatext1.setText("r =");
                        // The only visible field gets the Done action, and its editor listener
                        // below turns Done into a click on the area button.
                        inputarea1.setImeOptions(EditorInfo.IME_ACTION_DONE);

                        // Each selection attaches a new listener, which replaces the earlier one
                        // on this field because a TextView holds a single editor action listener.
                        inputarea1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    areabutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });

                        break;
                    case 1:
                        areaimage.setImageResource(R.drawable.ellipse);
                        arealinear2.setVisibility(View.VISIBLE);
                        arealinear3.setVisibility(View.GONE);
                        inputareatext1.setText("a =");
                        inputareatext2.setText("b =");

                        // NEXT on the first field moves the focus to the second field, and only
                        // the last visible field ends entry with Done.
                        inputarea1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputarea2.setImeOptions(EditorInfo.IME_ACTION_DONE);

                        inputarea2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    areabutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });

                        break;
                    case 2:
                        areaimage.setImageResource(R.drawable.parallelogram);
                        arealinear2.setVisibility(View.VISIBLE);
                        arealinear3.setVisibility(View.GONE);
                        inputareatext1.setText("b =");
                        inputareatext2.setText("h =");

                        inputarea1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputarea2.setImeOptions(EditorInfo.IME_ACTION_DONE);

                        inputarea2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    areabutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });

                        break;
                    case 3:
                        areaimage.setImageResource(R.drawable.rectangle);
                        arealinear2.setVisibility(View.VISIBLE);
                        arealinear3.setVisibility(View.GONE);
                        inputareatext1.setText("l =");
                        inputareatext2.setText("w =");

                        inputarea1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputarea2.setImeOptions(EditorInfo.IME_ACTION_DONE);

                        inputarea2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    areabutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });

                        break;
                    case 4:
                        areaimage.setImageResource(R.drawable.square);
                        arealinear2.setVisibility(View.GONE);
                        arealinear3.setVisibility(View.GONE);
                        inputareatext1.setText("a =");

                        inputarea1.setImeOptions(EditorInfo.IME_ACTION_DONE);

                        inputarea1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    areabutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });

                        break;
                    case 5:
                        areaimage.setImageResource(R.drawable.trapezoid);
                        arealinear2.setVisibility(View.VISIBLE);
                        // Only the trapezoid needs all three rows, for the two parallel sides and
                        // the height.
                        arealinear3.setVisibility(View.VISIBLE);
                        inputareatext1.setText("a =");
                        inputareatext2.setText("b =");
                        inputareatext3.setText("h =");

                        inputarea1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputarea2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        // The third field is last here, so it is the one whose Done key starts the
                        // calculation.
                        inputarea3.setImeOptions(EditorInfo.IME_ACTION_DONE);

                        inputarea3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    areabutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });

                        break;
                    case 6:
                        areaimage.setImageResource(R.drawable.triangle);
                        arealinear2.setVisibility(View.VISIBLE);
                        arealinear3.setVisibility(View.GONE);
                        inputareatext1.setText("b =");
                        inputareatext2.setText("h =");

                        inputarea1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputarea2.setImeOptions(EditorInfo.IME_ACTION_DONE);

                        inputarea2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    areabutton.performClick();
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

        areabutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            try{
                // All three fields are read even when their rows are hidden; text left in a hidden
                // row is simply not used by a formula that does not reference it.
                String expression = inputarea1.getText().toString();
                // Converts keyboard glyphs into evaluator syntax, for example "3×2÷4" becomes
                // "3*2/4" and "30°" becomes "30*Degree". These glyphs have no special meaning in a
                // regular expression, so replaceAll treats them literally.
                expression = expression.replaceAll("÷", "/");
                expression = expression.replaceAll("×", "*");
                expression = expression.replaceAll("°","*Degree");
                expression = expression.replaceAll("Log₂", "Log2");
                expression = expression.replaceAll("Log₁₀", "Log10");

                String expression2 = inputarea2.getText().toString();
                expression2 = expression2.replaceAll("÷", "/");
                expression2 = expression2.replaceAll("×", "*");
                expression2 = expression2.replaceAll("°","*Degree");
                expression2 = expression2.replaceAll("Log₂", "Log2");
                expression2 = expression2.replaceAll("Log₁₀", "Log10");

                String expression3 = inputarea3.getText().toString();
                expression3 = expression3.replaceAll("÷", "/");
                expression3 = expression3.replaceAll("×", "*");
                expression3 = expression3.replaceAll("°","*Degree");
                expression3 = expression3.replaceAll("Log₂", "Log2");
                expression3 = expression3.replaceAll("Log₁₀", "Log10");

                // A new engine, evaluator and MathML converter are made on every click, so no
                // state carries over from one calculation to the next.
                EvalEngine engine = new EvalEngine(false);
                ExprEvaluator util = new ExprEvaluator();
                // The label text, not the position, chooses the formula, so each string compared
                // below must match an entry of the array in initSpinOperator exactly.
                String st = areaspinner.getSelectedItem().toString();
                MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                StringWriter stw = new StringWriter();

                // The result view is looked up and configured on each click. The MathJax setup
                // turns on automatic line breaking for the CommonHTML, HTML-CSS and SVG outputs,
                // so long results wrap.
                mathviewarea = (MathView)view.findViewById(R.id.mathviewarea);
                mathviewarea.setEngine(1);
                mathviewarea.config("MathJax.Hub.Config({\n" +
                        "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                        "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                        "         SVG: { linebreaks: { automatic: true } }\n" +
                        "});");

                // Each input is wrapped in parentheses before it goes into a formula, so a side
                // typed as "1+1" is squared as (1+1)^2 = 4 rather than 1+1^2 = 2.
                if(st.equals("Circle")) {
                    // N(...) forces a numeric result. For example, r = 2 gives N(Pi*(2)^2), about
                    // 12.566.
                    result = util.eval("N(Pi*("+expression+")^2)");
                    // Puts "A =" in front of the value, swaps Pi for the π sign, removes the "·"
                    // sign, and writes the MathML into stw, which then becomes the view's content.
                    mathUtil.toMathML("A ="+result.toString().replaceAll("Pi","π").replaceAll("·",""),stw);
                    mathviewarea.setText(stw.toString());

                }else if(st.equals("Ellipse")) {
                    // Pi times both semi-axes, for example a = 3 and b = 2 give Pi*6, about 18.85.
                    result = util.eval("N(Pi*("+expression+")*("+expression2+"))");
                    mathUtil.toMathML("A ="+result.toString().replaceAll("Pi","π").replaceAll("·",""),stw);
                    mathviewarea.setText(stw.toString());

                }else if(st.equals("Parallelogram")) {
                    // Base times height, for example b = 4 and h = 2.5 give 10.
                    result = util.eval("N(("+expression+")*("+expression2+"))");
                    mathUtil.toMathML("A ="+result.toString().replaceAll("Pi","π").replaceAll("·",""),stw);
                    mathviewarea.setText(stw.toString());

                }else if(st.equals("Rectangle")) {
                    // Length times width, the same product as the parallelogram formula, using the
                    // rectangle's labels l and w.
                    result = util.eval("N(("+expression+")*("+expression2+"))");
                    mathUtil.toMathML("A ="+result.toString().replaceAll("Pi","π").replaceAll("·",""),stw);
                    mathviewarea.setText(stw.toString());

                }else if(st.equals("Square")) {
                    // The side squared, for example a = 3 gives 9.
                    result = util.eval("N(("+expression+")^2)");
                    mathUtil.toMathML("A ="+result.toString().replaceAll("Pi","π").replaceAll("·",""),stw);
                    mathviewarea.setText(stw.toString());

                }else if(st.equals("Trapezoid")) {
                    // The sum of the parallel sides times half the height, for example a = 3, b =
                    // 5 and h = 4 give (3+5)*(4/2) = 16.
                    result = util.eval("N(("+expression+"+"+expression2+")*(("+expression3+")/2))");
                    mathUtil.toMathML("A ="+result.toString().replaceAll("Pi","π").replaceAll("·",""),stw);
                    mathviewarea.setText(stw.toString());

                }else if(st.equals("Triangle")) {
                    // Half of base times height, for example b = 6 and h = 4 give 12.
                    result = util.eval("N(0.5*("+expression+")*("+expression2+"))");
                    mathUtil.toMathML("A ="+result.toString().replaceAll("Pi","π").replaceAll("·",""),stw);
                    mathviewarea.setText(stw.toString());

                }
                // These run only after an evaluation succeeds, so on an error the card and
                // keyboard stay as they were.
                areacardview.setVisibility(View.VISIBLE);
                hideSoftKeyboard(getActivity());
            } catch (SyntaxError e) {
                // A parse error, a math error and any other exception all end the same way: the
                // exception is logged and a short toast asks for a correct value.
                System.out.println(e);
                Toast.makeText(getActivity(), "Please enter a correct value", Toast.LENGTH_SHORT).show();
            } catch (MathException me) {
                System.out.println(me);
                Toast.makeText(getActivity(), "Please enter a correct value", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                System.out.println(e);
                Toast.makeText(getActivity(), "Please enter a correct value", Toast.LENGTH_SHORT).show();
            }

            }
        });

        final Button clearbutton = (Button) view.findViewById(R.id.cleararea);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the inputs only; the result card and the stored result stay unchanged.
                inputarea1.setText("");
                inputarea2.setText("");
                inputarea3.setText("");

            }
        });

        // The vibrator service is fetched once here and captured by the copy listener.
        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        copyarea = (ImageView) view.findViewById(R.id.copyarea);
        copyarea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                // Copies the plain string form of the evaluated expression, so the "A =" prefix
                // and the π replacement used in the display are not part of it.
                ClipData clip = ClipData.newPlainText("Copied",result.toString());
                clipboard.setPrimaryClip(clip);

                // A 150 millisecond vibration confirms the copy along with the toast.
                vibe.vibrate(150);
                Toast.makeText(getActivity(), "Answer Copied",
                        Toast.LENGTH_SHORT).show();
            }
        });

        deletearea = (ImageView) view.findViewById(R.id.deletearea);
        deletearea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the card only; result keeps its value, so the copy icon still has a value
                // to copy.
                areacardview.setVisibility(View.INVISIBLE);
            }
        });


        return view;
    }

    /**
     * Static, and takes the activity as a parameter so the touch listeners and the area button can
     * both call it with getActivity().
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Nothing to hide when no view holds the focus
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Walks the view tree depth first from the given root. Every view that is not a text input
     * gets a touch listener that hides the keyboard, so tapping anywhere outside the fields closes
     * it, while touching a field leaves the keyboard up.
     */
    public void setupUI(View view){
        if (!(view instanceof EditText) && !(view instanceof MultiAutoCompleteTextView)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so buttons, the spinner and
                    // scrolling still handle it as usual.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            // Recurses into every child, so the recursion goes as deep as the layout is nested.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Reads the view field, so it must be called after the layout has been inflated in
     * onCreateView.
     */
    private void initSpinOperator() {
        areaspinner = (Spinner) view.findViewById(R.id.areaspinner);
        // The array order fixes positions 0 to 6 used by the spinner's switch, and the strings are
        // the labels the area button compares against.
        String area[] = { "Circle", "Ellipse", "Parallelogram", "Rectangle" ,"Square", "Trapezoid","Triangle",};
        // The custom spinner_item layout draws the closed spinner, while the drop-down list uses
        // the platform's single-choice rows.
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, area);
        mAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        areaspinner.setAdapter(mAdapter);
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel, for example 120 dp at a
     * density of 2.625 gives 315 pixels.
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
