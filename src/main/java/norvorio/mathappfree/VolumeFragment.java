/*
 * Computes the volume of one of six solids from expressions the user types, and shows the result
 * as rendered math. Choosing a shape in the spinner swaps the picture and labels, shows only the
 * input rows that shape uses, and sets which field's keyboard "done" action presses the compute
 * button. The compute button turns each field's display symbols into evaluator syntax, builds one
 * numeric formula by string concatenation, evaluates it, and renders "V = …" as MathML in a card.
 * The last value is kept in the shared field `result`, which the copy button reads. `onCreateView`
 * must call `initSpinOperator` before it attaches the spinner listener, because that call assigns
 * `volumespinner`.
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

/**
 * One fragment drives the whole volume screen. Every view reference is a field, assigned in
 * `onCreateView`, so that the anonymous listeners created there can reach the views later.
 */
public class VolumeFragment extends Fragment {

    /**
     * The three inputs feed the formulas as expression, expression2 and expression3. Each shape
     * uses only as many of them as it has visible rows.
     */
    MultiAutoCompleteTextView inputvolume1, inputvolume2, inputvolume3;
    MathView mathviewvolume;
    CardView volumecardview;
    ImageView volumeimage;
    TextView inputvolumetext1, inputvolumetext2, inputvolumetext3;
    LinearLayout volumelinear1, volumelinear2, volumelinear3;
    ImageView copyvolume, deletevolume;
    AdView bannervolume;
    /**
     * Holds the last evaluated volume. It is written only by the compute button, read by the copy
     * button, and stays null until the first evaluation.
     */
    IExpr result;
    View view;
    /**
     * A single tokenizer instance is shared by all three input fields.
     */
    SpaceTokenizer spaceTokenizer;
    Spinner volumespinner;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is stored in the `view` field rather than a local, because `initSpinOperator`
        // and the compute button look views up through it.
        view = inflater.inflate(R.layout.fragment_volume, container, false);

        // Builds one ad request and loads it into the banner when the view is created.
        final AdRequest adRequest = new AdRequest.Builder().build();
        bannervolume = (AdView) view.findViewById(R.id.bannervolume);
        bannervolume.loadAd(adRequest);


        // This must come before the `volumespinner.setOnItemSelectedListener` call further down,
        // since that field is null until this method runs.
        initSpinOperator();

        // Walks the whole layout from its root so that touching anywhere outside a text field
        // hides the keyboard.
        setupUI(view.findViewById(R.id.parent_volume));

        volumecardview = (CardView) view.findViewById(R.id.volumecardview);
        // INVISIBLE rather than GONE keeps the card's layout space reserved, so the form does not
        // shift when a result first appears.
        volumecardview.setVisibility(View.INVISIBLE);

        inputvolume1 = view.findViewById(R.id.inputvolume1);

        final Button volumebutton = view.findViewById(R.id.volumebutton);

