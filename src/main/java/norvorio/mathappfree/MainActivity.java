/*
 * Builds the app's start screen. Choosing a row in the tools spinner builds that position's tool
 * fragment and swaps it into R.id.container. The functions button starts FunctionActivity.
 */
package norvorio.mathappfree;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * The start of the app: a spinner of the tools shows the chosen tool's fragment below it, and a
 * button opens the function reference.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Positions follow R.array.Tools, in the order of newTool below.
        Spinner tools = (Spinner) findViewById(R.id.tools);
        // The strings come from R.array.Tools. Their order must stay in step with the switch in
        // newTool, or a label opens the wrong tool.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Tools, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        tools.setAdapter(adapter);
        tools.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // replace, not add, keeps exactly one tool fragment in the container, and a new
                // fragment is built on every selection. MainActivityTest checks that only the
                // picked screen's root layout exists.
                getFragmentManager().beginTransaction().replace(R.id.container, newTool(position)).commit();
            }

            // With nothing selected, the fragment already in the container stays.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.functions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit Intent names FunctionActivity directly.
                startActivity(new Intent(MainActivity.this, FunctionActivity.class));
            }
        });
    }

    /**
     * Maps a spinner position to a new fragment for positions 0 to 13. Every other position,
     * including 14 and any negative value, falls to the default ModuloFragment, so the tests open
     * modulo with position 14.
     */
    private static Fragment newTool(int position) {
        switch (position) {
            case 0: return new AreaFragment();
            case 1: return new CircumferenceFragment();
            case 2: return new PerimeterFragment();
            case 3: return new VolumeFragment();
            case 4: return new PythagoreanFragment();
            case 5: return new CombinationFragment();
            case 6: return new PermutationFragment();
            case 7: return new DerivativeFragment();
            case 8: return new IntegrateFragment();
            case 9: return new LimitFragment();
            case 10: return new SimplifyFragment();
            case 11: return new SolveFragment();
            case 12: return new DivisorsFragment();
            case 13: return new GcdLcmFragment();
            default: return new ModuloFragment();
        }
    }
}
