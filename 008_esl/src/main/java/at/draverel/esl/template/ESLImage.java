/*
 * Builds a finished label image from an ImageTemplate, or wraps an image that was already
 * rendered. Rendering fills the background, overlays each drawing element, then renders fields
 * recursively: nested fields are either stacked and aligned inside their parent's image or
 * overlaid at their own origin. The result is then clipped, rotated, inverted, dithered and
 * finally converted to the requested pixel type. The success flag is sticky, so one failing step
 * leaves it false. Problems are recorded in the execution status only when verbose mode is on, or
 * when debug logging is on.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.ExceptionElement;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.ExecutionStatusElement;
import at.draverel.toolkit.RenderingExceptionElement;
import at.draverel.toolkit.StringElement;
import at.draverel.toolkit.image.HorizontalAlignment;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.image.RoundedRectangle;
import at.draverel.toolkit.image.VerticalAlignment;
import at.draverel.toolkit.log.ESLLogger;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import javax.imageio.ImageIO;

public class ESLImage {
	
	/**
	 * Shared by every instance. Enabling debug level here also switches on status recording
	 * through isVerboseEnabled.
	 */
	static ESLLogger logger = ESLLogger.getLogger(ESLImage.class);

    private final BufferedImage image;
    private final ExecutionStatus executionStatus;
    private final boolean verbose;
    /**
     * Starts true and can only be lowered by setSuccessful, so it reports whether any step failed.
     */
    private boolean successful = true;
    /**
     * The wrapping constructor sets this to the full image bounds, or an empty rectangle when
     * there is no image. The template constructor takes whatever the template returns, and a null
     * value skips clipping.
     */
    private final Rectangle clippingRegion;

    /**
     * Performs no rendering and starts with success true, so the status and flag describe nothing
     * beyond the given image.
     */
    public ESLImage(BufferedImage image, ExecutionStatus executionStatus, boolean verbose) {
        this.image = image;
        this.executionStatus = executionStatus;
        this.verbose = verbose;
        this.clippingRegion = image != null ? new Rectangle(image.getWidth(), image.getHeight()) : new Rectangle();
    }

    public ESLImage(ImageTemplate imageTemplate) throws ImageRenderingException {
        this(imageTemplate, BufferedImage.TYPE_BYTE_BINARY, false);
    }

    public ESLImage(ImageTemplate imageTemplate, boolean verboseMode) throws ImageRenderingException {
        this(imageTemplate, BufferedImage.TYPE_BYTE_BINARY, verboseMode);
    }

    /**
     * Everything is drawn onto an ARGB working image and converted to bufferedImageType only at
     * the end. Inverting, dithering and conversion still run after an IOException has cut the main
     * sequence short.
     */
    protected ESLImage(ImageTemplate imageTemplate, int bufferedImageType, boolean verboseMode) throws ImageRenderingException {
        this.verbose = verboseMode;
        clippingRegion = imageTemplate.getClippingRegion();
        executionStatus = new ExecutionStatus();
        BufferedImage tempImage = new BufferedImage(imageTemplate.getWidth(), imageTemplate.getHeight(), BufferedImage.TYPE_INT_ARGB);
        try {
            drawBackgroundImage(tempImage, imageTemplate.getBackgroundImage(), imageTemplate.getBackgroundColor());
            for (DrawingElement drawingElement : imageTemplate.getDrawingElements()) {
            	
            	if(logger.isInfoEnabled()){
            		logger.info("DrawingElement %s (bounds: %s)", drawingElement.getRenderingElement().getClass(), drawingElement.getBounds().toString());
            	}
            	
                RenderingElement renderingElement = drawingElement.getRenderingElement();
                // Each drawing element renders into a canvas the size of the whole template and is
                // overlaid at 0,0, so its own bounds decide where it appears.
                RenderingResult renderingResult = renderingElement.render(imageTemplate.getWidth(), imageTemplate.getHeight(), verbose);
                setSuccessful(renderingResult.isSuccessful());
                if (isVerboseEnabled()) {
                    for (ExecutionStatusElement<?> element : renderingResult.getStatus().getElements()) {
                        // The cast assumes every status element wraps an Exception; any other
                        // payload throws ClassCastException here.
                        executionStatus.addElement(new RenderingExceptionElement((Exception) element.getElement()));
                    }
                }
                try {
                    // A failed overlay signals with IllegalArgumentException; it only lowers the
                    // success flag and the loop continues with the next element.
                    ImageUtils.overlay(tempImage, renderingResult.getImage(), 0, 0, renderingResult.getImage().getWidth(), renderingResult.getImage().getHeight(), 0, HorizontalAlignment.LEFT, VerticalAlignment.TOP);
                } catch (IllegalArgumentException exc) {
                    if (isVerboseEnabled()) {
                        logger.logExceptionIfDebugEnabled(exc);
                        executionStatus.addElement(new RenderingExceptionElement(new ImageRenderingException(String.format("Drawing element %s (x=%d, y=%d, widht=%d, height=%d) does not fit on image.",
                                drawingElement.getClass().getSimpleName(), drawingElement.getBounds().x, drawingElement.getBounds().y, drawingElement.getBounds().width, drawingElement.getBounds().height))));
                    }
                    setSuccessful(false);
                }
            }

            // Holds the bottom edge of the previous top-level field so relatively positioned
            // fields stack. A field at y=10 with height 30 returns 40, and the next relative field
            // is placed at y=40.
            int yPos = 0;
            // draw all fields
            for (Field field : imageTemplate.getFields()) {
            	yPos = renderField(field, yPos, imageTemplate);

                // rotateImage also paints the border and rounded corners, which is why only the
                // unrotated branch calls drawFieldBorder afterwards.
                if (field.getRotation() != 0) {
                    BufferedImage rotatedFieldImage = ImageUtils.rotateImage(field.getFieldImage(), field.getRotation(), imageTemplate.getBackgroundColor(), field.hasBorder() ? field.getBorderColor() : null, field.hasBorder() ? field.getBorderStyle().getStroke(field.getBorder()) : null, field.hasRoundedCorners() ? field.getRoundedRectangle() : null, 0, 0);
                    try {
                        ImageUtils.overlayAt(tempImage, rotatedFieldImage, field.getXOrigin(), field.getYOrigin());
                    } catch (IllegalArgumentException exc) {
                        addStatusMessage(String.format("Rotated field does not fit into image"));
                        // indexOf reports the first equal field, so duplicate fields share one
                        // reported index.
                        handleIllegalArgument(exc, executionStatus, imageTemplate, rotatedFieldImage, field, imageTemplate.getFields().indexOf(field));
                    }
                } else {
                    try {
                        ImageUtils.overlayAt(tempImage, field.getFieldImage(), field.getXOrigin(), field.getYOrigin());
                    } catch (IllegalArgumentException exc) {
                        handleIllegalArgument(exc, executionStatus, imageTemplate, field.getFieldImage(), field, imageTemplate.getFields().indexOf(field));
                    }
                    if (field.hasBorder()) {
                        drawFieldBorder(tempImage, field);
                    }
                }
            }
            // Clipping happens before rotation, so the clipping region is in the template's
            // unrotated coordinates.
            if (clippingRegion != null) {
                tempImage = ImageUtils.clip(tempImage, clippingRegion);
            }

            if (imageTemplate.hasRotation()) {
                tempImage = ImageUtils.rotate(tempImage, imageTemplate.getRotation());
            }
        } catch (IOException exc) {
            setSuccessful(false);
            if (isVerboseEnabled()) {
                logger.logExceptionIfDebugEnabled(exc);
                executionStatus.addElement(new ExceptionElement(new ImageRenderingException(exc)));
            }
        }
        
        if (imageTemplate.isInverted()) {
            tempImage = ImageUtils.invert(tempImage);
        }

        if (imageTemplate.isDitheringEnabled()) {
            tempImage = ImageUtils.ditherImage(tempImage, imageTemplate.getDitheringThreshold());
        }
        
        // A matching type is kept as is. A binary request for a template without colours is
        // redrawn onto a TYPE_BYTE_BINARY image, which maps each pixel to black or white. Any
        // other combination keeps the working image, so a colour template asked for binary output
        // stays ARGB.
        if (bufferedImageType == tempImage.getType()) {
            image = tempImage;
        } else if (bufferedImageType == BufferedImage.TYPE_BYTE_BINARY && !imageTemplate.isUseColors()) {
            image = new BufferedImage(tempImage.getWidth(), tempImage.getHeight(), bufferedImageType);
            Graphics2D graphics = image.createGraphics();
            graphics.drawImage(tempImage, 0, 0, null);
            graphics.dispose();
        } else {
            image = tempImage;
        }
        
        
    }

	/**
	 * Recursive per-field rendering. It positions a relative field, renders its content and its
	 * nested fields, and settles the used height for a max-height field. It then builds the field
	 * image, aligns relative children into it and overlays absolute children. The image is stored
	 * on the field, and the method returns the field's bottom edge for the next relative sibling.
	 */
	private int renderField(Field field, int yPos, ImageTemplate imageTemplate) {
	
		if(logger.isInfoEnabled()){
			logger.info("Field %s (width=%d, height=%s)", field.getRenderingElement() != null ? field.getRenderingElement().getClass() : "", field.getWidth(), field.getHeight());
		}
		
		if (field.isRelativePositioned()) {
            // place relative positioned fields directly below the previous field
            field.setYPosition(yPos);
        }

        // The id is the field's position in the template's top-level list; for a nested field that
        // the list does not contain, indexOf yields -1.
        field.render(isVerboseEnabled(), executionStatus, imageTemplate.getFields().indexOf(field));

        if (field.hasNestedFields()) {
	        // Nested coordinates are relative to the parent field, so stacking restarts at 0 for
	        // each parent.
	        int yPosition = 0;
	        for (Field nestedField : field.getNestedFields()) {
	        	yPosition = renderField(nestedField, yPosition, imageTemplate);
	        }
	    }
        
        // The height actually used is measured and capped at the maximum. Example: own result
        // height 20; a relative child with y=0 and height 15 adds 15, giving 35; an absolute child
        // with y=10 and height 40 raises it to max(35,50)=50; with maxHeight 45 the used height is
        // 45.
        if (field.hasMaxHeight()) {
        	if(field.isRendered()){
        		
        		Rectangle usedBounds = new Rectangle(0, 0, field.getWidth(), field.getRenderingResult().getBounds().height);
	            
        		if(field.hasNestedFields()){
				    for (Field nestedField : field.getNestedFields()) {
				        usedBounds.width = Math.max(nestedField.getX() + nestedField.getWidth(), usedBounds.width);

				        int nestedHeight = nestedField.getY() + nestedField.getHeight();
		                if (nestedField.isRelativePositioned()) {
		                    usedBounds.height += nestedHeight;
		                } else {
		                    usedBounds.height = Math.max(usedBounds.height, nestedHeight);
		                }
				    }
				}
        		
        		int usedHeight = usedBounds.height > field.getMaxHeight() ? field.getMaxHeight() : usedBounds.height;
	            // The minimum of 1 keeps an empty rendering from producing a zero-height field.
	            field.setUsedHeight(Math.max(1, usedHeight));
	            field.clipRenderingResultToUsedHeight();
        	}
        	else{
        		// A field that was not rendered reserves its full maximum height.
        		field.setUsedHeight(field.getMaxHeight());
        	}
        }

		BufferedImage fieldImage = field.createFieldImage(isVerboseEnabled(), executionStatus);
        // The field's own result is added first, then relative children in list order; the
        // rectangles come back in the same order, which the index offset below relies on.
        LinkedList<BufferedImage> relativeImages = new LinkedList<>();
        if(field.isRendered()){
        	relativeImages.add(field.getRenderingResult().getImage());
        }
        if (field.hasNestedFields()) {
            for (Field nestedField : field.getNestedFields()) {
                if (nestedField.isRelativePositioned()) {
                    if (nestedField.getRotation() != 0) {
                        BufferedImage rotatedFieldImage = ImageUtils.rotateImage(nestedField.getFieldImage(), nestedField.getRotation(), field.getBackgroundColor(), nestedField.hasBorder() ? nestedField.getBorderColor() : null, nestedField.hasBorder() ? nestedField.getBorderStyle().getStroke(nestedField.getBorder()) : null, nestedField.hasRoundedCorners() ? nestedField.getRoundedRectangle() : null, 0, 0);
                        relativeImages.add(rotatedFieldImage);
                    }
                    else {
                        relativeImages.add(nestedField.getFieldImage());
                    }
                }
            }
        }
        if (relativeImages.size() > 0) {
            // align all child images
            LinkedList<Rectangle> combineAndAlignImages = ImageUtils.combineAndAlignImages(relativeImages, fieldImage, field.getVerticalAlignment(), field.getHorizonalAlignment(), field.getRotation());
            int index = 0;
            // set new position for child images
            for(int i = 0; i < field.getNestedFields().size(); i++) {
                if (field.getNestedFields().get(i).isRelativePositioned()) {
                    // When the field itself was rendered, rectangle 0 is the field's own result
                    // and nested fields start at rectangle 1.
                    int currentIndex = field.isRendered() ? index + 1 : index;
                    field.getNestedFields().get(i).setYPosition(combineAndAlignImages.get(currentIndex).y);
                    field.getNestedFields().get(i).setXPosition(combineAndAlignImages.get(currentIndex).x);
                    // Rotated children already carry their border from rotateImage; only unrotated
                    // ones get a border drawn at the aligned rectangle.
                    if (field.getNestedFields().get(i).getRotation() == 0) {
                    	drawBorder(field.getNestedFields().get(i), fieldImage, combineAndAlignImages.get(currentIndex));
                    }
                    index++;
                }
            }
        }

        // Absolute children are overlaid after relative ones have been aligned, so they are drawn
        // on top.
        if (field.hasNestedFields()) {
            // draw nested fields
            for (Field nestedField : field.getNestedFields()) {
                if (!nestedField.isRelativePositioned()) {
                    if (nestedField.getRotation() != 0) {
                        BufferedImage rotatedFieldImage = ImageUtils.rotateImage(nestedField.getFieldImage(), nestedField.getRotation(), field.getBackgroundColor(), nestedField.hasBorder() ? nestedField.getBorderColor() : null, nestedField.hasBorder() ? nestedField.getBorderStyle().getStroke(nestedField.getBorder()) : null, nestedField.hasRoundedCorners() ? nestedField.getRoundedRectangle() : null, 0, 0);
                        // For a max-height child, the used height becomes the height of the
                        // rotated image actually placed.
                        if (nestedField.hasMaxHeight()) {
                            nestedField.setUsedHeight(rotatedFieldImage.getHeight());
                        }
                        try {
                            ImageUtils.overlayAt(fieldImage, rotatedFieldImage, nestedField.getXOrigin(), nestedField.getYOrigin());
                        } catch (IllegalArgumentException exc) {
                            addStatusMessage("Could not fit rotated nested field on parent field (" + field.toString() + ")");
                            handleIllegalArgument(exc, executionStatus, imageTemplate, rotatedFieldImage, nestedField, field.getNestedFields().indexOf(nestedField));
                        }
                    } else {
                        try {
                            if (nestedField.hasMaxHeight()) {
                                nestedField.setUsedHeight(nestedField.getFieldImage().getHeight());
                            }
                            ImageUtils.overlayAt(fieldImage, nestedField.getFieldImage(), nestedField.getXOrigin(), nestedField.getYOrigin());
                        } catch (IllegalArgumentException exc) {
                            addStatusMessage("Could not fit nested field on parent field (" + field.toString() + ")");
                            handleIllegalArgument(exc, executionStatus, imageTemplate, nestedField.getFieldImage(), nestedField, field.getNestedFields().indexOf(nestedField));
                        }

                        if (nestedField.hasBorder()) {
                            drawNestedFieldBorder(fieldImage, nestedField, nestedField.getBorder());
                        }
                    }
                }
            }
        }

        // Carries the field's own failure into this image's sticky flag.
        if (!field.isSuccessful()) {
            setSuccessful(false);
        }
        
        // The stored image is what the caller overlays, including all children and borders drawn
        // above.
        field.setFieldImage(fieldImage);
        
        // With rounded corners the rounded rectangle's y plus height is the bottom edge; otherwise
        // it is the field's y plus height.
        return field.hasRoundedCorners() ? (int) (field.getRoundedRectangle().getY() + field.getRoundedRectangle().getHeight()) : field.getY() + field.getHeight();
	}

	/**
	 * Messages are recorded only in verbose mode, at ERROR level.
	 */
	private void addStatusMessage(String message) {
        if (executionStatus != null && isVerboseEnabled()) {
            executionStatus.addElement(new StringElement(message, ExecutionStatusElement.ErrorLevel.ERROR));
        }
    }

    /**
     * Rounded borders are placed at the field origin using its rounded rectangle; plain borders
     * use getPosX, getY and the field size.
     */
    private void drawFieldBorder(BufferedImage tempImage, Field field) {
        if (field.hasRoundedCorners()) {
            ImageUtils.drawBorder(tempImage, field.getXOrigin(), field.getYOrigin(), field.getRoundedRectangle(), field.getBorderColor(), field.getBorderStyle().getStroke(field.getBorder()));
        } else {
            ImageUtils.drawBorder(tempImage, field.getPosX(), field.getY(), field.getWidth(), field.getHeight(), field.getBorderColor(), field.getBorderStyle().getStroke(field.getBorder()));
        }
    }

    /**
     * Draws in the parent field image's coordinates, so no origin offset is applied for the
     * rounded case.
     */
    private void drawNestedFieldBorder(BufferedImage fieldImage, Field field, int border) {
        if (field.hasRoundedCorners()) {
            ImageUtils.drawBorder(fieldImage, field.getRoundedRectangle(), field.getBorderColor(), field.getBorderStyle().getStroke(border));
        } else {
            ImageUtils.drawBorder(fieldImage, field.getPosX(), field.getY(), field.getWidth(), field.getHeight(), field.getBorderColor(), field.getBorderStyle().getStroke(border));
        }
    }

    /**
     * The border follows the rectangle produced by alignment, not the field's stored geometry. A
     * rounded border copies the field's corner radius, corner flags and segment count onto that
     * rectangle.
     */
    private void drawBorder(Field field, BufferedImage fieldImage, Rectangle rectangle) {
        if (field.hasBorder()) {
            if (field.hasRoundedCorners()) {
                RoundedRectangle roundedRectangle = new RoundedRectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height, field.getRoundedRectangle().getCornerRadius(), field.getRoundedRectangle().getCornerFlags(), field.getRoundedRectangle().getSegmentCount());
                ImageUtils.drawBorder(fieldImage, roundedRectangle, field.getBorderColor(), field.getBorderStyle().getStroke(field.getBorder()));
            } else {
                ImageUtils.drawBorder(fieldImage, rectangle.x, rectangle.y, rectangle.width, rectangle.height, field.getBorderColor(), field.getBorderStyle().getStroke(field.getBorder()));
            }
        }
    }

    private void drawBackgroundImage(BufferedImage tempImage, File backgroundImageFile, Paint backgroundColor) throws IOException {
        // A fully transparent Color is replaced by white, so a transparent template background
        // renders white. Non-Color paints, such as gradients, are used unchanged.
        if (backgroundColor instanceof Color && ((Color) backgroundColor).getAlpha() == 0) {
            ImageUtils.fill(tempImage, Color.white);
        } else {
            ImageUtils.fill(tempImage, backgroundColor);
        }
        if (backgroundImageFile != null) {
            BufferedImage backgroundImage = ImageIO.read(backgroundImageFile);
            ImageUtils.overlayTopLeft(tempImage, backgroundImage);
        }
    }

    /**
     * Logging and status recording happen only in verbose mode, but the success flag is always
     * lowered. The reported size is that of the image that failed to fit.
     */
    private void handleIllegalArgument(IllegalArgumentException exc, ExecutionStatus status, ImageTemplate imageTemplate, BufferedImage image, Field field, int fieldId) {
        if (isVerboseEnabled()) {
            logger.logExceptionIfDebugEnabled(exc);
            if (status != null) {
                status.addElement(new RenderingExceptionElement(new ImageRenderingException("Field does not fit into background. " + field.toString() + String.format(". Image: width=%d, height=%d", image.getWidth(), image.getHeight())), fieldId));
            }
        }
        setSuccessful(false);
    }

    /**
     * Always writes PNG, whatever extension fileName has.
     */
    public void export(String fileName) throws IOException {
        ImageIO.write(image, "png", new File(fileName));
    }

    public BufferedImage getImage() {
        return image;
    }

    public ExecutionStatus getStatus() {
        return executionStatus;
    }

    /**
     * Debug logging forces verbose behaviour even when the verbose flag is false.
     */
    public boolean isVerboseEnabled() {
        return logger.isDebugEnabled() || verbose;
    }

    /**
     * Passing true leaves the flag unchanged and passing false sets it false, so success cannot be
     * restored.
     */
    private void setSuccessful(boolean successful) {
        this.successful = !successful ? false : this.successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

}
