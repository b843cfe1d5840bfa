/*
 * Three ready-made AWT stroke styles (dotted, dashed and solid), each holding the BasicStroke
 * parameters it needs, so a caller gets a stroke of a chosen pixel thickness from a single
 * getStroke call.
 */
package at.draverel.toolkit.image;

import java.awt.BasicStroke;

/**
 * This enum is an collection of predefined stroke styles, which leads to better single expressions in code like:
 * <br>
 * {@code graphics.setStroke(BorderStyle.DOTTED.getStroke(2));}
 */
public enum BorderStyle
{
    DOTTED( BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[]{ 1f, 2f }, 0f ), DASHED( BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{ 5f }, 0f ),
    SOLID( BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, null, 0f );

    private int cap;
    private int join;

    private float miterlimit;

    private float[] dash;
    private float dash_phase;

    BorderStyle( int cap, int join, float miterlimit, float[] dash, float dash_phase )
    {
        this.cap = cap;
        this.join = join;

        this.miterlimit = miterlimit;

        this.dash = dash;
        this.dash_phase = dash_phase;
    }


    public BasicStroke getStroke( int thickness )
    {
        // A null pattern draws solid and a one-entry pattern is used as stored; a longer pattern
        // is cut to its first entry times the thickness, so DOTTED at thickness 3 gets dash {3},
        // equal 3-unit on and off runs.
        if ( dash == null || dash.length == 1 )
            return new BasicStroke( thickness, cap, join, miterlimit, dash, dash_phase );
        else
            return new BasicStroke( thickness, cap, join, miterlimit, new float[]{ dash[0] * thickness }, dash_phase );
    }

}
