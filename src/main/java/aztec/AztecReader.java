/*
 * Decodes an Aztec symbol from a binary bitmap by running the detector and decoder, trying a
 * second detection when the first attempt fails. Each decode builds its own Detector and Decoder,
 * and the reader keeps no state, so reset has nothing to clear. A successful decode becomes a
 * Result holding the points found, the AZTEC format and the current time, plus optional metadata.
 */
package aztec;

import barcode.BarcodeFormat;
import barcode.BinaryBitmap;
import barcode.DecodeHintType;
import barcode.FormatException;
import barcode.NotFoundException;
import barcode.Reader;
import barcode.Result;
import barcode.ResultMetadataType;
import barcode.ResultPoint;
import barcode.ResultPointCallback;

import common.DecoderResult;

import decoder.Decoder;

import detector.Detector;

import java.util.List;
import java.util.Map;

public final class AztecReader implements Reader {
    @Override
    public void reset() {
    }

    @Override
    public Result decode(BinaryBitmap binaryBitmap, Map<DecodeHintType, ?> map) throws NotFoundException, FormatException {
        Detector detector = new Detector(binaryBitmap.a());
        ResultPoint[] points = null;
        DecoderResult decoderResult = null;
        FormatException formatException;
        NotFoundException notFoundException;
        try {
            // The first attempt passes false. Only NotFoundException and FormatException are
            // caught, so any other exception escapes at once.
            AztecDetectorResult aztecDetectorResult = detector.a(false);
            points = aztecDetectorResult.b();
            decoderResult = new Decoder().c(aztecDetectorResult);
            notFoundException = null;
            formatException = null;
        } catch (NotFoundException e) {
            notFoundException = e;
            formatException = null;
        } catch (FormatException e) {
            formatException = e;
            notFoundException = null;
        }
        // Retry with the mirrored symbol; report the first failure if both attempts fail
        if (decoderResult == null) {
            // The second attempt passes true. At most one of the two saved exceptions is ever set,
            // so the checks below rethrow whichever failure the first attempt hit. The second
            // attempt's own exception is thrown only when neither is set.
            try {
                AztecDetectorResult aztecDetectorResult = detector.a(true);
                points = aztecDetectorResult.b();
                decoderResult = new Decoder().c(aztecDetectorResult);
            } catch (NotFoundException mirroredNotFound) {
                if (notFoundException != null) {
                    throw notFoundException;
                }
                if (formatException != null) {
                    throw formatException;
                }
                throw mirroredNotFound;
            } catch (FormatException mirroredFormat) {
                if (notFoundException != null) {
                    throw notFoundException;
                }
                if (formatException != null) {
                    throw formatException;
                }
                throw mirroredFormat;
            }
        }
        if (map != null) {
            // The hint value is cast to ResultPointCallback, so a value of another type throws
            // ClassCastException. Every point is passed to the callback in order.
            ResultPointCallback callback = (ResultPointCallback) map.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (callback != null) {
                for (ResultPoint resultPoint : points) {
                    callback.a(resultPoint);
                }
            }
        }
        Result result = new Result(decoderResult.h(), decoderResult.e(), decoderResult.c(), points, BarcodeFormat.AZTEC, System.currentTimeMillis());
        List a = decoderResult.a();
        // Metadata is added only for values the decoder returned as non-null.
        if (a != null) {
            result.h(ResultMetadataType.BYTE_SEGMENTS, a);
        }
        String b = decoderResult.b();
        if (b != null) {
            result.h(ResultMetadataType.ERROR_CORRECTION_LEVEL, b);
        }
        return result;
    }
}
