package de.dallazo.math;

/**
 * A number type that the solvers compute with. A caller of the library hands in its own
 * implementation, for example a complex or an exact rational number.
 *
 * @param <T> the implementing type
 */
public interface Numeric<T extends Numeric<T>> {

    T plus(T other);

    T minus(T other);

    T multiply(T other);

    T multiply(double factor);

    T div(T other);
}
