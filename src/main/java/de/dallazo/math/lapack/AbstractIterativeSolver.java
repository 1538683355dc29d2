package de.dallazo.math.lapack;

import java.util.Arrays;
import java.util.function.Consumer;

import de.dallazo.math.Numeric;

/**
 * The iterative solver framework for A * x = y. Each solve starts from the x given, keeps the
 * previous iterate in xo and repeats the subclass's step updateX until x no longer changes or
 * MAX_ITERATIONS is reached, and returns x. The forms with p take row p[k] of A and y for row k.
 */
public abstract class AbstractIterativeSolver {
    /** The iteration stops once no entry of x changed by more than this. */
    public static final double TOLERANCE = 1e-12;
    public static final int MAX_ITERATIONS = 10000;

    protected abstract void updateX(double[][] a, double[] y, double[] x, double[] xo);

    protected abstract <T extends Numeric<T>> void updateX(T[][] a, T[] y, T[] x, T[] xo);

    protected abstract void updateX(int[] p, double[][] a, double[] y, double[] x, double[] xo);

    protected abstract <T extends Numeric<T>> void updateX(int[] p, T[][] a, T[] y, T[] x, T[] xo);

    public double[] solve(double[][] a, double[] y, double[] x) {
        return iterate(x, xo -> updateX(a, y, x, xo));
    }

    public double[] solve(int[] p, double[][] a, double[] y, double[] x) {
        return iterate(x, xo -> updateX(p, a, y, x, xo));
    }

    public <T extends Numeric<T>> T[] solve(T[][] a, T[] y, T[] x) {
        return iterate(x, xo -> updateX(a, y, x, xo));
    }

    public <T extends Numeric<T>> T[] solve(int[] p, T[][] a, T[] y, T[] x) {
        return iterate(x, xo -> updateX(p, a, y, x, xo));
    }

    /** Repeats the step, which updates x from the previous iterate xo, until x no longer moves. */
    private static double[] iterate(double[] x, Consumer<double[]> step) {
        double[] xo = x.clone();
        for (int i = 0; i < MAX_ITERATIONS; i++) {
            System.arraycopy(x, 0, xo, 0, x.length);
            step.accept(xo);
            if (converged(x, xo)) {
                break;
            }
        }
        return x;
    }

    private static boolean converged(double[] x, double[] xo) {
        for (int k = 0; k < x.length; k++) {
            if (Math.abs(x[k] - xo[k]) > TOLERANCE) {
                return false;
            }
        }
        return true;
    }

    /** Repeats the step until x equals the previous iterate xo entry by entry. */
    private static <T> T[] iterate(T[] x, Consumer<T[]> step) {
        for (int i = 0; i < MAX_ITERATIONS; i++) {
            T[] xo = x.clone();
            step.accept(xo);
            if (Arrays.equals(x, xo)) {
                break;
            }
        }
        return x;
    }
}
