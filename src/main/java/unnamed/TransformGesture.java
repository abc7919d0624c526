package unnamed;

/** What the PIP editor hands to its TransformTouchListener; the listener asks nothing of it. */
public interface TransformGesture {
}
