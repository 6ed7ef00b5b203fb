/*
 * Gathers a username and password through a shared keyboard modal and passes them to a Listener
 * when the user submits or asks to sign up, while guest login goes to every subscriber of
 * guestLoginPublisher. Credentials given to the constructor prefill the inputs in loadContent.
 * Keyboard callbacks copy the typed text into the cached username and password fields. The "enter"
 * button is interactive only while both values are non-empty. Back closes the whole suite.
 */
package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;

public class LoginOverlay extends ViewController implements KeyboardOverlay.InputCompleteListener
{
    private static final String TAG = "Login Overlay";
    
    /**
     * Subscribers are added through getGuestLoginPublisher; onGuestLoginClicked notifies each one.
     */
    protected Publisher<GuestLoginListener> guestLoginPublisher = new Publisher<GuestLoginListener>();
    
    /**
     * Cached values, not the inputs' text, are what login passes to the listener.
     */
    private String username;
    private String password;
    
    protected InputLabel usernameInput;
    protected InputLabel passwordInput;
    protected KeyboardOverlay keyboard;
    private Listener listener;
    
    public LoginOverlay(Game parent, String username, String password, Listener listener)
    {
        // "login" is also the id of the dialog view that moveDialog and resetDialog shift.
        super(parent, true, "login");
        this.username = username;
        this.password = password;
        this.listener = listener;
        
        keyboard = new KeyboardOverlay(getGame());
        keyboard.setListener(this);
    }

    @Override
    public void loadContent()
    {
        super.loadContent();
        LayoutManager layoutManager = getLayoutManager();
        
        usernameInput = (InputLabel)layoutManager.getViewById("username-input");
        passwordInput = (InputLabel)layoutManager.getViewById("password-input");
        
        setupFields();
    }
    
    public void setupFields()
    {
        // A null or empty cached value leaves the input's current text untouched.
        if (username != null && username.length() > 0)
            usernameInput.setText(username);
        if (password != null && password.length() > 0)
            passwordInput.setText(password);
        
        // Both values must be non-empty: username "a" with a null password leaves "enter"
        // disabled.
        if (username != null && username.length() > 0 && password != null && password.length() > 0)
        {
            getLayoutManager().getViewById("enter").setInteractive(true);
        }
        else
        {
            getLayoutManager().getViewById("enter").setInteractive(false);
        }
    }
    
    public void focusInput(View sender)
    {
        InputLabel input = (InputLabel)sender;
        // Resetting first means switching fields does not stack the 265 offset.
        resetDialog();
        moveDialog(input);
        keyboard.setInputLabel(input);
        
        // When the keyboard is already showing, switching fields only retargets it.
        if (!isPresentingModalScreen())
            presentModalScreen(keyboard);
    }
    
    public void onGuestLoginClicked(View sender)
    {
        for (GuestLoginListener listener : guestLoginPublisher.getListeners())
            listener.onGuestLoginRequested(this);
    }
    
    public void signupClicked(View sender)
    {
        // An open keyboard is closed and the dialog restored before the listener handles signup.
        if (isPresentingModalScreen())
        {
            popAllModalScreens();
            resetDialog();
        }
            
        Logger.activity(TAG, "Tapped on Create New Account");
        if (listener != null)
            listener.onSignupClicked(this);
    }
    
    public void login(View sender)
    {
        Logger.activity(TAG, "Tapped Submit");
        if (listener != null)
            listener.onLoginClicked(this, username, password);
    }
    
    @Override
    public void editedInput(InputLabel input) 
    {
        // Any input other than the username field is treated as the password.
        if (input == usernameInput)
        {
            username = usernameInput.getText();
        }
        else
        {
            password = input.getText();
        }
        
        if (username != null && username.length() > 0 && password != null && password.length() > 0)
        {
            getLayoutManager().getViewById("enter").setInteractive(true);
        }
        else
        {
            getLayoutManager().getViewById("enter").setInteractive(false);
        }
    }
    
    @Override
    public void finishedEditing(InputLabel input) 
    {
        // Updates the cache without touching the "enter" button state.
        if (input == usernameInput)
        {
            username = usernameInput.getText();
        }
        else
        {
            password = input.getText();
        }
    }
    
    @Override
    public void inputComplete(InputLabel input) 
    {
        if (input == usernameInput)
        {
            username = usernameInput.getText();
        }
        else
        {
            password = input.getText();
        }
        
        // Does not pop the keyboard modal; setupFields re-applies the text and button state.
        resetDialog();    
        setupFields();
    }
    
    @Override
    public void cancelInput(InputLabel input) 
    {
        resetDialog();  
        setupFields();
    }
     
    private void moveDialog(View input)
    {
        getLayoutManager().getViewById("login").getLocalTransform().resetTranslation().translate(0.0F, 265.0F);
    }
    
    private void resetDialog()
    {
        getLayoutManager().getViewById("login").getLocalTransform().resetTranslation();
    }
    
    @Override
    public void onBackPressed() 
    {
        // Back ends the whole suite instead of popping just this screen.
        getGame().getSuite().finish();
    }
    
    public Publisher<GuestLoginListener> getGuestLoginPublisher()
    {
        return guestLoginPublisher;
    }

    /**
     * Supplied through the constructor and may be null; each call site checks it first.
     */
    public interface Listener
    {
        public void onLoginClicked(LoginOverlay overlay, String username, String password);
        public void onSignupClicked(LoginOverlay overlay);
    }
}
