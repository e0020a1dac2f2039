package app.listener;

/** Told when a sampling pad was moved (or laid out), so the pads are sampled again. */
public interface PadMoveListener {
    void onPadMoved(int index, String name, boolean cancelTouched);
}
