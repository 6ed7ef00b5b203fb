/*
 * Shows the overlay announcing an activated powerup. loadContent decodes the powerup's ID to pick
 * the tip-off, length or free-skip template, falling back to tip-off, and attaches it to the base
 * view. It then fills placeholder tokens in label texts with player names, the tip-off's first
 * letter or the total character count, and shows the panels for the activator and the current
 * role. For a length powerup, bindLength also builds a wrapped row layout of letter, dash and
 * new-word pieces inside lengthContainer. The bound view fields are read only after
 * super.loadContent() has run.
 */
package ie.ralvolin.thepryzmanor.nd.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.LinearLayout;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.core.utilities.Decoder;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.nd.model.Length;
import ie.ralvolin.thepryzmanor.nd.model.PowerupType;
import ie.ralvolin.thepryzmanor.nd.model.Role;
import ie.ralvolin.thepryzmanor.nd.model.TipOff;

import java.util.List;

public class PowerupOverlay extends ViewController {

    /////////////////////////////////////////////////////////////////////////////
    // Constants
    /////////////////////////////////////////////////////////////////////////////

    public static final String LENGTH_CHARS = "$NUM_CHARS";
    /**
     * Placeholder tokens replaced in label texts by string substitution; a label that lacks its
     * token is left unchanged.
     */
    public static final String PARTNER_NAME = "$PARTNER_NAME";
    public static final String GUESSER_NAME = "$GUESSER_NAME";
    public static final String GIVER_NAME = "$GIVER_NAME";
    /**
     * Totals of at most 10 characters are centred, and each ornament row holds 9 pieces plus one
     * final dash or letter.
     */
    private static final int SINGLE_LINE_LENGTH_LIMIT = 10;
    /**
     * Sound asset name passed to Sound.Play each time the overlay resumes.
     */
    private static final String SCREEN_SOUND = "PowerUpScreen";


    /////////////////////////////////////////////////////////////////////////////
    // Properties
    /////////////////////////////////////////////////////////////////////////////

    protected Powerup powerup;
    /**
     * Player who activated the powerup; compared with the signed-in player to choose between the
     * "you activated" and "partner activated" panels.
     */
    protected TPMPlayer powerupPlayer;
    protected Role currentRole;
    /**
     * Used as the guesser's name when the current role is GIVER.
     */
    protected TPMPlayer partner;

    /////////////////////////////////////////////////////////////////////////////
    // Instantiation
    /////////////////////////////////////////////////////////////////////////////

    public PowerupOverlay(Game parent, Powerup powerup, TPMPlayer powerupPlayer, Role currentRole, TPMPlayer partner) {
        super(parent, false, "powerup-overlays");
        this.powerup = powerup;
        this.powerupPlayer = powerupPlayer;
        this.currentRole = currentRole;
        this.partner = partner;
    }

    /////////////////////////////////////////////////////////////////////////////
    // View Binding
    /////////////////////////////////////////////////////////////////////////////

    protected Template tipOff;
    protected Template length;
    protected Template freeSkip;
    protected View base;
    protected Avatar avatar;
    protected View playerActivated;
    protected View partnerActivated;
    protected Label partnerName;
    protected View giver;
    protected View guesser;

