/*
 * Renders text as an Aztec symbol in a BitMatrix at least as large as the requested size. encode
 * reads the charset, error correction and layer hints, falling back to ISO-8859-1, 33 and 0.
 * encodeToMatrix turns the text into bytes and hands them to the encoder. toScaledMatrix enlarges
 * the result by a whole-number factor and centres it.
 */
package aztec;

import barcode.BarcodeFormat;
import barcode.EncodeHintType;
import barcode.Writer;

import common.BitMatrix;

import encoder.AztecCode;
import encoder.Encoder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class AztecWriter implements Writer {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> map) {
        Charset charset = StandardCharsets.ISO_8859_1;
        int eccPercent = 33;
        int layers = 0;
        if (map != null) {
            EncodeHintType charsetHint = EncodeHintType.CHARACTER_SET;
            if (map.containsKey(charsetHint)) {
                // Hint values are read through toString, so both strings and numbers work. An
                // unknown charset name or a non-numeric value throws.
                charset = Charset.forName(map.get(charsetHint).toString());
            }
            EncodeHintType eccHint = EncodeHintType.ERROR_CORRECTION;
            if (map.containsKey(eccHint)) {
                eccPercent = Integer.parseInt(map.get(eccHint).toString());
            }
            EncodeHintType layersHint = EncodeHintType.AZTEC_LAYERS;
            if (map.containsKey(layersHint)) {
                layers = Integer.parseInt(map.get(layersHint).toString());
            }
        }
        return encodeToMatrix(contents, barcodeFormat, width, height, charset, eccPercent, layers);
    }

    public static BitMatrix encodeToMatrix(String contents, BarcodeFormat barcodeFormat, int width, int height, Charset charset, int eccPercent, int layers) {
        // Any format other than AZTEC is rejected before the text is encoded.
        if (barcodeFormat == BarcodeFormat.AZTEC) {
            return toScaledMatrix(Encoder.d(contents.getBytes(charset), eccPercent, layers), width, height);
        }
        throw new IllegalArgumentException("Can only encode AZTEC, but got " + barcodeFormat);
    }

    public static BitMatrix toScaledMatrix(AztecCode aztecCode, int width, int height) {
        BitMatrix input = aztecCode.a();
        if (input != null) {
            int inputWidth = input.q();
            int inputHeight = input.n();
            // The output is never smaller than the symbol. For a 21 by 21 symbol requested at 100
            // by 80, multiple is min(100/21, 80/21) = 3, the left padding is (100 - 63) / 2 = 18
            // and the top padding is (80 - 63) / 2 = 8.
            int outputWidth = Math.max(width, inputWidth);
            int outputHeight = Math.max(height, inputHeight);
            int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
            int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
            int topPadding = (outputHeight - (inputHeight * multiple)) / 2;
            BitMatrix bitMatrix = new BitMatrix(outputWidth, outputHeight);
            int outputY = topPadding;
            int inputY = 0;
            while (inputY < inputHeight) {
                int outputX = leftPadding;
                int inputX = 0;
                while (inputX < inputWidth) {
                    // outputX and outputY move by multiple for each input cell, so input cell (x,
                    // y) maps to the output block starting at (leftPadding + x * multiple,
                    // topPadding + y * multiple).
                    if (input.i(inputX, inputY)) {
                        bitMatrix.t(outputX, outputY, multiple, multiple);
                    }
                    inputX++;
                    outputX += multiple;
                }
                inputY++;
                outputY += multiple;
            }
            return bitMatrix;
        }
        throw new IllegalStateException();
    }
}
