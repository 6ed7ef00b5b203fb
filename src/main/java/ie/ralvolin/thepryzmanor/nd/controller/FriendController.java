/*
 * Binds one friend entry view to a player. bind wires a click recognizer to onPlayerClicked by
 * reflection and fills the username and avatar views. Each click flips the selection and sends
 * either a SelectPartner carrying the player's ID or a deselect message on the stream. It then
 * tells the optional listener and updates the check views. The root view must contain views with
 * the ids username, avatar, selected-solid and selected-check.
 */
package ie.ralvolin.thepryzmanor.nd.controller;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.layout.ClickAdapter;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.touch.ClickRecognizer;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;
import ie.ralvolin.thepryzmanor.nd.message.matching.SelectPartner;

public class FriendController
{
	protected MessageStream stream;
	protected View root;
	protected TPMPlayer player;
	protected Listener listener;
	protected boolean selected;
	
	protected static final String TAG = "Friend Controller";
	
	public FriendController(MessageStream stream, View root, TPMPlayer player, Listener listener)
	{
		this.stream = stream;
		this.root = root;
		this.player = player;
		this.listener = listener;
	}
	
	public void bind()
	{
		try{
			// The handler is looked up by its method name, so renaming onPlayerClicked leaves the
			// view without a click handler, and that failure is only logged.
			root.addRecognizer(new ClickRecognizer(new ClickAdapter(this, this.getClass().getMethod("onPlayerClicked", View.class)), root)).setInteractive(true);
		}
		catch (NoSuchMethodException e)
		{
			Logger.wtf(TAG, "Unable to Bind to OnClick Method: " + e.getMessage());
		}
		
		Label username = (Label) root.getViewById("username");
		Avatar avatar = (Avatar) root.getViewById("avatar");
		
		username.setText(player.getUsername());
		avatar.setTextureURI(player.getAvatar());
		
		setSelected(false);
	}
	
	public View getRootView()
	{
		return this.root;
	}
	
	public void onPlayerClicked(View sender)
	{
		// This local shadows the field until setSelected stores it, so the listener is called
		// while isSelected still returns the old value.
		boolean selected = !this.selected;

		if (selected){
			stream.send(new SelectPartner(player.getID()));
			if (listener != null) listener.onFriendSelected(this);
		}
		else{
			stream.send(NameDropperMessageMap.DESELECT_PARTNER.getMessage());
			if (listener != null) listener.onFriendDeselected(this);
		}
		
		setSelected(selected);
	}
	
	public void setSelected(boolean selected)
	{
		// Views are only touched when the state changes, so the setSelected(false) call in bind,
		// made while the field is still false, leaves the check views as the layout defines them.
		if (selected != this.selected){
			root.getViewById("selected-solid").setVisible(selected);
			root.getViewById("selected-check").setVisible(selected);
			this.selected = selected;
		}
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	public static interface Listener
	{
		public void onFriendSelected(FriendController controller);
		
		public void onFriendDeselected(FriendController controller);
	}
}
