/*
 * Takes a typed expression, rewrites keypad symbols into evaluator syntax, expands it and converts
 * it to numeric form, then renders the answer as MathML in a MathView inside a card that stays
 * hidden until a result exists. onCreateView wires every control each time the view is inflated.
 * The Done key and the Simplify button share one path because the key calls performClick. Only the
 * Simplify click handler writes result, and the copy icon later reads it. setupUI walks the layout
 * so that touching any non-text view closes the keyboard.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.github.norvorio.lib.MathView;

import java.io.StringWriter;

import org.matheclipse.core.eval.EvalEngine;
import org.matheclipse.core.eval.ExprEvaluator;
import org.matheclipse.core.eval.MathMLUtilities;
import org.matheclipse.core.interfaces.IExpr;
import org.matheclipse.parser.client.SyntaxError;
import org.matheclipse.parser.client.math.MathException;

public class SimplifyFragment extends Fragment{
    MultiAutoCompleteTextView inputsimplify;
    MathView mathviewsimplify;
    CardView simplifycardview;
    AdView bannersimplify;
    /**
     * A new interstitial is created on every onCreateView, and its listener shows it as soon as it
     * finishes loading, with no user action needed.
     */
    InterstitialAd intersimplify;
    ImageView copysimplify;
    ImageView deletesimplify;
    /**
     * Kept as a field because the Simplify click handler uses it to look up the MathView after
     * onCreateView has returned.
     */
    View view;
    /**
     * Last value returned by the evaluator. It stays null until an evaluation first returns.
     */
    IExpr result;
    SpaceTokenizer spaceTokenizer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_simplify, container, false);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannersimplify = (AdView) view.findViewById(R.id.bannersimplify);
        bannersimplify.loadAd(adRequest);
        intersimplify = new InterstitialAd(getActivity());
        intersimplify.setAdUnitId(getResources().getString(R.string.interstitial));
        intersimplify.loadAd(new AdRequest.Builder().build());
        intersimplify.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                intersimplify.show();
            }
        });
        // Attaches keyboard-hiding touch listeners to every non-text view under the parent layout,
        // including views in nested containers.
        setupUI(view.findViewById(R.id.parent_simplify));
        simplifycardview = (CardView) view.findViewById(R.id.simplifycardview);
        // Hidden from the start so an empty card is not shown. Only a successful Simplify click
        // makes it visible again.
        simplifycardview.setVisibility(View.INVISIBLE);
        inputsimplify = (MultiAutoCompleteTextView) view.findViewById(R.id.inputsimplify);
        final Button simplifybutton = (Button) view.findViewById(R.id.simplifybutton);
        String[] FUNCTIONS = getResources().getStringArray(R.array.Functions);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line,
        FUNCTIONS);
        inputsimplify.setAdapter(adapter);
        // A threshold of 1 offers function-name completions after a single typed character. The
        // tokenizer decides which part of the text counts as the current token.
        inputsimplify.setThreshold(1);
        spaceTokenizer = new SpaceTokenizer();
        inputsimplify.setTokenizer(spaceTokenizer);
        inputsimplify.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        inputsimplify.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes Done, so the keyboard's default Done handling does not
                // also run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    simplifybutton.performClick();
                    return true;
                }
                return false;
            }
        });
        simplifybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Maps keypad symbols to evaluator syntax. For example, 2×3÷4 becomes 2*3/4,
                    // 30° becomes 30*Degree, and the subscript log names become Log2 and Log10.
                    String expression = inputsimplify.getText().toString().replaceAll("÷", "/").replaceAll("×", "*")
                            .replaceAll("°", "*Degree").replaceAll("Log₂", "Log2").replaceAll("Log₁₀", "Log10");
                    // This engine is passed only to MathMLUtilities for the conversion. The
                    // evaluation itself goes through the ExprEvaluator below.
                    EvalEngine engine = new EvalEngine(true);
                    ExprEvaluator util = new ExprEvaluator();
                    // The input is wrapped so it is expanded first and then made numeric, e.g.
                    // 2*3/4 is sent as N(Expand(2*3/4)). result is assigned before any rendering
                    // step, so a failure later in this block still leaves it updated while the
                    // card stays as it was.
                    result = util.eval("N(Expand(" + expression + "))");
                    MathMLUtilities mathUtil = new MathMLUtilities(engine, false, false);
                    StringWriter stw = new StringWriter();
                    // For display only, Pi is replaced with π and each · is removed before
                    // conversion. The copy action still uses the unmodified result string.
                    mathUtil.toMathML(result.toString().replaceAll("Pi", "π").replaceAll("·", ""), stw);
                    mathviewsimplify = (MathView) view.findViewById(R.id.mathviewsimplify);
                    mathviewsimplify.setEngine(1);
                    // Turns on automatic line breaking for the CommonHTML, HTML-CSS and SVG
                    // outputs so that long answers wrap inside the card.
                    mathviewsimplify.config("MathJax.Hub.Config({\n" +
                            "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                            "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                            "         SVG: { linebreaks: { automatic: true } }\n" +
                            "});");
                    mathviewsimplify.setText(stw.toString());
                    simplifycardview.setVisibility(View.VISIBLE);
                    // The keyboard is hidden only after a successful render. On failure it stays
                    // open so the input can be corrected.
                    hideSoftKeyboard(getActivity());
                }catch (SyntaxError e){
                    System.out.println(e);
                    Toast.makeText(getActivity(), "Please enter an expression", Toast.LENGTH_SHORT).show();
                }catch (MathException me){
                    System.out.println(me);
                    Toast.makeText(getActivity(), "Please enter an expression", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e){
                    System.out.println(e);
                    Toast.makeText(getActivity(), "Please enter an expression", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button clearbutton = (Button) view.findViewById(R.id.clearsimplify);
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputsimplify.setText("");
            }
        });
        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE) ;
        copysimplify = (ImageView)view.findViewById(R.id.copysimplify);
        copysimplify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the evaluator's raw string, which still contains Pi and any · marks that
                // the displayed version replaced.
                ClipData clip = ClipData.newPlainText("Copied", result.toString());
                clipboard.setPrimaryClip(clip);
                vibe.vibrate(150);
                Toast.makeText(getActivity(), "Answer Copied", Toast.LENGTH_SHORT).show();
            }
        });
        deletesimplify = (ImageView)view.findViewById(R.id.deletesimplify);
        deletesimplify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the card. The input text and result are kept, so copy still returns
                // the last answer.
                simplifycardview.setVisibility(View.INVISIBLE);
            }
        });
        return view;
    }
    /**
     * Static, so it needs only the activity passed in. It hides the keyboard attached to whichever
     * view currently has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the call is skipped.
        if (focused == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(
                focused.getWindowToken(), 0);
    }
    /**
     * Recursive walk over a view tree. Text fields are left alone so tapping them still brings up
     * the keyboard, and every other view, containers included, gets a listener that closes it.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText) && !(view instanceof MultiAutoCompleteTextView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still handle it normally after the keyboard is hidden.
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
