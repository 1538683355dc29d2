package de.dallazo.math.lapack;

import de.dallazo.math.Numeric;

/**
 * SOR (or relaxation) is an overrelaxing extension of the
 * Gauss-Seidel solver.
 * <p>
 * This class just implements the SOR step of the iterative solver framework.
 * <pre>
 *    A * x = y
 *    M * x = N * x0 + b
 *    M = D + L, N = R = -U
 *    x = M^{-1} * (N * x0 + y)
 *  with following splitting of A
 *    A = D + L + U
 *    D = diag(A) diagonal matrix / vector
 *    L = tril(A,-1) lower triangle part
 *    U = triu(A,1)  upper triangle part
 *  finally just a weighted average of the Gauss result with
 *  helper variable w=sor in [0..2] is computed:
 *    x = (1-w)*x + w*x^GS
 * </pre>
 */
@DiagonalDominant
public final class SORSolver extends AbstractIterativeSolver {
  private double w = 1.25;

  /**
   * Get current SOR (relaxation) value. Default is 1.25 .
   *
   * @return value for w
   */
  public double getSORValue() {
    return w;
  }

  public void setSORValue(double sor) {
    // Bounds are inclusive: w=0 leaves x unchanged, and w=1 gives plain Gauss-Seidel.
    if (sor < 0.0 || sor > 2.0) {
      throw new IllegalArgumentException("illegal sor-value: " + sor);
    }
    w = sor;
  }

  @Override
  protected void updateX(double[][] a, double[] y, double[] x, double[] xo) {
    final int n = a.length;
    double w1 = 1.0 - w;
    for (int k = 0;k < n;k++) {
      double[] ak = a[k];
      double s = y[k];
      for (int j = 0;j < n;j++) {
        if (j != k) {
          s -= ak[j] * x[j];
        }
      }
      // x[k] is overwritten in place, so rows after k already use the new value. With w=1.25,
      // x[k]=2 and s/ak[k]=4 the result is -0.5+5=4.5. A zero diagonal entry yields an infinite or
      // NaN value.
      x[k] = x[k] * w1 + w * s / ak[k];
    }
  }

  @Override
  protected <T extends Numeric<T>> void updateX(T[][] a, T[] y, T[] x, T[] xo) {
    final int n = a.length;
    for (int k = 0;k < n;k++) {
      T[] ak = a[k];
      T s = y[k];
      for (int j = 0;j < n;j++) {
        if (j != k) {
          s = s.minus(ak[j].multiply(x[j]));
        }
      }
      x[k] = x[k].multiply(1.0-w).plus(s.div(ak[k]).multiply(w));
    }
  }

  @Override
  protected void updateX(int[]p, double[][]a, double[]y,
                              double[] x, double[] xo) {
    final int n = a.length;
    double w1 = 1.0 - w;
    for (int k = 0;k < n;k++) {
      // Row and right-hand side come from the permuted index p[k], while columns and x stay
      // unpermuted, so the diagonal used is ak[k].
      double[] ak = a[p[k]];
      double s = y[p[k]];
      int j;
      for (j = 0;j < k;j++) {
        s -= ak[j] * x[j];
      }
      for (j = k+1;j < n;j++) {
        s -= ak[j] * x[j];
      }
      x[k] = x[k] * w1 + w * s / ak[k];
    }
  }

  @Override
  protected <T extends Numeric<T>> void updateX(int[]p, T[][] a, T[] y,T[] x, T[] xo) {
    final int n = a.length;
    for (int k = 0;k < n;k++) {
      T[] ak = a[p[k]];
      T s = y[p[k]];
      int j;
      for (j = 0;j < k;j++) {
        s = s.minus(ak[j].multiply(x[j]));
      }
      for (j = k+1;j < n;j++) {
        s = s.minus(ak[j].multiply(x[j]));
      }
      x[k] = x[k].multiply(1.0-w).plus(s.div(ak[k]).multiply(w));
    }
  }
}
