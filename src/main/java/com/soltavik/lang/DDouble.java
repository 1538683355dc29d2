package com.soltavik.lang;

@SuppressWarnings("WeakerAccess")
public class DDouble {


    /**
     * <p>
     * Returns a hash code for a double value, compatible with
     * Double.hashCode().
     * </p>
     *
     * @param value a {@code double} value
     * @return a hash code value for a {@code double} value.
     */
    public static int hashCode(final double value) {
        final long bits = Double.doubleToLongBits(value);
        // XOR folds the high 32 bits into the low 32, so both halves affect the hash; the int cast
        // then keeps only the low 32 bits.
        return (int) (bits ^ (bits >>> 32));
    }

    /**
     * Determines if the given {@code double} value is finite.
     *
     * @param d the {@code double} to be tested
     * @return {@code true} if the argument is a finite
     * floating-point value, {@code false} otherwise.
     */
    public static boolean isFinite(double d) {
        // NaN fails every comparison and the infinities exceed MAX_VALUE, so only finite values
        // pass.
        return Math.abs(d) <= Double.MAX_VALUE;
    }
}