    /////////////////////////////////////////////////////////////////////////////
    // ViewController Overrides
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public void loadContent() {
        super.loadContent();
        // An ID that matches no PowerupType decodes to TIP_OFF, so an unknown powerup still gets a
        // template.
        PowerupType type = Decoder.decode(PowerupType.values(), powerup.getID(), PowerupType.TIP_OFF);

        base.attach(type == PowerupType.TIP_OFF ? tipOff
                : type == PowerupType.LENGTH ? length
                : type == PowerupType.FREE_SKIP ? freeSkip : tipOff);

        // The current player is read from the authentication manager and cast, so it is expected
        // to be a TPMPlayer.
        TPMPlayer currentPlayer = (TPMPlayer)Sloth.getInstance().getAuthenticationManager().getCurrentPlayer();

        avatar.setPlayer(powerupPlayer);

        // compareTo returning 0 is treated as "same player", meaning the signed-in user triggered
        // the powerup.
        if (currentPlayer.compareTo(powerupPlayer) == 0) {
            playerActivated.setVisible(true);
        }
        else {
            partnerActivated.setVisible(true);
            // In this branch the activator is the other player, so their username fills
            // PARTNER_NAME.
            partnerName.setText(partnerName.getText().replace(PARTNER_NAME, powerupPlayer.getUsername()));
        }

        // The giver and guesser panels are separate views, and only the one for the current role
        // is shown.
        View roleView = currentRole == Role.GIVER ? giver : guesser;
        if (roleView != null) {
            roleView.setVisible(true);
        }

        switch (type) {
            case TIP_OFF:
                // The cast relies on a powerup whose ID decodes to TIP_OFF actually being a TipOff
                // instance.
                TipOff tip = (TipOff)powerup;
                String first = Character.toString(tip.getFirstLetter());
                ((Label)roleView.getViewById("firstLetter")).setText(first);
                // The name label is always looked up under the giver view. The substituted name is
                // the partner's when the current role is giver and the player's own when guessing,
                // so either way it is the guesser's name.
                Label guesserName = (Label)giver.getViewById("guesserName");
                guesserName.setText(guesserName.getText().replace(GUESSER_NAME,
                        currentRole == Role.GIVER ? partner.getUsername() : currentPlayer.getUsername()));
                break;

            case LENGTH:
                Length length = (Length) powerup;
                // The word lengths are summed; for example, [3, 5] gives 8 characters.
                int numChars = 0;
                for (Integer i : length.getWordLengths()) {
                    numChars += i;
                }
                // For the giver, the role view itself is the label; for the guesser, it is the
                // child with id "numChars".
                Label detail = (Label)(currentRole == Role.GIVER ? roleView : roleView.getViewById("numChars"));
                detail.setText(detail.getText().replace(LENGTH_CHARS, Integer.toString(numChars))
                        .replace(GUESSER_NAME,
                                currentRole == Role.GIVER ? partner.getUsername() : currentPlayer.getUsername()));
                // Draws the per-letter ornament from the same word lengths after the text is set.
                bindLength(length.getWordLengths());

                break;

            case FREE_SKIP:
                // Free skip needs no text beyond the template, avatar and activation panel already
                // set up.
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored while this overlay is shown
    }

    @Override
    public void resume() {
        super.resume();
        // Plays on every resume, not only on the first load.
        Sound.Play(getAssetContext(), SCREEN_SOUND);
    }

    /////////////////////////////////////////////////////////////////////////////
    // Length Ornament Binding
    /////////////////////////////////////////////////////////////////////////////

    View lengthContainer;

    /**
     * Lays out one piece per letter in rows. For example, with [4, 8], 12 characters exceed the
     * limit, so rows are left-aligned. Row one gets 4 letters, a new-word piece, 4 letters and a
     * dash, which is 10 pieces. Row two gets the remaining 3 letters of the second word.
     */
    private void bindLength(List<Integer> wordLengths){
        int lineLength = 0;
        int numChars = 0;
        // Piece templates are children of the length template, not of the container.
        Template lineTemplate = length.getChildTemplate("line");
        Template letterTemplate = length.getChildTemplate("letter");
        Template newWordTemplate = length.getChildTemplate("newWord");
        Template dashTemplate = length.getChildTemplate("dash");

        for (Integer i : wordLengths) {
            numChars += i;
        }

        // Uses the whole-powerup total, so every row of one ornament shares the same gravity.
        LinearLayout.Gravity gravity = numChars <= SINGLE_LINE_LENGTH_LIMIT
                ? LinearLayout.Gravity.CENTER : LinearLayout.Gravity.LEFT;

        // The first row is attached before the loop, so the loop always has a line to append to.
        LinearLayout line = (LinearLayout)lengthContainer.attach(lineTemplate);
        line.setGravity(gravity);

        for (int i = 0; i < wordLengths.size(); ++i) {
            int wordLength = wordLengths.get(i);
            for (int j = 0; j < wordLength; ++j) {
                // Once 9 pieces are on a row, the tenth slot ends it: a dash if the word
                // continues, or the word's last letter.
                if (lineLength >= SINGLE_LINE_LENGTH_LIMIT - 1) {
                    if (j < wordLength - 1) {
                        line.attach(dashTemplate);
                        // Undoes the loop's increment, so the letter displaced by the dash is
                        // placed again as the first piece of the next row.
                        j--;
                    }
                    else {
                        line.attach(letterTemplate);
                    }
                    line = (LinearLayout)lengthContainer.attach(lineTemplate);
                    line.setGravity(gravity);
                    // Resets the count for the fresh row; the dash or closing letter is not
                    // counted toward it.
                    lineLength = 0;
                }
                else {
                    // The first letter of every word after the first uses the new-word piece,
                    // which marks the word break.
                    Template item = j == 0 && i > 0 ? newWordTemplate : letterTemplate;
                    line.attach(item);
                    lineLength++;
                }
            }
        }
    }

}
