/*
 * Corrects errors in place in an array of codewords using Reed-Solomon arithmetic over
 * GaloisField.DEFAULT. decode first evaluates syndromes and returns at once if all are zero.
 * Otherwise it runs the extended Euclidean algorithm on x^twoS and the syndrome polynomial to get
 * the error locator sigma and the evaluator omega. It then finds error positions by Chien search
 * and error values by Forney's formula, and adds those values into the array. Any inconsistency
 * throws ChecksumException, and a throw inside the correction loop can leave earlier positions
 * already changed.
 */
package ecc;

import com.google.zxing.ChecksumException;

/**
 * Implements Reed-Solomon decoding.
 */
public final class ReedSolomonDecoder {
    public final GaloisField field;

    public ReedSolomonDecoder() {
        this.field = GaloisField.DEFAULT;
    }
    /**
     * Decodes given set of received codewords, which include both data and error-correction codewords.
     * Really, this means it uses Reed-Solomon to detect and correct errors, in-place, in the input.
     *
     * @param received data and error-correction codewords
     * @param twoS number of error-correction codewords available
     * @throws ChecksumException if decoding fails for any reason
     */
    public int decode(int[] received, int twoS,int[] erasures ) throws ChecksumException {
        GaloisPoly poly = new GaloisPoly(field, received);
        int[] syndromeCoefficients = new int[twoS];
        boolean noError = true;
        // Syndrome i is the received polynomial at alpha^i, stored at index twoS - i. With twoS =
        // 4, i = 4 lands at index 0 and i = 1 at index 3.
        for (int i = twoS; i > 0; i--) {
            int eval = poly.evaluateAt(field.exp(i));
            syndromeCoefficients[twoS - i] = eval;
            if (eval != 0) {
                noError = false;
            }
        }
        if (noError) {
            // All syndromes being zero means the word is already valid, so nothing is changed and
            // zero corrections are reported.
            return 0;
        }
        GaloisPoly knownErrors = this.field.getOne();
        if (erasures != null) {
            for (int erasure : erasures) {
                int b = this.field.exp((received.length - 1) - erasure);
                // Add (1 - bx) term:
                GaloisPoly erasureLocator = new GaloisPoly(this.field,new int[]{this.field.addOrSubtract(0, b), 1});
                knownErrors = knownErrors.multiply(erasureLocator);
            }
        }
        GaloisPoly syndrome = new GaloisPoly(field, syndromeCoefficients);
        GaloisPoly[] sigmaOmega =
                runEuclideanAlgorithm(this.field.buildMonomial(twoS,1), syndrome, twoS);
        GaloisPoly sigma = sigmaOmega[0];
        GaloisPoly omega = sigmaOmega[1];
        int[] errorLocations = findErrorLocations(sigma);
        int[] errorMagnitudes = findErrorMagnitudes(omega, sigma, errorLocations);
        for (int i = 0; i < errorLocations.length; i++) {
            // Location alpha^k maps to array index length - 1 - k. For length 10 and k = 2 that
            // gives index 7. A negative index means the location falls outside the received word.
            int position = received.length - 1 - field.log(errorLocations[i]);
            if (position < 0) {
                throw ChecksumException.getChecksumInstance();
            }
            // Field addition is also subtraction, so adding the magnitude cancels the error at
            // that position.
            received[position] = field.addOrSubtract(received[position], errorMagnitudes[i]);
        }
        return errorLocations.length;
    }

    public final int[] findErrorLocations(GaloisPoly errorLocator) throws ChecksumException {
        // This is a direct application of Chien's search
        int numErrors = errorLocator.getDegree();
        int[] result = new int[numErrors];
        int e = 0;
        // Tries each nonzero field element i as a root of the locator, records inverse(i) as an
        // error location, and stops once degree-many roots have been found.
        for (int i = 1; i < field.getSize() && e < numErrors; i++) {
            if (errorLocator.evaluateAt(i) == 0) {
                result[e] = field.inverse(i);
                e++;
            }
        }
        // Fewer roots than the locator's degree means the errors cannot be placed, so decoding
        // fails.
        if (e != numErrors) {
            throw ChecksumException.getChecksumInstance();
        }
        return result;
    }

