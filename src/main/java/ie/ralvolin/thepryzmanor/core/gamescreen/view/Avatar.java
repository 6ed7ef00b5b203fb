/*
 * Sprite that shows a player's avatar. The player id can come from the layout's "player"
 * attribute, which defaults to 0, and loadContent only requests an avatar when that id is
 * positive. The id and username forms of setPlayer each build a new AvatarManager, queue this view
 * under that key and send the request at once. setPlayer with a TPMPlayer stores the player and
 * sets the texture to the player's avatar URL or to the bundled profile image.
 */
package ie.ralvolin.thepryzmanor.core.gamescreen.view;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.core.utilities.AvatarManager;

public class Avatar extends Sprite {
    
    private static final String PLAYER_ID_KEY = "player";
    
    private TPMPlayer player;
    
    private int playerID;
    
    public Avatar(ViewController viewController, View parent, Frame frame, LayoutAttributes attrib) {
        super(viewController, parent, frame, attrib);
        
        // A missing attribute gives 0, which loadContent treats as no player.
        playerID = attrib.getValue(PLAYER_ID_KEY, 0);
    }
    
    @Override
    public void loadContent() {
        super.loadContent();
        
        if(playerID > 0) {
            setPlayer(playerID);
        }
    }
    
    public Avatar setPlayer(int id) {
        AvatarManager manager= new AvatarManager(getViewController().getGame());
        manager.addAvatarRequest(this, id);
        manager.sendAvatarRequest();
        return this;
    }
    
    public Avatar setPlayer(String username) {
        AvatarManager manager= new AvatarManager(getViewController().getGame());
        manager.addAvatarRequest(this, username);
        manager.sendAvatarRequest();
        return this;
    }
    
    /**
     * A null player, or one with no avatar, keeps the default URI; the player field is still
     * overwritten, so getPlayer can return null afterwards.
     */
    public Avatar setPlayer(TPMPlayer player) {
        this.player = player;
        // Fall back to the bundled profile image when no avatar is known
        String avatarURL = "assets://profile";
        if(player != null && player.getAvatar() != null) {
            avatarURL = player.getAvatar();
        }
        setTextureURI(avatarURL);
        return this;
    }
    
    public TPMPlayer getPlayer() {
        return player;
    }
    
}
