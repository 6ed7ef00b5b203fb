package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Spinner;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.core.message.AvatarListResponse;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.core.network.api.APIInteractionProcess;
import ie.ralvolin.thepryzmanor.core.network.api.APIResponseProcess;
import ie.ralvolin.thepryzmanor.core.network.api.player.CheckEmailRequest;
import ie.ralvolin.thepryzmanor.core.network.api.player.CheckUsernameRequest;
import ie.ralvolin.thepryzmanor.core.network.api.player.CreateAccountRequest;
import ie.ralvolin.thepryzmanor.core.utilities.AvatarManager;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Signup form and interactions.
 */
public class SignupOverlay extends ViewController implements KeyboardOverlay.InputCompleteListener,
        AvatarManager.Listener {

    /* Tag for logging. */
    private static final String TAG = "Signup Overlay";

    /* Listens for guest login selection. */
    protected Publisher<GuestLoginListener> guestLoginPublisher = new Publisher<>();

    /* Screens for the signup steps. */
    private View stepOne;
    private View stepTwo;

    /* Page on avatar selection screen to select avatar. */
    private List<AvatarListResponse.AvatarListEntry> avatars;
    private int avatarIndex;
    private Sprite avatar;
    private Spinner downloading;

    /* Shows the chosen avatar and username on the second step. */
    private Sprite chosenAvatar;
    private Label chosenUsername;

    /* Username input. */
    private InputLabel username;
    private Label usernameError;

    /* Buttons for signup. */
    private View submitUsernameDisabled;
    private View submitUsername;
    private View submit;
    private View submitDisabled;

    /* Spinner appears next to username field while checking
     * if username is available. */
    private Spinner usernameWorking;

    /* Views shown/hidden whether or not username is formatted correctly. */
    private List<View> usernameInvalid = new ArrayList<>();
    private List<View> usernameValid = new ArrayList<>();

    /* Password inputs. */
    private InputLabel password;
    private InputLabel repeatPassword;

    /* Views shown/hidden whether  or not password is formatted correctly
     * or if repeated password matches. */
    private List<View> passwordInvalid = new ArrayList<>();
    private List<View> passwordValid = new ArrayList<>();
    private List<View> repeatPasswordInvalid = new ArrayList<>();
    private List<View> repeatPasswordValid = new ArrayList<>();

    /* Email input. */
    private InputLabel email;
    private Spinner emailWorking;
    private Label emailError;

    /* Views for the email explanation and for whether or not the email
     * is valid. */
    private List<View> emailExplanation = new ArrayList<>();
    private List<View> emailInvalid = new ArrayList<>();
    private List<View> emailValid = new ArrayList<>();

    /* Bools determining whether or not the signup form is ready to be
     * submitted. */
    private boolean usernameOK = false;
    private boolean passwordOK = false;
    private boolean emailOK = false;

    /* Keyboard screen to attach to. */
    protected KeyboardOverlay keyboard =
        new KeyboardOverlay(getGame(), KeyboardOverlay.KeyboardType.SIGNUP);

    /* Listens for when the signup process is cancelled, or is successful. */
    protected Listener listener;

    /**
     * Constructs a SignupOverlay.
     *
     * @param parent The parent Game instance.
     * @param listener SignupOverlay Listener.
     */
    public SignupOverlay(Game parent, Listener listener) {
        // The keyboard field initialiser runs after this super call returns, so the keyboard
        // exists here and this overlay receives its input callbacks.
        super(parent, false, "signup-revised");
        keyboard.setListener(this);
        this.listener = listener;
    }

    /**
     * Loads content and starts listing avatars.
     */
    @Override
    public void loadContent() {
        super.loadContent();
        downloading.setVisible(true);
        // The manager reports back through onAvatarListReceived, which hides the downloading
        // spinner shown just above.
        AvatarManager manager = new AvatarManager(getGame(), this);
        manager.listAvatars();
    }

    /**
     * Dismisses the keyboard if it is visible.
     */
    protected void dismissKeyboard() {
        // Only closes the keyboard when it is the top modal, so a processing overlay presented
        // over it is left alone.
        if (modalScreen() == keyboard) {
            keyboard.onBackPressed();
        }
    }

    /**
     * Click handler for guest login option.
     *
     * @param sender View which was clicked.
     */
    public void onGuestLoginClicked(View sender) {
        for (GuestLoginListener listener : guestLoginPublisher.getListeners()) {
            listener.onGuestLoginRequested(this);
        }
    }

    /**
     * Click callback for username submission.
     *
     * @param sender Widget clicked.
     */
    public void onSubmitUsernameClicked(View sender) {
        // While the keyboard is open, the first tap only closes it and a second tap is needed to
        // advance.
        if (modalScreen() == keyboard) {
            dismissKeyboard();
        }
        else if (sender == submitUsernameDisabled) {
            editUsername(null);
        }
        else {
            Logger.activity(TAG, "Submitted Username");
            stepOne.setVisible(false);
            stepTwo.setVisible(true);
            // The enabled button is only shown by enableNextStep, which requires avatars to be
            // non-null, so the list is loaded here.
            chosenAvatar.setTextureURI(avatars.get(avatarIndex).getURL());
            chosenUsername.setText(username.getText());
        }
    }

    /**
     * Shows an avatar at the appropriate index.
     *
     * @param index Index of avatar to show.
     */
    public void showAvatar(int index) {
        // Calls before the avatar list arrives are ignored. An out-of-range index wraps around, so
        // with 5 avatars an index of 5 becomes 0 and -1 becomes 4.
        if (avatars != null && !avatars.isEmpty()) {
            if (index < 0) {
                index = avatars.size() - 1;
            }

            else if (index > avatars.size() - 1) {
                index = 0;
            }

            avatarIndex = index;
            avatar.setTextureURI(avatars.get(avatarIndex).getURL());
            // Re-checked here in case the username was approved before the avatar list arrived.
            enableNextStep();
        }
    }

    /**
     * Begins editing username.
     *
     * @param sender Widget the player clicked.
     */
    public void editUsername(View sender) {
        Logger.activity(TAG, "Editing Username Field");

        // The step-one screen is offset while the keyboard is up. inputComplete resets the
        // translation of both steps.
        stepOne.getLocalTransform().resetTranslation().translate(0, 407);
        username.showCursor();
        // Typed keys go to this label. The input callbacks compare against the field references to
        // choose which check runs.
        keyboard.setInputLabel(username);

        // If a modal is already showing, switching fields only retargets the keyboard instead of
        // presenting it again.
        if (!isPresentingModalScreen()) {
            presentModalScreen(keyboard);
        }
    }

    /**
     * Begins editing password.
     *
     * @param sender Widget the player clicked.
     */
    public void editPassword(View sender) {
        Logger.activity(TAG, "Editing Password Field");
        password.showCursor();
        keyboard.setInputLabel(password);

        if (!isPresentingModalScreen()) {
            presentModalScreen(keyboard);
        }
    }

    /**
     * Begins editing the repeated password field.
     *
     * @param sender Widget the player clicked.
     */
    public void editRepeatPassword(View sender) {
        Logger.activity(TAG, "Editing Repeat Password Field");
        stepTwo.getLocalTransform().resetTranslation().translate(0, 10);
        repeatPassword.showCursor();
        keyboard.setInputLabel(repeatPassword);

        if (!isPresentingModalScreen()) {
            presentModalScreen(keyboard);
        }
    }

    /**
     * Begins editing the email field.
     *
     * @param sender Widget the player clicked.
     */
    public void editEmail(View sender) {
        Logger.activity(TAG, "Editing Email Field");
        stepTwo.getLocalTransform().resetTranslation().translate(0, 263);
        email.showCursor();
        keyboard.setInputLabel(email);

        if (!isPresentingModalScreen()) {
            presentModalScreen(keyboard);
        }
    }

    /**
     * Called when the final submission button has been clicked.
     *
     * @param sender Widget clicked.
     */
    public void onSubmitClicked(View sender) {
        // The keyboard is closed first, so the processing overlay is the modal shown while the
        // request runs.
        dismissKeyboard();
        Logger.activity(TAG, "Submitted Final Form");

        presentModalScreen(new ProcessingOverlay(getGame(), "logging_in",
                "Creating Account...", false, false));

        // The avatar ID comes from the currently shown index. The success branch reads the
        // username and password fields again once the response arrives.
        sendRequest(new CreateAccountRequest(username.getText(), password.getText(), email.getText(),
                avatars.get(avatarIndex).getID()),
                new APIResponseProcess(getGame()) {
                    @Override
                    public void run() {
                        APIResponse response = getResponse();

                        // Runs before both branches, so the processing overlay never stays over
                        // the form after a response.
                        popAllModalScreens();

                        if (response.didSucceed()) {
                            Logger.activity(TAG, "Signup Succeeded");

                            TPMPlayer player = new TPMPlayer();
                            player.setUsername(username.getText());

                            // The settings are keyed by the new username, so these new-player
                            // flags belong to this account.
                            VersionedSettings settings = new VersionedSettings(SignupOverlay.this.getGame().getFileIO(),
                                    "settings/player", player.getUsername());
                            settings.setShowNewPlayerFlow(true);
                            settings.setShowMailroomOverlay(VersionedSettings.MailroomOverlayState.NONE);

                            listener.onSignupSuccessful(SignupOverlay.this, username.getText(),
                                    password.getText());
                        }
                        else {
                            int code = response.getErrorCode();

                            // 101 is shown as an email error and 103 as a password error. Every
                            // other code, known or not, sends the player back to step one with a
                            // username error.
                            if (code == 101) {
                                Logger.activity(TAG, "Signup Failure, Invalid Email Address");
                                showEmailError("Invalid Email Address");
                            }
                            else if (code == 103) {
                                Logger.activity(TAG, "Signup Failure, Invalid Password");
                                showPasswordError();
                            }
                            else {
                                Logger.activity(TAG, "Signup Failure, Invalid Username");
                                // Step one is shown first so that the username error is visible.
                                onPreviousStepClicked(null);
                                showUsernameError("Invalid Username");
                            }
                        }
                    }
                });
    }

    /**
     * Click handler for info button on email screen.
     *
     * @param sender Widget clicked.
     */
    public void onInfoClicked(View sender) {
        // An empty list stays hidden. Otherwise the first view's state decides the new state for
        // the whole group, which keeps the group in step.
        boolean visible = false;

        if (emailExplanation.size() > 0) {
            visible = !emailExplanation.get(0).isVisible();
        }

        View.setVisibility(emailExplanation, visible);
    }

    /**
     * Click handler for previous step.
     *
     * @param sender Widget clicked.
     */
    public void onPreviousStepClicked(View sender) {
        dismissKeyboard();
        stepOne.setVisible(true);
        stepTwo.setVisible(false);
    }

    /**
     * Click handler for previous avatar selection.
     *
     * @param sender Widget clicked.
     */
    public void onPreviousAvatarClicked(View sender) {
        Logger.activity(TAG, "Tapped Previous Avatar");
        showAvatar(avatarIndex - 1);
    }

    /**
     * Click handler for next avatar selection.
     *
     * @param sender Widget clicked.
     */
    public void onNextAvatarClicked(View sender) {
        Logger.activity(TAG, "Tapped Next Avatar");
        showAvatar(avatarIndex + 1);
    }

    /**
     * Click handler for when players want to navigate back to login.
     *
     * @param sender Widget clicked.
     */
    public void onExistingUserClicked(View sender) {
        // Going back to login is treated the same as cancelling signup.
        onBackPressed();
    }

    /**
     * Enables next step button if username and avatar are ok.
     */
    public void enableNextStep() {
        // This only ever enables the button. checkUsername, showUsernameError and editedInput are
        // what disable it again.
        if (avatars != null && !avatars.isEmpty() && usernameOK) {
            View.setVisibility(usernameValid, true);
            View.setVisibility(usernameInvalid, false);
            submitUsername.setVisible(true);
            submitUsernameDisabled.setVisible(false);
        }
    }

    /**
     * Enables final step button if password and email are ok and the
     * repeated password matches.
     */
    public void checkFinalSubmission() {
        // The repeated password must equal the password exactly.
        if (passwordOK && emailOK && password.getText().equals(repeatPassword.getText())) {
            submit.setVisible(true);
            submitDisabled.setVisible(false);
        }
        else {
            submit.setVisible(false);
            submitDisabled.setVisible(true);
        }
    }

    /**
     * Show username field errors.
     *
     * @param error Error to show.
     */
    public void showUsernameError(String error) {
        // Clearing the flag stops enableNextStep from re-enabling the button until a later check
        // succeeds.
        usernameOK = false;
        View.setVisibility(usernameInvalid, true);
        View.setVisibility(usernameValid, false);
        usernameError.setText(error);
    }

    /**
     * Show email field errors.
     * @param error Error to show.
     */
    public void showEmailError(String error) {
        // The submit button is disabled here as well, because a server error can arrive after
        // checkFinalSubmission has enabled it.
        View.setVisibility(emailInvalid, true);
        View.setVisibility(emailValid, false);
        emailError.setText(error);
        submit.setVisible(false);
        submitDisabled.setVisible(true);
    }

    /**
     * Show password field errors.
     */
    public void showPasswordError() {
        View.setVisibility(passwordInvalid, true);
        View.setVisibility(passwordValid, false);
        submit.setVisible(false);
        submitDisabled.setVisible(true);
    }

    /**
     * One or more ASCII letters, digits or underscores, and matches() requires the whole string to
     * fit. For example, "bob_1" passes and "bob 1" fails.
     */
    public static final String USERNAME_REGEX = "[A-Za-z0-9_]{1,}";

    /**
     * Checks the validity of a particular username prior to submission.
     *
     * @param username  Username to check.
     */
    private void checkUsername(String username) {
        // State is reset before checking, so an earlier approval never carries over while a
        // request is pending or after a failure.
        usernameOK = false;
        View.setVisibility(usernameInvalid, false);

        //This will be made visible again once we make sure the username is ok.
        submitUsername.setVisible(false);
        submitUsernameDisabled.setVisible(true);

        // Empty input leaves the button disabled without showing an error.
        if (username.length() == 0) {
            return;
        }
        else if (!username.matches(USERNAME_REGEX)) {
            Logger.activity(TAG, "Username Invalid");
            showUsernameError("Please use only numbers and letters");
        }
        else {
            usernameWorking.setVisible(true);

            // The button stays disabled until this response succeeds.
            sendRequest(new CheckUsernameRequest(username),
                    new APIResponseProcess(getGame()) {
                        @Override
                        public void run() {
                            APIResponse response = getResponse();
                            usernameWorking.setVisible(false);

                            if (response.didSucceed()) {
                                Logger.activity(TAG, "Username Approved");
                                usernameOK = true;
                                enableNextStep();
                            }
                            else {
                                Logger.activity(TAG, "Username Invalid");
                                showUsernameError(response.getErrorMessage());
                                checkFinalSubmission();
                            }
                        }
                    });
        }
    }

    public static final String EMAIL_REGEX = "\\b[A-Za-z0-9._%+-]+" +
            "@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\\b";

    /**
     * Checks the validity of a particular email prior to submission.
     *
     * @param email Email to check.
     */
    private void checkEmail(String email) {
        // The flag is cleared first, so submission stays blocked until the server approves this
        // address.
        emailOK = false;

        if (email.length() == 0) {
            return;
        }
        else if (!email.matches(EMAIL_REGEX)) {
            Logger.activity(TAG, "Email Address Invalid");
            showEmailError("Invalid Email Address");
        }
        else {
            // The valid tick is hidden and submit is disabled while the server check runs.
            View.setVisibility(emailValid, false);
            submit.setVisible(false);
            submitDisabled.setVisible(true);
            emailWorking.setVisible(true);

            sendRequest(new CheckEmailRequest(email),
                    new APIResponseProcess(getGame()) {
                        @Override
                        public void run() {
                            APIResponse response = getResponse();
                            emailWorking.setVisible(false);

                            if (response.didSucceed()) {
                                Logger.activity(TAG, "Email Address Approved");
                                emailOK = true;
                                View.setVisibility(emailValid, true);
                                View.setVisibility(emailInvalid, false);
                                checkFinalSubmission();
                            }
                            else {
                                Logger.activity(TAG, "Email Address Invalid");
                                showEmailError(response.getErrorMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Six or more non-whitespace characters. For example, "abc123" passes, but "abc12" and "abc
     * 123" fail.
     */
    public static final String PASSWORD_REGEX = "[\\S]{6,}";

    /**
     * Checks the validity of a particular password prior to submission.
     *
     * @param password Password to check.
     */
    private void checkPassword(String password) {
        // Empty input clears passwordOK and returns before the indicators are updated, so the tick
        // or cross keeps its previous state.
        if (password.length() == 0) {
            passwordOK = false;
            checkFinalSubmission();
            return;
        }
        else if (!password.matches(PASSWORD_REGEX)) {
            Logger.activity(TAG, "Password Invalid");
            showPasswordError();
            passwordOK = false;
            checkFinalSubmission();
        }
        else {
            Logger.activity(TAG, "Password Approved");
            passwordOK = true;
            checkFinalSubmission();
        }

        // Runs for both the valid and invalid branches, so exactly one of the two indicator groups
        // is shown.
        View.setVisibility(passwordValid, passwordOK);
        View.setVisibility(passwordInvalid, !passwordOK);
    }

    /**
     * Compares against the current password field. Empty input hides both indicators instead of
     * showing a mismatch.
     */
    private void checkRepeatPassword(String password) {
        if (password.length() == 0) {
            View.setVisibility(repeatPasswordInvalid, false);
            View.setVisibility(repeatPasswordValid, false);
        }
        else {
            View.setVisibility(repeatPasswordInvalid,
                    !password.equals(this.password.getText()));
            View.setVisibility(repeatPasswordValid,
                    password.equals(this.password.getText()));
        }

        checkFinalSubmission();
    }

    /**
     * Any edit disables the matching submit button until that field passes its check again.
     */
    @Override
    public void editedInput(InputLabel input) {
        if (input == username) {
            submitUsername.setVisible(false);
            submitUsernameDisabled.setVisible(true);
        }
        else {
            submit.setVisible(false);
            submitDisabled.setVisible(true);
        }
    }

    @Override
    public void finishedEditing(InputLabel input) {
        if (input == username) {
            checkUsername(input.getText());
        }
        else if (input == email) {
            checkEmail(input.getText());
        }
        else if (input == password) {
            checkPassword(input.getText());

            // The repeat field is re-checked so its match indicator follows the changed password.
            // This is skipped while the repeat field is empty.
            if (repeatPassword.getText().length() > 0) {
                checkRepeatPassword(repeatPassword.getText());
            }
        }
        else if (input == repeatPassword) {
            checkRepeatPassword(input.getText());
        }
    }

    @Override
    public void inputComplete(InputLabel input) {
        // Removes the offsets added by the edit methods, whichever field was being edited.
        stepOne.getLocalTransform().resetTranslation();
        stepTwo.getLocalTransform().resetTranslation();

        if (input == username) {
            checkUsername(input.getText());
        }
        else if (input == email) {
            checkEmail(input.getText());
        }
        else if (input == password) {
            checkPassword(input.getText());

            if (repeatPassword.getText().length() > 0) {
                checkRepeatPassword(repeatPassword.getText());
            }
        }
        else if (input == repeatPassword) {
            checkRepeatPassword(input.getText());
        }
    }

    @Override
    public void cancelInput(InputLabel input) {
        // Cancelling still validates whatever was typed, the same as completing.
        inputComplete(input);
    }

    /**
     * Called when back is pressed on main signup page, activates listeners.
     */
    @Override
    public void onBackPressed() {
        // The listener decides what happens next. This overlay does not remove itself.
        listener.onSignupCancelled(this);
    }

    /**
     * Retrieves Guest Login Publisher.
     *
     * @return Guest Login Publisher.
     */
    public Publisher<GuestLoginListener> getGuestLoginPublisher() {
        return guestLoginPublisher;
    }

    /**
     * Sends the API request.
     *
     * @param request APIRequest to send.
     * @param process Process run with the response.
     */
    private void sendRequest(APIRequest request,
                             APIResponseProcess process) {
        new APIInteractionProcess(request, process).start();
    }

    /**
     * Callback for when the avatar list API request is done.
     *
     * @param list List of avatars received.
     */
    @Override
    public void onAvatarListReceived(List<AvatarListResponse.AvatarListEntry> list) {
        // An empty list leaves avatars non-null but shows no avatar.
        downloading.setVisible(false);
        avatars = list;

        if (avatars.size() > 0) {
            showAvatar(0);
        }
    }

    /**
     * Notified by the SignupOverlay in the event of a cancelled signup
     * process or successful signup.
     */
    public interface Listener {

        /**
         * Called when signup is cancelled.
         *
         * @param overlay SignupOverlay instance.
         */
        void onSignupCancelled(SignupOverlay overlay);

        /**
         * Called when signup is successful.
         *
         * @param overlay SignupOverlay instance.
         * @param username Username of new account.
         * @param password Password of new account.
         */
        void onSignupSuccessful(SignupOverlay overlay, String username, String password);
    }
}
