/*
 * Carries the image from one render call, the collected status and a success flag. The flag starts
 * true and render clears it on any failure or clipping.
 */
package at.draverel.toolkit.barcode;

import at.draverel.toolkit.ExecutionStatus;

import java.awt.image.BufferedImage;

public class BarcodeRenderingResult {
	
	private BufferedImage image;
	private ExecutionStatus status;
	private boolean successful;

	/**
	 * Starts out successful; render passes a blank placeholder image here and replaces it through
	 * setImage only when rendering completes.
	 */
	public BarcodeRenderingResult(BufferedImage image, ExecutionStatus status) {
		this.successful = true;
		this.image = image;
		this.status = status;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
	}
	
	public BufferedImage getImage() {
		return image;
	}
	
	public ExecutionStatus getStatus() {
		return status;
	}
	
	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
	
}
