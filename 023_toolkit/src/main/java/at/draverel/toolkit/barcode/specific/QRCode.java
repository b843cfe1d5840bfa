/*
 * Renders a QR symbol into an image that must fit a pixel box, using ZXing to encode the message
 * into a module matrix. That matrix is scaled by whole pixels per module, either from the stored
 * scale or, with autoscale, from the box size. The result is then clipped if it is too big, or
 * optionally padded onto a white canvas of the full box. Every setting lives in the shared option
 * container, and render writes the corrected or computed scale back there. Problems never
 * propagate: they mark the result unsuccessful and, when verbose, are recorded in its status.
 */
package at.draverel.toolkit.barcode.specific;

import at.draverel.toolkit.ExceptionElement;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.barcode.Barcode;
import at.draverel.toolkit.barcode.BarcodeException;
import at.draverel.toolkit.barcode.BarcodeRenderingResult;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.encoder.Encoder;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * This {@link Barcode} implementation provides a QR barcode support.
 * <p/>
 * Parameters:
 * <ul>
 * <li>{@link QRCode.ErrorCorrectionLevel}: - {@link QRCode#DEFAULT_ERROR_CORRECTION_LEVEL}</li>
 * </ul>
 */
@TemplateElementType(type = TemplateNode.BARCODE_QR)
public class QRCode extends Barcode {

    /**
     * Pixels per QR module when autoscale is off; render multiplies the matrix width by this
     * stored scale.
     */
    public static final int DEFAULT_SCALE = 2;
    /**
     * Lowest manual scale render accepts; smaller values are raised to it and the result is
     * flagged unsuccessful.
     */
    private static final int MINIMUM_SCALE = 1;

    public static final boolean DEFAULT_AUTOSCALE = false;
    public static final boolean DEFAULT_PADDED = false;

    public enum ErrorCorrectionLevel {
        L, M, Q, H
    }

    /**
     * H gives the most error-correction redundancy of the four QR levels, so the matrix is larger
     * for the same message.
     */
    public static final ErrorCorrectionLevel DEFAULT_ERROR_CORRECTION_LEVEL = ErrorCorrectionLevel.H;


    public QRCode() throws OptionException {
        super(QRCode.class);
    }

    public QRCode(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    @Override
    public BarcodeRenderingResult render(String message, int maxWidthPx, int maxHeightPx) {

        ExecutionStatus status = new ExecutionStatus();

        // The result starts with a blank image of the full bounds, so a failure path below still
        // returns an image of the requested size together with the status.
        BarcodeRenderingResult result = new BarcodeRenderingResult(createEmptyImage(maxWidthPx, maxHeightPx), status);


        // A null message is flagged as a failure; verbose only decides whether the reason is
        // recorded, not whether the flag is set.
        if (message == null) {
            if (verbose) {
                status.addElement(new ExceptionElement(new BarcodeException("Message to convert was null")));
            }
            result.setSuccessful(false);
        }

        try {

            // A scale below 1 is corrected in the option container itself, so later renders also
            // see 1, but this call still reports failure.
            if (!isAutoscale() && getScale() < MINIMUM_SCALE) {
                setScale(MINIMUM_SCALE);
                result.setSuccessful(false);

                if (verbose) {
                    ExceptionElement exceptionElement = new ExceptionElement(new BarcodeException("Scale is set lower than 1"));
                    status.addElement(exceptionElement);
                }
            }

            // Fully qualified because this class shares the QRCode name with ZXing's encoder
            // result type.
            com.google.zxing.qrcode.encoder.QRCode qrCode = new com.google.zxing.qrcode.encoder.QRCode();

            // Encoding fills qrCode with the module matrix; a message too large for the chosen
            // level raises WriterException, handled below.
            Encoder.encode(message, toInternalErrorCorrectionLevel(getErrorCorrectionLevel()), qrCode);

            BufferedImage resizedImage = null;

            // The matrix width is the side length in modules, which is the pixel size at scale 1;
            // the maximum is the smaller bound because the symbol is square.
            int minSizePx = qrCode.getMatrixWidth();
            int maxSizePx = Math.min(maxWidthPx, maxHeightPx);

            BufferedImage image = ImageUtils.byteMatrixToImage(qrCode.getMatrix());

            // Autoscale picks the largest whole scale that fits, never below 1. A 100x80 box with
            // a 25-module matrix gives floor(80/25)=3, so 75px. A 25-module matrix in a 20px box
            // gives floor(0.8)=0, raised to 1, so 25px, which the size check below then clips.
            if (isAutoscale()) {
                int sizePx = Math.min(maxWidthPx, maxHeightPx);
                setScale((int) Math.max(1, Math.floor((double) sizePx / minSizePx)));
            }

            int sizePx = Math.round(minSizePx * getScale());

            resizedImage = ImageUtils.resize(image, sizePx, sizePx);

            // An oversize symbol is clipped to the bounds on each axis and flagged unsuccessful,
            // and padding is skipped.
            if (sizePx > maxSizePx) {
                if (verbose) {
                    status.addElement(new ExceptionElement(new BarcodeException("QR Code size exceeds maximum bounds")));
                }
                result.setSuccessful(false);
                resizedImage = ImageUtils.clip(resizedImage, new Rectangle(Math.min(sizePx, maxWidthPx), Math.min(sizePx, maxHeightPx)),
                        2);
            } else if (resizedImage != null && isPadded()) {

                // Padding applies only when the symbol fits. The symbol is laid over a white
                // two-colour canvas of the full bounds, which replaces the resized image, and the
                // method returns at once.
                BufferedImage wrapperImage = new BufferedImage(maxWidthPx, maxHeightPx, BufferedImage.TYPE_BYTE_BINARY);
                ImageUtils.fill(wrapperImage, Color.white);

                ImageUtils.overlay(wrapperImage, resizedImage);

                result.setImage(wrapperImage);

                return result;
            }

            result.setImage(resizedImage);
        } catch (WriterException e) {
            // Each catch marks failure and records the cause only when verbose; OptionException
            // comes from the option accessors and BarcodeException from the level mapping.
            result.setSuccessful(false);
            if (verbose) {
                status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
            }
        } catch (OptionException e) {
            result.setSuccessful(false);
            if (verbose) {
                status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
            }
        } catch (BarcodeException e) {
            result.setSuccessful(false);
            if (verbose) {
                status.addElement(new ExceptionElement(e));
            }
        } catch (Exception e) {
            // Any other exception is also turned into an unsuccessful result instead of
            // propagating to the caller.
            result.setSuccessful(false);
            if (verbose) {
                status.addElement(new ExceptionElement(e));
            }
        }
        return result;
    }

    /**
     * Maps the toolkit enum one-to-one onto ZXing's levels; a null level makes the switch throw
     * NullPointerException, and the default branch is reached only by a constant that has no case.
     */
    private com.google.zxing.qrcode.decoder.ErrorCorrectionLevel toInternalErrorCorrectionLevel(ErrorCorrectionLevel errorCorrectionLevel)
            throws BarcodeException {
        switch (errorCorrectionLevel) {
            case L:
                return com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.L;
            case M:
                return com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M;
            case Q:
                return com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.Q;
            case H:
                return com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.H;
            default:
                throw new BarcodeException("Invalid error correction level");
        }
    }

    /**
     * Each getter and setter pair must use the same string key in the shared option container;
     * getters throw OptionException, which render catches.
     */
    public ErrorCorrectionLevel getErrorCorrectionLevel() throws OptionException {
        return optionContainer.getErrorCorrectionLevelOptionValue("errorCorrectionLevel");
    }

    public void setErrorCorrectionLevel(ErrorCorrectionLevel errorCorrectionLevel) throws OptionException {
        optionContainer.setOption("errorCorrectionLevel", errorCorrectionLevel);
    }

    public int getScale() throws OptionException {
        return optionContainer.getIntegerOptionValue("scale");
    }

    public void setScale(int scale) throws OptionException {
        optionContainer.setOption("scale", scale);
    }

    /**
     * When on, render ignores the stored scale and overwrites the "scale" option with the computed
     * value.
     */
    public void setAutoscale(boolean autoscale) throws OptionException {
        optionContainer.setOption("autoscale", autoscale);
    }

    public boolean isAutoscale() throws OptionException {
        return optionContainer.getBooleanOptionValue("autoscale");
    }

    /**
     * Takes effect only when the rendered symbol fits within the bounds.
     */
    public void setPadded(boolean padded) throws OptionException {
        optionContainer.setOption("padded", padded);
    }

    public boolean isPadded() throws OptionException {
        return optionContainer.getBooleanOptionValue("padded");
    }

    @Override
    public String getDefaultMessage() {
        return "Hello, I'm a QR Code";
    }
}
