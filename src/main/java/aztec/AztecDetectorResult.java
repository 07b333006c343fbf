/*
 * Aztec detection result that adds, on top of DetectorResult's matrix and points, whether the
 * symbol is compact and its layer and data block counts. All three values are final.
 */
package aztec;

import barcode.ResultPoint;

import common.BitMatrix;
import common.DetectorResult;

public final class AztecDetectorResult extends DetectorResult {
    public final boolean compact;
    public final int nbDatablocks;
    public final int nbLayers;

    /**
     * Takes nbLayers before nbDatablocks, so callers must pass the two counts in that order.
     */
    public AztecDetectorResult(BitMatrix bitMatrix, ResultPoint[] points, boolean compact, int nbLayers, int nbDatablocks) {
        super(bitMatrix, points);
        this.compact = compact;
        this.nbDatablocks = nbDatablocks;
        this.nbLayers = nbLayers;
    }

    public int getNbLayers() {
        return this.nbLayers;
    }

    public int getNbDatablocks() {
        return this.nbDatablocks;
    }

    public boolean isCompact() {
        return this.compact;
    }
}
