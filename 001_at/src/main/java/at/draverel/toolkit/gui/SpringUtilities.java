package at.draverel.toolkit.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid arrangement for containers that use a {@link SpringLayout}.
 */
public final class SpringUtilities {

    private SpringUtilities() {
    }

    /**
     * Lays the first rows * cols components of the container out in a grid, row by row. Each column
     * is as wide as its widest component, each row as high as its highest one.
     *
     * @param initialX x offset of the first column
     * @param initialY y offset of the first row
     * @param xPad     space between columns and after the last one
     * @param yPad     space between rows and after the last one
     */
    public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int col = 0; col < cols; col++) {
            Spring width = Spring.constant(0);
            for (int row = 0; row < rows; row++) {
                width = Spring.max(width, layout.getConstraints(component(parent, row, col, cols)).getWidth());
            }
            for (int row = 0; row < rows; row++) {
                SpringLayout.Constraints constraints = layout.getConstraints(component(parent, row, col, cols));
                constraints.setX(x);
                constraints.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int row = 0; row < rows; row++) {
            Spring height = Spring.constant(0);
            for (int col = 0; col < cols; col++) {
                height = Spring.max(height, layout.getConstraints(component(parent, row, col, cols)).getHeight());
            }
            for (int col = 0; col < cols; col++) {
                SpringLayout.Constraints constraints = layout.getConstraints(component(parent, row, col, cols));
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
        parentConstraints.setConstraint(SpringLayout.EAST, x);
    }

    private static Component component(Container parent, int row, int col, int cols) {
        return parent.getComponent(row * cols + col);
    }
}
