/*
 * Multiplies and divides 12-bit fixed-point numbers through long intermediates so the products do
 * not overflow.
 */
package unnamed;

/**
 * 12-bit fixed point: 4096 is 1.0.
 */
public final class MathUtil {

    private MathUtil() {
    }

    public static int mul(int a, int b) {
        return (int) ((long) a * b >> 12);
    }

    public static int div(int a, int b) {
        return (int) (((long) a << 12) / b);
    }
}
