/*
 * Shows a scrollable list of math function names and opens a Markdown help page in a dialog when a
 * row is tapped. onCreate applies the stored theme, starts loading an interstitial ad, fills the
 * ListView from the R.array.Functions string array and installs a click listener. That listener
 * turns the tapped row's position into an asset file name and hands it to showDialogMarkdown,
 * which renders the file in a new dialog. The switch assumes row positions follow the order of the
 * string array, so the array and the cases must be kept in the same order.
 */
package norvorio.mathappfree;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mukesh.MarkdownView;

/**
 * Activity that lists the functions and shows each one's help text from a Markdown file in the
 * app's assets.
 */
public class FunctionActivity extends AppCompatActivity {
    /**
     * Row labels read from R.array.Functions in onCreate; GcdLcmFragment reads the same array for
     * its autocomplete suggestions.
     */
    String[] FUNCTIONS;
    /**
     * Interstitial ad requested once per onCreate and shown by its own listener as soon as it
     * loads.
     */
    InterstitialAd interfunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is read and applied before super.onCreate and setContentView, so the views are
        // inflated with the chosen style. If the "other" key was never stored, R.style.AppTheme is
        // used.
        SharedPreferences pref = getSharedPreferences("theme", MODE_PRIVATE);
        // A missing "other" key falls back to R.style.AppTheme, so a first launch gets the default
        // theme.
        int theme = pref.getInt("other", R.style.AppTheme);
        setTheme(theme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);

