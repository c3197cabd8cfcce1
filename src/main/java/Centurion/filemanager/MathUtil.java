package Centurion.filemanager;

public final class MathUtil {

    /** What is left of dividend after whole divisors are taken out, e.g. 10 and 4 give 2. */
    public static int remainder(int dividend, int divisor) {
        return dividend % divisor;
    }
}
