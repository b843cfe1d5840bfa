package at.draverel.toolkit.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing area of an editor: the elements in paint order, the panel that paints them and the
 * view state (scale, view offset, focused elements) they are drawn in.
 */
public class Canvas
{
    private final ViewState viewState;
    private final CanvasPanel panel;
    private final List<CanvasElement> elements = new ArrayList<CanvasElement>();

    public Canvas(ViewState viewState)
    {
        this.viewState = viewState;
        this.panel = new CanvasPanel(this);
    }

    /**
     * The live list, in paint order: later elements are drawn over earlier ones.
     */
    public List<CanvasElement> getElementsInOrder()
    {
        return elements;
    }

    public ViewState getViewState()
    {
        return viewState;
    }

    public CanvasPanel getPanel()
    {
        return panel;
    }

    public int getWidth()
    {
        return panel.getWidth();
    }

    public int getHeight()
    {
        return panel.getHeight();
    }

    public int getScale()
    {
        return viewState.getScale();
    }

    public int getElementFocused()
    {
        return viewState.getElementFocused();
    }

    public int getElementSlightlyFocused()
    {
        return viewState.getElementSlightlyFocused();
    }
}
