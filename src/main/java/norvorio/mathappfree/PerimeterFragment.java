/*
 * Computes the perimeter of a parallelogram, rectangle, square, trapezoid or triangle from side
 * lengths that the user types as expressions, and shows the answer as rendered math. onCreateView
 * inflates the layout and then wires everything in order: initSpinOperator needs the view field
 * already set, and the spinner listener needs the spinner it creates. Choosing a shape shows one
 * to four input rows, sets their labels, and decides which field's keyboard Done key runs the
 * calculation. The calculate button turns the field texts into one formula string, evaluates it
 * numerically, and keeps the answer in the result field. The copy icon later reads that field, and
 * the delete icon hides the answer card.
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

public class PerimeterFragment extends Fragment {

    Spinner perimeterspinner;
    MultiAutoCompleteTextView inputperimeter1, inputperimeter2, inputperimeter3, inputperimeter4;
    TextView inputperimetertext1, inputperimetertext2, inputperimetertext3, inputperimetertext4;
    ImageView perimeterimage, copyperimeter, deleteperimeter;
    CardView perimetercardview;
    MathView mathviewperimeter;
    /**
     * Rows holding the four input fields; row 1 stays visible, and rows 2 to 4 are shown or
     * removed per shape.
     */
    LinearLayout perimeterlinear1, perimeterlinear2, perimeterlinear3, perimeterlinear4;

    /**
     * Last value assigned by the calculate button; the copy icon reads it, and hiding the card
     * does not clear it.
     */
    IExpr result;
    /**
     * One tokenizer instance is shared by all four input fields.
     */
    SpaceTokenizer spaceTokenizer;
    AdView bannerperimeter;
    /**
     * Root of the inflated layout, kept so initSpinOperator and the calculate button can look
     * views up after onCreateView.
     */
    View view;
    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_perimeter, container, false);

        // Loads the banner ad with a default request, before any input wiring.
        final AdRequest adRequest = new AdRequest.Builder().build();
        bannerperimeter = (AdView) view.findViewById(R.id.bannerperimeter);
        bannerperimeter.loadAd(adRequest);

        // Must follow the inflate above because initSpinOperator finds the spinner through the
        // view field.
        initSpinOperator();
        // Attaches keyboard-hiding touch listeners across the whole tree under parent_perimeter,
        // as it exists at this point.
        setupUI(view.findViewById(R.id.parent_perimeter));
        perimetercardview = (CardView)view.findViewById(R.id.perimetercardview);
        // The answer card starts INVISIBLE, which keeps its space in the layout, and only the
        // calculate button shows it.
        perimetercardview.setVisibility(View.INVISIBLE);
        inputperimeter1 = (MultiAutoCompleteTextView) view.findViewById(R.id.inputperimeter1);
        final Button perimeterbutton = (Button) view.findViewById(R.id.perimeterbutton);
        // Function names offered as completions; threshold 1 makes suggestions appear after one
        // typed character. The same adapter and tokenizer are reused for all four fields.
        String[] FUNCTIONS = getResources()
                .getStringArray(R.array.Functions);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, FUNCTIONS);
        inputperimeter1.setAdapter(adapter);
        inputperimeter1.setThreshold(1);

        spaceTokenizer = new SpaceTokenizer();
        inputperimeter1.setTokenizer(spaceTokenizer);
        // Only prints "click" to standard output; choosing a suggestion changes no state in this
        // fragment.
        inputperimeter1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        inputperimeter2 = (MultiAutoCompleteTextView) view.findViewById(R.id.inputperimeter2);
        inputperimeter2.setAdapter(adapter);
        inputperimeter2.setThreshold(1);
        inputperimeter2.setTokenizer(spaceTokenizer);
        inputperimeter2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        inputperimeter3 = (MultiAutoCompleteTextView) view.findViewById(R.id.inputperimeter3);
        inputperimeter3.setAdapter(adapter);
        inputperimeter3.setThreshold(1);
        inputperimeter3.setTokenizer(spaceTokenizer);
        inputperimeter3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        inputperimeter4 = (MultiAutoCompleteTextView) view.findViewById(R.id.inputperimeter4);
        inputperimeter4.setAdapter(adapter);
        inputperimeter4.setThreshold(1);
        inputperimeter4.setTokenizer(spaceTokenizer);
        inputperimeter4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        perimeterimage = (ImageView) view.findViewById(R.id.perimeterimage);
        ViewGroup.LayoutParams params = perimeterimage.getLayoutParams();
        // Fixes the shape picture at 120 dp square; on a screen with density 2.0 that is 240 by
        // 240 pixels.
        params.width = dpToPx(120, getActivity());
        params.height = dpToPx(120, getActivity());
        perimeterimage.setLayoutParams(params);
        inputperimetertext1 = (TextView) view.findViewById(R.id.inputperimetertext1);
        inputperimetertext2 = (TextView) view.findViewById(R.id.inputperimetertext2);
        inputperimetertext3 = (TextView) view.findViewById(R.id.inputperimetertext3);
        inputperimetertext4 = (TextView) view.findViewById(R.id.inputperimetertext4);
        perimeterlinear1 = (LinearLayout) view.findViewById(R.id.perimeterlinear1);
        perimeterlinear2 = (LinearLayout) view.findViewById(R.id.perimeterlinear2);
        perimeterlinear3 = (LinearLayout) view.findViewById(R.id.perimeterlinear3);
        perimeterlinear4 = (LinearLayout) view.findViewById(R.id.perimeterlinear4);
        perimeterlinear1.setVisibility(View.VISIBLE);

        // Positions follow the array order in initSpinOperator: 0 Parallelogram, 1 Rectangle, 2
        // Square, 3 Trapezoid, 4 Triangle. Each case shows the rows its formula uses and gives the
        // last visible field a Done action. Every other visible field gets Next, which moves the
        // keyboard to the following field.
        perimeterspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        perimeterimage.setImageResource(R.drawable.parallelogram);
                        perimeterlinear2.setVisibility(View.VISIBLE);
                        perimeterlinear3.setVisibility(View.GONE);
                        perimeterlinear4.setVisibility(View.GONE);
                        inputperimetertext1.setText("a =");
                        inputperimetertext2.setText("b =");
                        // Listeners set for another shape stay attached, but each one acts only on
                        // IME_ACTION_DONE. So a field now set to Next does not start a
                        // calculation.
                        inputperimeter1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputperimeter2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        inputperimeter2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    // Runs the same handler as tapping the calculate button.
                                    perimeterbutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });
                        break;
                    case 1:
                        perimeterimage.setImageResource(R.drawable.rectangle);
                        perimeterlinear2.setVisibility(View.VISIBLE);
                        perimeterlinear3.setVisibility(View.GONE);
                        perimeterlinear4.setVisibility(View.GONE);
                        inputperimetertext1.setText("l =");
                        inputperimetertext2.setText("w =");
                        inputperimeter1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputperimeter2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        inputperimeter2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    perimeterbutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });
                        break;
                    case 2:
                        perimeterimage.setImageResource(R.drawable.square);
                        // Square uses only the first field, so rows 2 to 4 are removed and their
                        // labels are left as they were.
                        perimeterlinear2.setVisibility(View.GONE);
                        perimeterlinear3.setVisibility(View.GONE);
                        perimeterlinear4.setVisibility(View.GONE);
                        inputperimetertext1.setText("a =");
                        // The single field gets Done, so finishing it calculates at once.
                        inputperimeter1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        inputperimeter1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    perimeterbutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });
                        break;
                    case 3:
                        perimeterimage.setImageResource(R.drawable.trapezoid);
                        perimeterlinear2.setVisibility(View.VISIBLE);
                        perimeterlinear3.setVisibility(View.VISIBLE);
                        // The trapezoid needs all four sides, so every row is shown and Done moves
                        // to the fourth field.
                        perimeterlinear4.setVisibility(View.VISIBLE);
                        inputperimetertext1.setText("a =");
                        inputperimetertext2.setText("b =");
                        inputperimetertext3.setText("c =");
                        inputperimetertext4.setText("d =");
                        inputperimeter1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputperimeter2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputperimeter3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputperimeter4.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        inputperimeter4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    perimeterbutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });
                        break;
                    case 4:
                        perimeterimage.setImageResource(R.drawable.triangle);
                        perimeterlinear2.setVisibility(View.VISIBLE);
                        perimeterlinear3.setVisibility(View.VISIBLE);
                        // The triangle uses three sides, so row 4 is removed and Done is put on
                        // the third field.
                        perimeterlinear4.setVisibility(View.GONE);
                        inputperimetertext1.setText("a =");
                        inputperimetertext2.setText("b =");
                        inputperimetertext3.setText("c =");
                        inputperimeter1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputperimeter2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputperimeter3.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        inputperimeter3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    perimeterbutton.performClick();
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


        perimeterbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Converts the keyboard symbols into evaluator syntax. For example, "6÷2×3"
                    // becomes "6/2*3", "30°" becomes "30*Degree", and "Log₂(8)" becomes "Log2(8)".
                    // All four fields are read whatever shape is chosen.
                    String expression = inputperimeter1.getText().toString().replaceAll("÷", "/").replaceAll("×", "*")
                            .replaceAll("°", "*Degree").replaceAll("Log₂", "Log2").replaceAll("Log₁₀", "Log10");
                    String expression2 = inputperimeter2.getText().toString().replaceAll("÷", "/").replaceAll("×", "*")
                            .replaceAll("°", "*Degree").replaceAll("Log₂", "Log2").replaceAll("Log₁₀", "Log10");
                    String expression3 = inputperimeter3.getText().toString().replaceAll("÷", "/").replaceAll("×", "*")
                            .replaceAll("°", "*Degree").replaceAll("Log₂", "Log2").replaceAll("Log₁₀", "Log10");
                    String expression4 = inputperimeter4.getText().toString().replaceAll("÷", "/").replaceAll("×", "*")
                            .replaceAll("°", "*Degree").replaceAll("Log₂", "Log2").replaceAll("Log₁₀", "Log10");
                    // This engine is used only for the MathML conversion; the formula itself is
                    // evaluated by the separate ExprEvaluator below.
                    EvalEngine engine = new EvalEngine(false);
                    ExprEvaluator util = new ExprEvaluator();
                    // The shape is chosen by the selected item's text, so the names in
                    // initSpinOperator must match the strings in this if chain. If none matches,
                    // result keeps its old value, yet the card is still shown.
                    String operation = perimeterspinner.getSelectedItem().toString();
                    MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                    StringWriter stw = new StringWriter();
                    // The MathView is looked up and configured again on each click. The MathJax
                    // script turns on automatic line breaking for the CommonHTML, HTML-CSS and SVG
                    // output modes, so long answers wrap.
                    mathviewperimeter = (MathView) view.findViewById(R.id.mathviewperimeter);
                    mathviewperimeter.setEngine(1);
                    mathviewperimeter.config(
                            "MathJax.Hub.Config({\n" +
                                    "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                                    "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                                    "         SVG: { linebreaks: { automatic: true } }\n" +
                                    "});"
                    );
                    if (operation.equals("Parallelogram")) {
                        // Field text is pasted into the formula in brackets. For example, 3 and 4
                        // give "N(2*(3)+ 2*(4))", which is 14. Fields in hidden rows keep their text
                        // but are not used by the formula for that shape.
                        result = util.eval("N(2*("+expression+")+ 2*("+expression2+"))");
                        // The numeric answer gets the prefix "P =", has "Pi" shown as π and "·"
                        // removed, and is written into stw as MathML. For example, a result of
                        // 14.0 renders as P =14.0.
                        mathUtil.toMathML("P =" + result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                        mathviewperimeter.setText(stw.toString());
                    }
                    else if (operation.equals("Rectangle")) {
                        // A rectangle uses the same formula as the parallelogram: 2 times l plus 2
                        // times w.
                        result = util.eval("N(2*("+expression+")+ 2*("+expression2+"))");
                        mathUtil.toMathML("P =" + result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                        mathviewperimeter.setText(stw.toString());
                    }
                    else if (operation.equals("Square")) {
                        // For example, a side of 5 gives "N(4*(5))", which is 20.
                        result = util.eval("N(4*("+expression+"))");
                        mathUtil.toMathML("P =" + result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                        mathviewperimeter.setText(stw.toString());
                    }
                    else if (operation.equals("Trapezoid")) {
                        // The sides are joined with plus signs and no brackets. For example, 3, 4,
                        // 5 and 6 give "N(3+4+5+6)", which is 18.
                        result = util.eval("N("+expression+"+"+expression2+"+"+expression3+"+"+expression4+")");
                        mathUtil.toMathML("P =" + result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                        mathviewperimeter.setText(stw.toString());
                    }
                    else if (operation.equals("Triangle")) {
                        // For example, 3, 4 and 5 give "N(3+4+5)", which is 12.
                        result = util.eval("N("+expression+"+"+expression2+"+"+expression3+")");
                        mathUtil.toMathML("P =" + result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                        mathviewperimeter.setText(stw.toString());
                    }

                    // Reached only when nothing above threw, so a failed input leaves the card and
                    // keyboard as they were.
                    perimetercardview.setVisibility(View.VISIBLE);
                    hideSoftKeyboard(getActivity());
                }
                catch (SyntaxError e) {
                    System.out.println(e);
                    Toast.makeText(getActivity(), "Please enter a correct value", Toast.LENGTH_SHORT).show();
                }
                catch (MathException me) {
                    System.out.println(me);
                    Toast.makeText(getActivity(), "Please enter a correct value", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e) {
                    System.out.println(e);
                    Toast.makeText(getActivity(), "Please enter a correct value", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Empties all four fields, including hidden ones, but leaves the card and result
        // untouched.
        Button clearbutton = (Button) view.findViewById(R.id.clearperimeter);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputperimeter1.setText("");
                inputperimeter2.setText("");
                inputperimeter3.setText("");
                inputperimeter4.setText("");
            }
        });

        // Looked up once here and captured by the copy listener.
        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        copyperimeter = (ImageView) view.findViewById(R.id.copyperimeter);
        copyperimeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the plain text of the last result, without the "P =" prefix or the MathML
                // markup, and vibrates for 150 ms as feedback.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);
                vibe.vibrate(150);
                Toast.makeText(getActivity(), "Answer Copied",
                        Toast.LENGTH_SHORT).show();
            }
        });

        deleteperimeter = (ImageView) view.findViewById(R.id.deleteperimeter);
        deleteperimeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the card; result is kept, so a later copy still gives the last
                // answer.
                perimetercardview.setVisibility(View.INVISIBLE);
            }
        });
        return view;
    }

    /**
     * Hides the soft keyboard through the window token of whichever view has focus. If no view is
     * focused, it does nothing.
     */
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
     * Walks the view tree depth first, so every non-text view inside the given root gets the
     * listener.
     */
    public void setupUI(View view)
    {
        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText) &&!(view instanceof MultiAutoCompleteTextView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still react to it normally.
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * The order of these names sets the spinner positions used by the switch in onCreateView. The
     * names themselves are compared by the calculate button.
     */
    private void initSpinOperator() {
        perimeterspinner = (Spinner) view.findViewById(R.id.perimeterspinner);
        String[] perimeter = new String[] {"Parallelogram", "Rectangle", "Square", "Trapezoid", "Triangle"};
        final ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, perimeter);
        mAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        perimeterspinner.setAdapter(mAdapter);
    }

    /**
     * Multiplies by the screen density and rounds to the nearest pixel; for example, 120 dp at
     * density 2.625 gives 315 pixels.
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
