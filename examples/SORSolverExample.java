import com.soltavik.lang.DDouble;
import de.dallazo.math.lapack.SORSolver;

/** Solves a small diagonally dominant system A * x = y by successive over-relaxation. */
public class SORSolverExample {

    public static void main(String[] args) {
        double[][] a = {{10, -1, 2}, {-1, 11, -1}, {2, -1, 10}};
        double[] y = {6, 25, -11};
        double[] x = new SORSolver().solve(a, y, new double[3]);
        for (int k = 0; k < x.length; k++) {
            System.out.printf("x%d = %.6f%s%n", k, x[k], DDouble.isFinite(x[k]) ? "" : " (not finite)");
        }
    }
}
