/*
 * Drives the calculus tools, spinner positions 7 to 11, through the Screens helpers. Each case
 * types an expression into the screen's inputs, presses its button, and matches a fragment of the
 * MathML that the result view receives.
 */
package norvorio.mathappfree;

import static norvorio.mathappfree.Screens.calculate;
import static norvorio.mathappfree.Screens.pick;
import static norvorio.mathappfree.Screens.touch;
import static norvorio.mathappfree.Screens.type;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculusScreensTest {

    @Test
    public void derivativeOfFirstAndSecondOrder() {
        // Position 7 is the derivative tool in newTool's order. The first spinner row gives the
        // first derivative, so Sin(x) becomes cos(x).
        MainActivity a = Screens.open(7);
        type(a, R.id.inputderivative, "Sin(x)");
        assertThat(calculate(a, R.id.derivativebutton, R.id.mathviewderivative),
                containsString("<math><mrow><mi>cos</mi><mo>&#x2061;</mo><mo>(</mo><mi>x</mi><mo>)</mo></mrow></math>"));

        // Row 1 of the derivative spinner switches to the second derivative: x^3 becomes 3x^2 and
        // then 6·x.
        pick(a, R.id.derivativespinner, 1);
        type(a, R.id.inputderivative, "x^3");
        assertThat(calculate(a, R.id.derivativebutton, R.id.mathviewderivative),
                containsString("<math><mrow><mn>6</mn><mo>&#0183;</mo><mi>x</mi></mrow></math>"));
    }

    @Test
    public void definiteIntegralFromLowerToUpperBound() {
        MainActivity a = Screens.open(8);
        touch(a, R.id.parent_integrate);
        type(a, R.id.inputintegrate1, "x^2");
        type(a, R.id.inputintegrate2, "2");
        // The second field is the upper bound and the third the lower. x^2 from 0 to 2 gives 2^3/3
        // - 0 = 8/3, kept as an exact fraction.
        type(a, R.id.inputintegrate3, "0");
        assertThat(calculate(a, R.id.integratebutton, R.id.mathviewintegrate),
                containsString("<mfrac><mn>8</mn><mn>3</mn></mfrac>"));

        type(a, R.id.inputintegrate1, "1/x");
        type(a, R.id.inputintegrate2, "2");
        // 1/x from 1 to 2 gives log(2) - log(1), shown exactly as log(2) rather than as a decimal.
        type(a, R.id.inputintegrate3, "1");
        assertThat(calculate(a, R.id.integratebutton, R.id.mathviewintegrate),
                containsString("<math><mrow><mi>log</mi><mo>&#x2061;</mo><mo>(</mo><mn>2</mn><mo>)</mo></mrow></math>"));
    }

    @Test
    public void limitAsXTendsToAValue() {
        MainActivity a = Screens.open(9);
        touch(a, R.id.parent_limit);
        type(a, R.id.inputlimit1, "Sin(x)/x");
        type(a, R.id.inputlimit2, "0");
        // Sin(x)/x as x tends to 0 gives 1. Sqrt(x) as x tends to 2 stays exact as the square root
        // of 2.
        assertThat(calculate(a, R.id.limitbutton, R.id.mathviewlimit), containsString("<math><mn>1</mn></math>"));

        type(a, R.id.inputlimit1, "Sqrt(x)");
        type(a, R.id.inputlimit2, "2");
        assertThat(calculate(a, R.id.limitbutton, R.id.mathviewlimit),
                containsString("<math><msqrt><mn>2</mn></msqrt></math>"));
    }

    @Test
    public void simplifyExpands() {
        MainActivity a = Screens.open(10);
        type(a, R.id.inputsimplify, "(x+1)^2");
        // (x+1)^2 expands to x^2 + 2x + 1, and this tool prints its numbers as decimals such as
        // 2.0.
        assertThat(calculate(a, R.id.simplifybutton, R.id.mathviewsimplify), containsString(
                "<msup><mi>x</mi><mn>2.0</mn></msup><mo>+</mo><mrow><mn>2.0</mn><mo>&#0183;</mo><mi>x</mi></mrow><mo>+</mo><mn>1.0</mn>"));

        // The input also accepts the × and ÷ signs, so 2×Sin(x)÷4 simplifies to 0.5·sin(x).
        type(a, R.id.inputsimplify, "2×Sin(x)÷4");
        assertThat(calculate(a, R.id.simplifybutton, R.id.mathviewsimplify),
                containsString("<mn>0.5</mn><mo>&#0183;</mo><mrow><mi>sin</mi><mo>&#x2061;</mo><mo>(</mo><mi>x</mi><mo>)</mo></mrow>"));
    }

    @Test
    public void solveGivesBothRoots() {
        MainActivity a = Screens.open(11);
        type(a, R.id.solvefor, "x");
        type(a, R.id.inputsolve, "x^2=4");
        // x^2=4 yields both roots, -2 and 2, in one result.
        assertThat(calculate(a, R.id.solvebutton, R.id.mathviewsolve), containsString(
                "<mi>x</mi><mo>=</mo><mrow><mrow><mn>-2</mn><mo>&#x2228;</mo><mi>x</mi></mrow><mo>=</mo><mn>2</mn></mrow>"));

        type(a, R.id.inputsolve, "x^2=2");
        // x^2=2 keeps its roots exact with a square root.
        assertThat(calculate(a, R.id.solvebutton, R.id.mathviewsolve), containsString("<msqrt><mn>2</mn></msqrt>"));
    }
}
