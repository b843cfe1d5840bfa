package at.draverel.esl.accesspoint.serial;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Draws the spectrum sweep of the WiSpy handler: the RSSI samples of the last sweep and the maxima
 * over all sweeps, one sample per frequency step, on a fixed size image.
 */
public class DrawGraph {

    private static final int WIDTH = 1024;
    private static final int HEIGHT = 300;
    private static final int MARGIN = 20;

    private final List<Double> frequencies;
    private final boolean sweepFast;

    private List<Byte> rssiValues = new ArrayList<>();
    private List<Byte> rssiMaxValues = new ArrayList<>();
    private BufferedImage graph;

    public DrawGraph(List<Double> frequencies, boolean sweepFast) {
        this.frequencies = frequencies;
        this.sweepFast = sweepFast;
    }

    /**
     * Takes copies of the samples, the handler keeps changing its own collections.
     */
    public synchronized void updateGraphValues(Collection<Byte> rssiValues, List<Byte> rssiMaxValues) {
        this.rssiValues = new ArrayList<>(rssiValues);
        this.rssiMaxValues = new ArrayList<>(rssiMaxValues);
    }

    public synchronized void createGraph() {
        BufferedImage image = new BufferedImage(WIDTH + 2 * MARGIN, HEIGHT + 2 * MARGIN, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.LIGHT_GRAY);
        g.drawRect(MARGIN, MARGIN, WIDTH, HEIGHT);
        g.setColor(Color.BLACK);
        String mode = sweepFast ? "fast sweep" : "standard sweep";
        if (frequencies.isEmpty()) {
            g.drawString(mode, MARGIN, MARGIN - 5);
        } else {
            g.drawString(String.format("%s, %.0f Hz - %.0f Hz", mode, frequencies.get(0), frequencies.get(frequencies.size() - 1)), MARGIN, MARGIN - 5);
        }
        drawSamples(g, rssiMaxValues, Color.RED);
        drawSamples(g, rssiValues, Color.BLUE);
        g.dispose();
        graph = image;
    }

    /**
     * Samples are signed bytes, drawn from -128 at the bottom to 127 at the top, spread over the
     * frequency steps.
     */
    private void drawSamples(Graphics2D g, List<Byte> samples, Color color) {
        int steps = Math.max(frequencies.size(), samples.size());
        g.setColor(color);
        for (int i = 1; i < samples.size(); i++) {
            g.drawLine(x(i - 1, steps), y(samples.get(i - 1)), x(i, steps), y(samples.get(i)));
        }
    }

    private int x(int index, int steps) {
        return MARGIN + (steps > 1 ? index * WIDTH / (steps - 1) : 0);
    }

    private int y(byte sample) {
        return MARGIN + HEIGHT - (sample + 128) * HEIGHT / 255;
    }

    public synchronized BufferedImage getGraph() {
        return graph;
    }
}
