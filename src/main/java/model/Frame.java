package model;

/**
 * A frame that items are placed in; trackers take it as a frames.FrameState.
 */
public interface Frame
{
}
