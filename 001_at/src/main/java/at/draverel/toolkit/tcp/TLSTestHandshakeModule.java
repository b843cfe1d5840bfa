/*
 * Gates a one-time sequence: after wrap() marks the first wrap, shouldDoRepeat() returns true
 * exactly once, then canDoCloseOutbound() returns true exactly once; every later call returns
 * false.
 */
package at.draverel.toolkit.tcp;

public class TLSTestHandshakeModule
{

    private boolean isFirstWrapDone = false;
    private boolean isRepeatTriggered = false;
    private boolean didCloseOutbound = false;

    public void wrap()
    {
        isFirstWrapDone = true;
    }

    public boolean shouldDoRepeat()
    {
        boolean result = false;
        if (!isRepeatTriggered && isFirstWrapDone)
        {
            result = true;
            isRepeatTriggered = true;
        }
        return result;
    }

    public boolean canDoCloseOutbound()
    {
        boolean result = false;
        // A call made before the repeat was granted returns false and leaves the close available
        // for later.
        if (isRepeatTriggered && !didCloseOutbound )
        {
            result = true;
            didCloseOutbound = true;
        }
        return result;
    }
}
