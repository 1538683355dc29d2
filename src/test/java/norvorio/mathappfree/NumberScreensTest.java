/*
 * Robolectric tests that drive five number tools the way a user does, through the Screens helpers:
 * each test opens the app at a tool-spinner position, types operands into that tool's fields,
 * presses its button and checks the MathML page loaded into its MathView. Fields keep their text
 * between steps, so each later check either retypes the inputs or only changes a spinner. Inputs
 * such as "3+2" are expected to give the same result as the number they sum to.
 */
package norvorio.mathappfree;

import static norvorio.mathappfree.Screens.calculate;
import static norvorio.mathappfree.Screens.pick;
import static norvorio.mathappfree.Screens.touch;
import static norvorio.mathappfree.Screens.type;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberScreensTest {

    @Test
    public void combinationsNChooseR() {
        MainActivity a = Screens.open(5);
        // Touches the screen's background before typing; only the combination and permutation
        // tests do this.
        touch(a, R.id.parent_combination);
        type(a, R.id.inputcombination1, "5");
        type(a, R.id.inputcombination2, "2");
        // 5 choose 2 = 5!/(2!·3!) = 10.
        assertThat(calculate(a, R.id.combinationbutton, R.id.mathviewcombination), containsString("<math><mn>10</mn></math>"));

        type(a, R.id.inputcombination1, "10");
        type(a, R.id.inputcombination2, "3");
        // 10 choose 3 = 720/6 = 120.
        assertThat(calculate(a, R.id.combinationbutton, R.id.mathviewcombination), containsString("<math><mn>120</mn></math>"));

        type(a, R.id.inputcombination1, "3+2");
        type(a, R.id.inputcombination2, "2");
        // "3+2" must be read as 5, so the result repeats the first case's 10.
        assertThat(calculate(a, R.id.combinationbutton, R.id.mathviewcombination), containsString("<math><mn>10</mn></math>"));
    }

    @Test
    public void permutationsNPermuteR() {
        MainActivity a = Screens.open(6);
        touch(a, R.id.parent_permutation);
        type(a, R.id.inputpermutation1, "5");
        type(a, R.id.inputpermutation2, "2");
        // 5 permute 2 = 5·4 = 20.
        assertThat(calculate(a, R.id.permutationbutton, R.id.mathviewpermutation), containsString("<math><mn>20</mn></math>"));

        type(a, R.id.inputpermutation1, "6");
        type(a, R.id.inputpermutation2, "6");
        // With r equal to n, the result is 6! = 720.
        assertThat(calculate(a, R.id.permutationbutton, R.id.mathviewpermutation), containsString("<math><mn>720</mn></math>"));

        type(a, R.id.inputpermutation1, "3+2");
        type(a, R.id.inputpermutation2, "1+1");
        assertThat(calculate(a, R.id.permutationbutton, R.id.mathviewpermutation), containsString("<math><mn>20</mn></math>"));
    }

    @Test
    public void divisorsWithoutBraces() {
        MainActivity a = Screens.open(12);
        type(a, R.id.inputdivisors, "12");
        String page = calculate(a, R.id.divisorsbutton, R.id.mathviewdivisors);
        // The divisors are expected in ascending order, separated by comma operators.
        assertThat(page, containsString("<mn>1</mn><mo>,</mo><mn>2</mn><mo>,</mo><mn>3</mn><mo>,</mo><mn>4</mn><mo>,</mo>"
                + "<mn>6</mn><mo>,</mo><mn>12</mn>"));
        // The list must not be wrapped in set braces.
        assertFalse(page.contains("<mo>{</mo>"));

        type(a, R.id.inputdivisors, "7");
        // A prime gives only 1 and itself, both inside one mrow.
        assertThat(calculate(a, R.id.divisorsbutton, R.id.mathviewdivisors),
                containsString("<mrow><mn>1</mn><mo>,</mo><mn>7</mn></mrow>"));
    }

    @Test
    public void gcdAndLcmOfAList() {
        MainActivity a = Screens.open(13);
        type(a, R.id.inputgcdlcm, "12,18,30");
        // The spinner's default position gives the gcd: gcd(12,18,30) = 6.
        assertThat(calculate(a, R.id.gcdlcmbutton, R.id.mathviewgcdlcm), containsString("<math><mn>6</mn></math>"));

        // Position 1 switches to lcm while the field keeps "12,18,30": 2²·3²·5 = 180.
        pick(a, R.id.gcdlcmspinner, 1);
        assertThat(calculate(a, R.id.gcdlcmbutton, R.id.mathviewgcdlcm), containsString("<math><mn>180</mn></math>"));
    }

    @Test
    public void moduloOfAByB() {
        MainActivity a = Screens.open(14);
        type(a, R.id.inputmoduloa, "17");
        type(a, R.id.inputmodulob, "5");
        assertThat(calculate(a, R.id.modulobutton, R.id.mathviewmodulo), containsString("<math><mn>2</mn></math>"));

        type(a, R.id.inputmoduloa, "-7");
        type(a, R.id.inputmodulob, "3");
        // The result must lie in 0 to b−1: −7 = 3·(−3) + 2, not Java's −7 % 3 = −1.
        assertThat(calculate(a, R.id.modulobutton, R.id.mathviewmodulo), containsString("<math><mn>2</mn></math>"));
    }
}