        // The ad unit id comes from the string resource R.string.interstitial.
        interfunction = new InterstitialAd(this);
        interfunction.setAdUnitId(getResources().getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous: onCreate goes on building the list while the request runs.
        interfunction.loadAd(adRequest);
        // The listener calls show() from onAdLoaded, so the ad covers the screen as soon as a load
        // succeeds. If the load fails, nothing is shown.
        interfunction.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                interfunction.show();
            }
        });

        // Kept in the field so the list keeps the same labels the adapter was built with.
        FUNCTIONS = getResources().getStringArray(R.array.Functions);
        ListView listview;
        ArrayAdapter<String> adapter;

        listview = (ListView) findViewById(R.id.listview);
        // simple_list_item_1 draws each string as a single text row, in array order.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, FUNCTIONS);
        listview.setAdapter(adapter);

        // These calls show the up/home affordance in the action bar next to the fixed "Functions"
        // title.
        getSupportActionBar().setTitle("Functions");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Each tap maps the row position to a Markdown file name and opens it. For example,
        // tapping the eighteenth row (position 17) opens "Cos.md".
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Positions 0 through 71 each have a file. Any other position matches no case and
                // opens nothing, so an entry added to the array also needs a new case here.
                switch (position) {

                    case 0:
                        // File names are paths relative to the assets folder, as
                        // loadMarkdownFromAssets expects.
                        showDialogMarkdown("Abs.md");
                        break;

                    case 1:
                        showDialogMarkdown("AbsArg.md");
                        break;

                    case 2:
                        showDialogMarkdown("ArcCos.md");
                        break;

                    case 3:
                        showDialogMarkdown("ArcCosh.md");
                        break;

                    case 4:
                        showDialogMarkdown("ArcCot.md");
                        break;

                    case 5:
                        showDialogMarkdown("ArcCoth.md");
                        break;

                    case 6:
                        showDialogMarkdown("ArcCsc.md");
                        break;

                    case 7:
                        showDialogMarkdown("ArcCsch.md");
                        break;

                    case 8:
                        showDialogMarkdown("ArcSec.md");
                        break;

                    case 9:
                        showDialogMarkdown("ArcSech.md");
                        break;

                    case 10:
                        showDialogMarkdown("ArcSin.md");
                        break;

                    case 11:
                        showDialogMarkdown("ArcSinh.md");
                        break;

                    case 12:
                        showDialogMarkdown("ArcTan.md");
                        break;

                    case 13:
                        showDialogMarkdown("ArcTanh.md");
                        break;

                    case 14:
                        showDialogMarkdown("Arg.md");
                        break;

                    case 15:
                        // Positions 15 and 16 are two separate entries with their own files,
                        // "Catalan.md" and "CatalanNumber.md".
                        showDialogMarkdown("Catalan.md");
                        break;

                    case 16:
                        showDialogMarkdown("CatalanNumber.md");
                        break;

                    case 17:
                        showDialogMarkdown("Cos.md");
                        break;

                    case 18:
                        showDialogMarkdown("Cosh.md");
                        break;

                    case 19:
                        showDialogMarkdown("Cot.md");
                        break;

                    case 20:
                        showDialogMarkdown("Coth.md");
                        break;

                    case 21:
                        showDialogMarkdown("Csc.md");
                        break;

                    case 22:
                        showDialogMarkdown("Csch.md");
                        break;

                    case 23:
                        showDialogMarkdown("CubeRoot.md");
                        break;

                    case 24:
                        showDialogMarkdown("Degree.md");
                        break;

                    case 25:
                        showDialogMarkdown("DivisorSigma.md");
                        break;

                    case 26:
                        showDialogMarkdown("E.md");
                        break;

                    case 27:
                        showDialogMarkdown("Erf.md");
                        break;

                    case 28:
                        showDialogMarkdown("Erfc.md");
                        break;

                    case 29:
                        showDialogMarkdown("EulerE.md");
                        break;

                    case 30:
                        showDialogMarkdown("EulerPhi.md");
                        break;

                    case 31:
                        showDialogMarkdown("Exp.md");
                        break;

                    case 32:
                        showDialogMarkdown("Factorial.md");
                        break;

                    case 33:
                        // "Factorial2.md" sits right after "Factorial.md", matching the adjacent
                        // entries in the array.
                        showDialogMarkdown("Factorial2.md");
                        break;

                    case 34:
                        showDialogMarkdown("Fibonacci.md");
                        break;

                    case 35:
                        showDialogMarkdown("Gamma.md");
                        break;

                    case 36:
                        showDialogMarkdown("Glaisher.md");
                        break;

                    case 37:
                        showDialogMarkdown("GoldenRatio.md");
                        break;

                    case 38:
                        showDialogMarkdown("Haversine.md");
                        break;

                    case 39:
                        showDialogMarkdown("HermiteH.md");
                        break;

                    case 40:
                        showDialogMarkdown("I.md");
                        break;

                    case 41:
                        showDialogMarkdown("Im.md");
                        break;

                    case 42:
                        showDialogMarkdown("Infinity.md");
                        break;

                    case 43:
                        showDialogMarkdown("InverseErf.md");
                        break;

                    case 44:
                        showDialogMarkdown("InverseErfc.md");
                        break;

                    case 45:
                        showDialogMarkdown("InverseHaversine.md");
                        break;

                    case 46:
                        showDialogMarkdown("JacobiSymbol.md");
                        break;

                    case 47:
                        showDialogMarkdown("Khinchin.md");
                        break;

                    case 48:
                        showDialogMarkdown("Kurtosis.md");
                        break;

                    case 49:
                        showDialogMarkdown("LegendreP.md");
                        break;

                    case 50:
                        // Positions 50 to 53 cover the four logarithm entries, each with its own
                        // file.
                        showDialogMarkdown("Ln.md");
                        break;

                    case 51:
                        showDialogMarkdown("Log.md");
                        break;

                    case 52:
                        showDialogMarkdown("Log2.md");
                        break;

                    case 53:
                        showDialogMarkdown("Log10.md");
                        break;

                    case 54:
                        showDialogMarkdown("LogisticSigmoid.md");
                        break;

                    case 55:
                        showDialogMarkdown("LucasL.md");
                        break;

                    case 56:
                        showDialogMarkdown("Pi.md");
                        break;

                    case 57:
                        showDialogMarkdown("Pochhammer.md");
                        break;

                    case 58:
                        showDialogMarkdown("ProductLog.md");
                        break;

                    case 59:
                        showDialogMarkdown("Rationalize.md");
                        break;

                    case 60:
                        showDialogMarkdown("Re.md");
                        break;

                    case 61:
                        showDialogMarkdown("Sec.md");
                        break;

                    case 62:
                        showDialogMarkdown("Sech.md");
                        break;

                    case 63:
                        showDialogMarkdown("Sin.md");
                        break;

                    case 64:
                        showDialogMarkdown("Sinh.md");
                        break;

                    case 65:
                        showDialogMarkdown("Skewness.md");
                        break;

                    case 66:
                        showDialogMarkdown("Sqrt.md");
                        break;

                    case 67:
                        showDialogMarkdown("Subfactorial.md");
                        break;

                    case 68:
                        showDialogMarkdown("Surd.md");
                        break;

                    case 69:
                        showDialogMarkdown("Tan.md");
                        break;

                    case 70:
                        showDialogMarkdown("Tanh.md");
                        break;

                    case 71:
                        // Last case: the array is expected to hold 72 entries, with "Zeta.md" at
                        // index 71.
                        showDialogMarkdown("Zeta.md");
                        break;
                }
            }
        });


    }

    /**
     * Builds a new MarkdownView and a new AlertDialog on every call, so each tap opens its own
     * dialog. The view loads the named asset file and is used as the whole dialog body. The dialog
     * has no buttons, so it is closed with back or a tap outside it.
     */
    private void showDialogMarkdown(String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FunctionActivity.this);
        final MarkdownView markdownView = new MarkdownView(FunctionActivity.this);
        markdownView.loadMarkdownFromAssets(path);
        builder.setView(markdownView);
        builder.create().show();
    }
}
