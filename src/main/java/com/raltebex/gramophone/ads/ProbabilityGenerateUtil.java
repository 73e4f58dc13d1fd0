/*
 * Random yes or no: nextInt(100) gives 0 to 99, so percent 0 never passes and 100 always does.
 */
package com.raltebex.gramophone.ads;

import java.util.Random;

public class ProbabilityGenerateUtil {

    /**
     * True with a chance of percent in 100.
     */
    public static boolean generateProbability(int percent) {
        return new Random().nextInt(100) < percent;
    }
}