        // All three fields share one adapter over the same function-name array.
        String[] FUNCTIONS = getResources().getStringArray(R.array.Functions);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, FUNCTIONS);
        inputvolume1.setAdapter(adapter);
        // A threshold of 1 makes suggestions appear after a single typed character.
        inputvolume1.setThreshold(1);

        spaceTokenizer = new SpaceTokenizer();
        inputvolume1.setTokenizer(spaceTokenizer);
        inputvolume1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        inputvolume2 = view.findViewById(R.id.inputvolume2);
        inputvolume2.setAdapter(adapter);
        inputvolume2.setThreshold(1);
        inputvolume2.setTokenizer(spaceTokenizer);
        inputvolume2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        inputvolume3 = view.findViewById(R.id.inputvolume3);
        inputvolume3.setAdapter(adapter);
        inputvolume3.setThreshold(1);
        inputvolume3.setTokenizer(spaceTokenizer);
        inputvolume3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        volumeimage = view.findViewById(R.id.volumeimage);

        // Converts a fixed 120 dp size to pixels for the current screen, so the shape picture is
        // the same physical size on any density.
        ViewGroup.LayoutParams params = volumeimage.getLayoutParams();
        params.width = dpToPx(120, getActivity());
        params.height = dpToPx(120, getActivity());
        volumeimage.setLayoutParams(params);

        inputvolumetext1 = view.findViewById(R.id.inputvolumetext1);
        inputvolumetext2 = view.findViewById(R.id.inputvolumetext2);
        inputvolumetext3 = view.findViewById(R.id.inputvolumetext3);

        volumelinear1 = view.findViewById(R.id.volumelinear1);
        volumelinear2 = view.findViewById(R.id.volumelinear2);
        volumelinear3 = view.findViewById(R.id.volumelinear3);

        // The first row is shown for every shape; only rows 2 and 3 are toggled in the spinner
        // listener below.
        volumelinear1.setVisibility(View.VISIBLE);

        volumespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The positions follow the array order in `initSpinOperator`: 0 Cone, 1 Cube, 2
                // Cylinder, 3 Pyramid, 4 Rectangular Prism, 5 Sphere. Reordering that array
                // without changing these cases would show the wrong picture and rows for a shape.
                switch (position){
                    case 0:
                        volumeimage.setImageResource(R.drawable.cone);
                        volumelinear2.setVisibility(View.VISIBLE);
                        volumelinear3.setVisibility(View.GONE);
                        inputvolumetext1.setText("r =");
                        inputvolumetext2.setText("h =");
                        inputvolume1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputvolume2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        // On the last visible field the keyboard's DONE action presses the compute
                        // button, so submitting from the keyboard runs the same code as a tap.
                        // Returning true consumes the action; other actions return false and get
                        // their default handling.
                        inputvolume2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    volumebutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });
                        break;
                    // Cube and sphere need only one value, so both extra rows are hidden and the
                    // first field itself carries DONE.
                    case 1:
                        volumeimage.setImageResource(R.drawable.cube);
                        volumelinear2.setVisibility(View.GONE);
                        volumelinear3.setVisibility(View.GONE);
                        inputvolumetext1.setText("a =");
                        inputvolume1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        inputvolume1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    volumebutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });
                        break;
                    case 2:
                        volumeimage.setImageResource(R.drawable.cylinder);
                        volumelinear2.setVisibility(View.VISIBLE);
                        volumelinear3.setVisibility(View.GONE);
                        inputvolumetext1.setText("r =");
                        inputvolumetext2.setText("h =");
                        inputvolume1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputvolume2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        inputvolume2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    volumebutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });
                        break;
                    // Pyramid and rectangular prism use all three rows, so fields 1 and 2 get NEXT
                    // to move focus forward and field 3 gets DONE.
                    case 3:
                        volumeimage.setImageResource(R.drawable.pyramid);
                        volumelinear2.setVisibility(View.VISIBLE);
                        volumelinear3.setVisibility(View.VISIBLE);
                        inputvolumetext1.setText("l =");
                        inputvolumetext2.setText("w =");
                        inputvolumetext3.setText("h =");
                        inputvolume1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputvolume2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputvolume3.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        inputvolume3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    volumebutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });
                        break;
                    case 4:
                        volumeimage.setImageResource(R.drawable.rectangularprism);
                        volumelinear2.setVisibility(View.VISIBLE);
                        volumelinear3.setVisibility(View.VISIBLE);
                        inputvolumetext1.setText("l =");
                        inputvolumetext2.setText("w =");
                        inputvolumetext3.setText("h =");
                        inputvolume1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputvolume2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        inputvolume3.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        inputvolume3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    volumebutton.performClick();
                                    handled = true;
                                }
                                return handled;
                            }
                        });
                        break;
                    case 5:
                        volumeimage.setImageResource(R.drawable.sphere);
                        volumelinear2.setVisibility(View.GONE);
                        volumelinear3.setVisibility(View.GONE);
                        inputvolumetext1.setText("r =");
                        inputvolume1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        inputvolume1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    volumebutton.performClick();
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

        volumebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Rewrites the symbols typed on the calculator into evaluator syntax. For
                    // example, "6÷2" becomes "6/2", "30°" becomes "30*Degree" and "Log₂(8)"
                    // becomes "Log2(8)". None of the replaced characters is special in a regular
                    // expression, so `replaceAll` matches them literally.
                    String expression = inputvolume1.getText().toString()
                            .replaceAll("÷", "/")
                            .replaceAll("×", "*")
                            .replaceAll("°", "*Degree")
                            .replaceAll("Log₂", "Log2")
                            .replaceAll("Log₁₀", "Log10");

                    // Fields in hidden rows are still read here, but the chosen formula below
                    // simply does not use them.
                    String expression2 = inputvolume2.getText().toString()
                            .replaceAll("÷", "/")
                            .replaceAll("×", "*")
                            .replaceAll("°", "*Degree")
                            .replaceAll("Log₂", "Log2")
                            .replaceAll("Log₁₀", "Log10");

                    String expression3 = inputvolume3.getText().toString()
                            .replaceAll("÷", "/")
                            .replaceAll("×", "*")
                            .replaceAll("°", "*Degree")
                            .replaceAll("Log₂", "Log2")
                            .replaceAll("Log₁₀", "Log10");

                    // This engine is used only for MathML conversion; the numeric evaluation goes
                    // through the separate `ExprEvaluator`.
                    EvalEngine engine = new EvalEngine(false);
                    ExprEvaluator util = new ExprEvaluator();
                    String operation;
                    // The spinner's label text picks the formula, so these strings must match the
                    // array in `initSpinOperator` exactly, including "Rectangular Prism". A label
                    // that matches no branch leaves the rendered output unchanged and still shows
                    // the card.
                    operation = volumespinner.getSelectedItem().toString();


                    MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                    StringWriter stw = new StringWriter();

                    mathviewvolume = view.findViewById(R.id.mathviewvolume);
                    mathviewvolume.setEngine(1);
                    // Turns on automatic line breaking for the CommonHTML, HTML-CSS and SVG output
                    // modes, so a long result wraps inside the card.
                    mathviewvolume.config("MathJax.Hub.Config({\n  CommonHTML: { linebreaks: { automatic: true } },\n  \"HTML-CSS\": { linebreaks: { automatic: true } },\n         SVG: { linebreaks: { automatic: true } }\n});");

                    if (operation.equals("Cone")) {
                        // Each input is wrapped in parentheses before it is combined, so a radius
                        // typed as "1+2" is squared as (1+2)^2 rather than 1+2^2. `N` forces a
                        // numeric answer. For example, r = 3 and h = 2 gives N((1/3)*Pi*(2)*(3)^2)
                        // = 6π ≈ 18.85.
                        result = util.eval("N((1/3)*Pi*(" + expression2 + ")*(" + expression + ")^2)");
                        // The result text is prefixed with "V =", "Pi" is shown as π and "·" is
                        // dropped, and the text is then converted to MathML in `stw`. `stw` is
                        // created fresh for each click, so nothing from the previous result
                        // remains.
                        mathUtil.toMathML("V =" + result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                        mathviewvolume.setText(stw.toString());
                    } else if (operation.equals("Cube")) {
                        result = util.eval("N((" + expression + ")^3)");
                        mathUtil.toMathML("V =" + result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                        mathviewvolume.setText(stw.toString());
                    } else if (operation.equals("Cylinder")) {
                        result = util.eval("N(Pi*(" + expression2 + ")*(" + expression + ")^2)");
                        mathUtil.toMathML("V =" + result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                        mathviewvolume.setText(stw.toString());
                    } else if (operation.equals("Pyramid")) {
                        // Computes length × width × height ÷ 3. For example, 3, 4 and 5 give 20,
                        // while the rectangular prism branch below gives 60 for the same inputs.
                        result = util.eval("N((1/3)*(" + expression + ")*(" + expression2 + ")*(" + expression3 + "))");
                        mathUtil.toMathML("V =" + result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                        mathviewvolume.setText(stw.toString());
                    } else if (operation.equals("Rectangular Prism")) {
                        result = util.eval("N((" + expression + ")*(" + expression2 + ")*(" + expression3 + "))");
                        mathUtil.toMathML("V =" + result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                        mathviewvolume.setText(stw.toString());
                    } else if (operation.equals("Sphere")) {
                        // Computes 4/3·π·r³. For example, r = 3 gives 36π ≈ 113.1.
                        result = util.eval("N((1/3)*4*Pi*(" + expression + ")^3)");
                        mathUtil.toMathML("V =" + result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                        mathviewvolume.setText(stw.toString());
                    }

                    // This is reached only after rendering succeeds, so a failing evaluation
                    // leaves the card in whatever state it had before.
                    volumecardview.setVisibility(View.VISIBLE);
                    //hide keyboard
                    hideSoftKeyboard(getActivity());
                } catch (SyntaxError e) {
                    // Parse errors, evaluation errors and any other exception all show the same
                    // short message; the details are only printed to standard output.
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

        // Clearing empties all three fields, including hidden ones, but leaves the result card and
        // `result` unchanged.
        final Button clearbutton = (Button) view.findViewById(R.id.clearvolume);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputvolume1.setText("");
                inputvolume2.setText("");
                inputvolume3.setText("");
            }
        });

        // The vibrator service is fetched once here and captured by the copy listener.
        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        copyvolume = (ImageView) view.findViewById(R.id.copyvolume);
        copyvolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the plain evaluator text of `result`, not the "V =" MathML shown in the
                // card.
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);

                vibe.vibrate(150);

                Toast.makeText(getActivity(), "Answer Copied", Toast.LENGTH_SHORT).show();
            }
        });

        deletevolume = (ImageView) view.findViewById(R.id.deletevolume);
        deletevolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the card does not reset `result`, so the copy button still copies the
                // last computed value.
                volumecardview.setVisibility(View.INVISIBLE);
            }
        });

        return view;
    }

    /**
     * Hides the keyboard using the window of whichever view has focus. If no view is focused there
     * is no window token to use, and nothing happens.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }


    /**
     * Recursively gives every non-text view in the tree a touch listener that hides the keyboard.
     * Text fields are skipped so that touching them can still bring the keyboard up.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText) && !(view instanceof MultiAutoCompleteTextView)) {

            // `setOnTouchListener` replaces any touch listener already set on the view, so calling
            // this method after other touch listeners are attached would remove them.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so buttons and the spinner
                    // still receive their normal clicks.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Visits the children depth first, covering views nested at any level under the root.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
    private void initSpinOperator() {
        volumespinner = (Spinner) view.findViewById(R.id.volumespinner);
        // The order of these labels fixes the spinner positions handled by the switch in
        // `onCreateView`. The exact text is also compared by the compute button.
        final String[] volume = {"Cone", "Cube", "Cylinder", "Pyramid", "Rectangular Prism", "Sphere"};
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, volume);
        mAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        volumespinner.setAdapter(mAdapter);

    }

    /**
     * Converts density-independent pixels to physical pixels by multiplying by the screen density
     * and rounding to the nearest pixel. For example, 120 dp is 240 px at density 2.0 and 180 px
     * at density 1.5.
     */
    public static int dpToPx(int dp, Context context){
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

}