    public final int[] findErrorMagnitudes(GaloisPoly errorEvaluator, GaloisPoly errorLocator, int[] errorLocations) {
        int errorLocatorDegree = errorLocator.getDegree();
        int[] formalDerivativeCoefficients = new int[errorLocatorDegree];
        // The derivative's degree i-1 term is i times the locator's degree-i coefficient, written
        // at index degree - i.
        for (int i = 1; i <= errorLocatorDegree; i++) {
            formalDerivativeCoefficients[errorLocatorDegree - i] =
                    field.multiply(i, errorLocator.getCoefficient(i));
        }
        GaloisPoly formalDerivative = new GaloisPoly(field, formalDerivativeCoefficients);

        // This is directly applying Forney's Formula
        int s = errorLocations.length;
        int[] result = new int[s];
        for (int i = 0; i < s; i++) {
            int xiInverse = field.inverse(errorLocations[i]);
            // Forney's formula: the magnitude is minus omega at the inverse location, divided by
            // sigma' at the same point.
            int numerator = field.addOrSubtract(0, errorEvaluator.evaluateAt(xiInverse));
            int denominator = field.inverse(formalDerivative.evaluateAt(xiInverse));
            result[i] = field.multiply(numerator, denominator);
        }
        return result;
    }

    public final GaloisPoly[] runEuclideanAlgorithm(GaloisPoly a, GaloisPoly b, int R)
            throws ChecksumException {
        // Assume a's degree is >= b's
        if (a.getDegree() < b.getDegree()) {
            // Swapping puts the higher-degree polynomial first, so the first division runs in the
            // right direction.
            GaloisPoly temp = a;
            a = b;
            b = temp;
        }

        GaloisPoly rLast = a;
        GaloisPoly r = b;
        GaloisPoly tLast = field.getZero();
        // t stays the multiplier of b for which t times b equals r modulo a. It starts at 1
        // because r starts as b.
        GaloisPoly t = field.getOne();

        // Run Euclidean algorithm until r's degree is less than R/2
        while (r.getDegree() >= R / 2) {
            GaloisPoly rLastLast = rLast;
            GaloisPoly tLastLast = tLast;
            rLast = r;
            tLast = t;

            // Divide rLastLast by rLast, with quotient in q and remainder in r
            if (rLast.isZero()) {
                // Oops, Euclidean algorithm already terminated?
                throw ChecksumException.getChecksumInstance();
            }
            r = rLastLast;
            GaloisPoly q = field.getZero();
            int denominatorLeadingTerm = rLast.getCoefficient(rLast.getDegree());//在每一次循环中，分母是固定的，可提前算出分母的最大项：【置换多项式的最大项的系数】
            int dltInverse = field.inverse(denominatorLeadingTerm);
            // Long division: each pass cancels r's leading term by subtracting rLast times scale
            // and x^degreeDiff, and adds that same monomial to q.
            while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
                int degreeDiff = r.getDegree() - rLast.getDegree();
                int scale = field.multiply(r.getCoefficient(r.getDegree()), dltInverse);//每次被除式的剩下式的最大项的系数/分母式的最大项的系数
                q = q.add(field.buildMonomial(degreeDiff, scale));
                r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
            }

            // Computes tLastLast minus q times tLast, which keeps the t-to-r relation true for the
            // new remainder.
            t = q.multiply(tLast).subtract(tLastLast).negate();
        }

        int sigmaTildeAtZero = t.getCoefficient(0);
        // A zero constant term cannot be scaled to one, so the locator is unusable.
        if (sigmaTildeAtZero == 0) {
            throw ChecksumException.getChecksumInstance();
        }

        int inverse = field.inverse(sigmaTildeAtZero);
        // Dividing by sigma(0) gives the locator a constant term of 1. Omega is scaled by the same
        // factor so the pair stays consistent for Forney's formula.
        GaloisPoly sigma = t.multiplyByScalar(inverse);
        GaloisPoly omega = r.multiplyByScalar(inverse);
        return new GaloisPoly[]{sigma, omega};//返回的是两个引用。
    }
}
