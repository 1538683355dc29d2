/*
 * Checks SORSolver on one 3x3 diagonally dominant system with the exact solution X. It is solved
 * with double arrays, with the caller-defined Numeric type Num, and with rows in permuted order,
 * and the test also checks the accepted range of the relaxation value.
 */
package de.dallazo.math.lapack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import de.dallazo.math.Numeric;

import org.junit.Test;

public class SORSolverTest {
    /**
     * The data are consistent: A times (1, 2, 3) gives 4+2=6, then 1+8+3=12, then 2+12=14, which
     * is Y.
     */
    private static final double[][] A = {{4, 1, 0}, {1, 4, 1}, {0, 1, 4}};
    private static final double[] Y = {6, 12, 14};
    private static final double[] X = {1, 2, 3};

    /** A number of the caller's own, as the library expects one to hand in. */
    private static final class Num implements Numeric<Num> {
        final double v;

        Num(double v) {
            this.v = v;
        }

        public Num plus(Num o) {
            return new Num(v + o.v);
        }

        public Num minus(Num o) {
            return new Num(v - o.v);
        }

        public Num multiply(Num o) {
            return new Num(v * o.v);
        }

        public Num multiply(double f) {
            return new Num(v * f);
        }

        public Num div(Num o) {
            return new Num(v / o.v);
        }

        /**
         * The generic solve stops when Arrays.equals finds x unchanged, and that check calls this
         * equals. Comparing by value lets it see a converged iterate, and hashCode below stays
         * consistent with it.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Num && ((Num) o).v == v;
        }

        @Override
        public int hashCode() {
            return Double.hashCode(v);
        }
    }

    private static Num[] nums(double... values) {
        Num[] n = new Num[values.length];
        for (int i = 0; i < values.length; i++) {
            n[i] = new Num(values[i]);
        }
        return n;
    }

    private static double[] values(Num[] n) {
        double[] v = new double[n.length];
        for (int i = 0; i < n.length; i++) {
            v[i] = n[i].v;
        }
        return v;
    }

    @Test
    public void solvesADiagonallyDominantSystem() {
        // Starting from the zero vector, the result must match X within 1e-10. That is looser than
        // the solver's 1e-12 step tolerance.
        assertArrayEquals(X, new SORSolver().solve(A, Y, new double[3]), 1e-10);
    }

    @Test
    public void takesRowsInTheOrderOfThePermutation() {
        double[][] shuffled = {A[2], A[0], A[1]};
        double[] y = {Y[2], Y[0], Y[1]};
        // The solver takes row p[k] for row k. Row 0 is shuffled[1]=A[0], row 1 is
        // shuffled[2]=A[1] and row 2 is shuffled[0]=A[2], so p restores the original system and
        // the answer is still X.
        int[] p = {1, 2, 0};
        assertArrayEquals(X, new SORSolver().solve(p, shuffled, y, new double[3]), 1e-10);

        Num[][] a = {nums(shuffled[0]), nums(shuffled[1]), nums(shuffled[2])};
        // The same permuted system is solved again with Num entries, starting from zeros.
        assertArrayEquals(X, values(new SORSolver().solve(p, a, nums(y), nums(0, 0, 0))), 1e-10);
    }

    @Test
    public void solvesWithTheCallersNumericType() {
        Num[][] a = {nums(A[0]), nums(A[1]), nums(A[2])};
        assertArrayEquals(X, values(new SORSolver().solve(a, nums(Y), nums(0, 0, 0))), 1e-10);
    }

    @Test
    public void sorValueMustLieInZeroToTwo() {
        SORSolver solver = new SORSolver();
        // Values just outside the range 0 to 2 are rejected. Both ends are accepted and read back
        // exactly.
        assertThrows(IllegalArgumentException.class, () -> solver.setSORValue(-0.01));
        assertThrows(IllegalArgumentException.class, () -> solver.setSORValue(2.01));
        solver.setSORValue(0);
        assertEquals(0, solver.getSORValue(), 0);
        solver.setSORValue(2);
        assertEquals(2, solver.getSORValue(), 0);
    }
}
