package ie.ralvolin.thepryzmanor.core.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;

import java.util.List;

/**
 * Overlay that displays a label indicating a processing task. Is meant to be
 * used as a 'loading' indicator.
 */
public class ProcessingOverlay extends ViewController {

    private String optionalLabel;
    private CancelListener listener;
    private boolean showCancel;
    /**
     * Protected so subclasses can change back handling after construction.
     */
    protected boolean dismissable;

    public ProcessingOverlay(Game parent, String layoutPath) {
        // No label text, cancel hidden, and key events handled by default.
        this(parent, layoutPath, null, false, true);
    }

    /**
     * General constructor of ProcessingOverlay where each mutable field is
     * configured to the passed values.
     *
     * @param parent          - parent game object
     * @param asset           - path to the layout used to display
     * @param processingLabel - text label to display
     * @param showCancel      - flag determining whether the controller should present a cancel button
     *                        for the user to press.
     * @param dismissable     - flag determining whether key events are handled by the default
     *                        implementation.
     */
    public ProcessingOverlay(Game parent, String asset, String processingLabel, boolean showCancel, boolean dismissable) {
        super(parent);
        getLayoutManager().setLayout(asset);
        optionalLabel = processingLabel;
        this.showCancel = showCancel;
        this.dismissable = dismissable;
    }

    @Override
    public void loadContent() {
        super.loadContent();
        // A null label keeps the layout's text. Otherwise the layout must contain a
        // "processingLabel" Label.
        if (optionalLabel != null) {
            ((Label) getLayoutManager().getViewById("processingLabel")).setText(optionalLabel);
        }

        // The cancel view is optional.
        if (getLayoutManager().getViewById("cancel") != null) {
            getLayoutManager().getViewById("cancel").setVisible(showCancel);
        }
    }

    /**
     * Determines whether the screen should present a cancel button
     * for the user.
     */
    public void setShowCancel(boolean showCancel) {
        // Applied only when content loads, so a later change does not alter an already loaded
        // cancel view.
        this.showCancel = showCancel;
    }

    /**
     * If the overlay presents with a cancel button, the user
     * can be notified of a press using the passed callback
     */
    public void setCancelListener(CancelListener listener) {
        this.listener = listener;
    }

    /**
     * Function that should be assigned as the onClick to any buttons
     * that cancel processing. If the screen was assigned a listener, calls
     * the callback.
     */
    public void cancel(View sender) {
        // Only notifies. Closing the overlay is left to the listener.
        if (listener != null) {
            listener.cancel();
        }
    }

    @Override
    public void handleKeyEvents(List<Input.KeyEvent> events) {
        // When not dismissable, no key event reaches the default handling, so back cannot close
        // the overlay.
        if (dismissable) {
            super.handleKeyEvents(events);
        } else {
            for (int i = 0; i < events.size(); i++) {
                Input.KeyEvent event = events.get(i);
                if (event.type == Input.KeyEvent.KEY_UP && event.keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    //ignore back button
                }
            }
        }
    }

    /**
     * Callback that should be notified when a cancel button is clicked.
     */
    public interface CancelListener {
        void cancel();
    }


}
