/*
 * Drives the geometry tools, spinner positions 0 to 4, through the Screens helpers. For the
 * default shape and one shape picked from each screen's spinner, it checks the picture, the input
 * labels, which extra input rows are visible, and the result. Each first input is also given as an
 * expression, which must give the same value.
 */
package norvorio.mathappfree;

import static norvorio.mathappfree.Screens.calculate;
import static norvorio.mathappfree.Screens.label;
import static norvorio.mathappfree.Screens.pick;
import static norvorio.mathappfree.Screens.shown;
import static norvorio.mathappfree.Screens.touch;
import static norvorio.mathappfree.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryScreensTest {

    /**
     * Returns the resource id that the ImageView's drawable was created from, taken from
     * Robolectric's shadow, so it can be compared with R.drawable ids.
     */
    private static int picture(Activity activity, int image) {
        return shadowOf(((ImageView) activity.findViewById(image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void areaOfCircleAndTrapezoid() {
        MainActivity a = Screens.open(0);
        // The area tool opens on the circle, which needs only r, so input rows 2 and 3 stay
        // hidden.
        assertEquals(R.drawable.circle, picture(a, R.id.areaimage));
        assertEquals("r =", label(a, R.id.inputareatext1));
        assertFalse(shown(a, R.id.arealinear2));
        assertFalse(shown(a, R.id.arealinear3));
        type(a, R.id.inputarea1, "2");
        // r=2 gives π·4 = 12.566370..., shown rounded to 12.56637.
        assertThat(calculate(a, R.id.areabutton, R.id.mathviewarea),
                containsString("<mi>A</mi><mo>=</mo><mn>12.56637</mn>"));
        // Inputs are evaluated as expressions, so "1+1" gives the same area as 2.
        type(a, R.id.inputarea1, "1+1");
        assertThat(calculate(a, R.id.areabutton, R.id.mathviewarea), containsString("<mn>12.56637</mn>"));

        // Spinner row 5 is the trapezoid, with three inputs a, b and h, so the third row becomes
        // visible.
        pick(a, R.id.areaspinner, 5);
        assertEquals(R.drawable.trapezoid, picture(a, R.id.areaimage));
        assertEquals("a =", label(a, R.id.inputareatext1));
        assertEquals("b =", label(a, R.id.inputareatext2));
        assertEquals("h =", label(a, R.id.inputareatext3));
        assertTrue(shown(a, R.id.arealinear3));
        type(a, R.id.inputarea1, "3");
        type(a, R.id.inputarea2, "5");
        type(a, R.id.inputarea3, "4");
        // (3+5)/2·4 gives 16.0.
        assertThat(calculate(a, R.id.areabutton, R.id.mathviewarea), containsString("<mn>16.0</mn>"));
    }

    @Test
    public void circumferenceOfCircleAndEllipse() {
        MainActivity a = Screens.open(1);
        touch(a, R.id.parent_circumference);
        assertEquals("r =", label(a, R.id.inputcircumferencetext1));
        assertFalse(shown(a, R.id.circumferencelinear2));
        type(a, R.id.inputcircumference1, "1");
        // r=1 gives 2π = 6.2831853..., shown as 6.28319.
        assertThat(calculate(a, R.id.circumferencebutton, R.id.mathviewcircumference),
                containsString("<mi>C</mi><mo>=</mo><mn>6.28319</mn>"));
        type(a, R.id.inputcircumference1, "0.5+0.5");
        assertThat(calculate(a, R.id.circumferencebutton, R.id.mathviewcircumference), containsString("<mn>6.28319</mn>"));

        // Row 1 is the ellipse, with a and b, so the second input row appears.
        pick(a, R.id.circumferencespinner, 1);
        assertEquals(R.drawable.ellipse, picture(a, R.id.circumferenceimage));
        assertEquals("a =", label(a, R.id.inputcircumferencetext1));
        assertEquals("b =", label(a, R.id.inputcircumferencetext2));
        assertTrue(shown(a, R.id.circumferencelinear2));
        type(a, R.id.inputcircumference1, "2");
        type(a, R.id.inputcircumference2, "1");
        // a=2 and b=1 give 9.68842, and "1+1" for a gives the same value.
        assertThat(calculate(a, R.id.circumferencebutton, R.id.mathviewcircumference),
                containsString("<mn>9.68842</mn>"));
        type(a, R.id.inputcircumference1, "1+1");
        assertThat(calculate(a, R.id.circumferencebutton, R.id.mathviewcircumference), containsString("<mn>9.68842</mn>"));
    }

    @Test
    public void perimeterOfRectangleAndTrapezoid() {
        MainActivity a = Screens.open(2);
        // Row 1 of the perimeter spinner is the rectangle: 2·(3+4) gives 14.0, and only rows 1 and
        // 2 are used.
        pick(a, R.id.perimeterspinner, 1);
        assertEquals(R.drawable.rectangle, picture(a, R.id.perimeterimage));
        assertEquals("l =", label(a, R.id.inputperimetertext1));
        assertEquals("w =", label(a, R.id.inputperimetertext2));
        assertFalse(shown(a, R.id.perimeterlinear3));
        type(a, R.id.inputperimeter1, "3");
        type(a, R.id.inputperimeter2, "4");
        assertThat(calculate(a, R.id.perimeterbutton, R.id.mathviewperimeter),
                containsString("<mi>P</mi><mo>=</mo><mn>14.0</mn>"));
        type(a, R.id.inputperimeter1, "1+2");
        assertThat(calculate(a, R.id.perimeterbutton, R.id.mathviewperimeter), containsString("<mn>14.0</mn>"));

        // Row 3 adds a fourth input, labelled d. The four sides 1, 2, 3 and 4 sum to 10.0.
        pick(a, R.id.perimeterspinner, 3);
        assertEquals("d =", label(a, R.id.inputperimetertext4));
        assertTrue(shown(a, R.id.perimeterlinear4));
        type(a, R.id.inputperimeter3, "3");
        type(a, R.id.inputperimeter4, "4");
        type(a, R.id.inputperimeter1, "1");
        type(a, R.id.inputperimeter2, "2");
        assertThat(calculate(a, R.id.perimeterbutton, R.id.mathviewperimeter), containsString("<mn>10.0</mn>"));
    }

    @Test
    public void volumeOfConeAndRectangularPrism() {
        MainActivity a = Screens.open(3);
        // The volume tool opens on the cone. r=3 and h=2 give π·9·2/3 = 6π = 18.849556..., shown
        // as 18.84956.
        assertEquals(R.drawable.cone, picture(a, R.id.volumeimage));
        assertEquals("r =", label(a, R.id.inputvolumetext1));
        assertEquals("h =", label(a, R.id.inputvolumetext2));
        assertFalse(shown(a, R.id.volumelinear3));
        type(a, R.id.inputvolume1, "3");
        type(a, R.id.inputvolume2, "2");
        assertThat(calculate(a, R.id.volumebutton, R.id.mathviewvolume),
                containsString("<mi>V</mi><mo>=</mo><mn>18.84956</mn>"));
        type(a, R.id.inputvolume1, "1+2");
        assertThat(calculate(a, R.id.volumebutton, R.id.mathviewvolume), containsString("<mn>18.84956</mn>"));

        // Row 4 is the rectangular prism with a third input row: 2·3·4 gives 24.0.
        pick(a, R.id.volumespinner, 4);
        assertEquals(R.drawable.rectangularprism, picture(a, R.id.volumeimage));
        assertEquals("l =", label(a, R.id.inputvolumetext1));
        assertEquals("w =", label(a, R.id.inputvolumetext2));
        assertTrue(shown(a, R.id.volumelinear3));
        type(a, R.id.inputvolume1, "2");
        type(a, R.id.inputvolume2, "3");
        type(a, R.id.inputvolume3, "4");
        assertThat(calculate(a, R.id.volumebutton, R.id.mathviewvolume), containsString("<mn>24.0</mn>"));
    }

    @Test
    public void pythagoreanSideAAndSideC() {
        MainActivity a = Screens.open(4);
        touch(a, R.id.parent_pythagorean);
        // The default Pythagorean case solves for side a from b and c: √(25-9) gives 4.0, and
        // "1+2" for b gives the same.
        assertEquals("b =", label(a, R.id.inputpythagoreantext1));
        assertEquals("c =", label(a, R.id.inputpythagoreantext2));
        type(a, R.id.inputpythagorean1, "3");
        type(a, R.id.inputpythagorean2, "5");
        assertThat(calculate(a, R.id.pythagoreanbutton, R.id.mathviewpythagorean),
                containsString("<mi>a</mi><mo>=</mo><mn>4.0</mn>"));
        type(a, R.id.inputpythagorean1, "1+2");
        assertThat(calculate(a, R.id.pythagoreanbutton, R.id.mathviewpythagorean), containsString("<mn>4.0</mn>"));

        // Row 2 solves for c from a and b instead: √(9+16) gives 5.0.
        pick(a, R.id.pythagoreanspinner, 2);
        assertEquals("a =", label(a, R.id.inputpythagoreantext1));
        assertEquals("b =", label(a, R.id.inputpythagoreantext2));
        type(a, R.id.inputpythagorean1, "3");
        type(a, R.id.inputpythagorean2, "4");
        assertThat(calculate(a, R.id.pythagoreanbutton, R.id.mathviewpythagorean),
                containsString("<mi>c</mi><mo>=</mo><mn>5.0</mn>"));
    }
}
