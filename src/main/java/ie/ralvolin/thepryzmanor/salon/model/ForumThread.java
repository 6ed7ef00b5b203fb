/*
 * Forum thread summary filled from a parcel: deserialize reads id, date, title, icon URL and
 * sticky flag in that order, and the getters expose them. Only the icon URL can be changed
 * afterwards.
 */
package ie.ralvolin.thepryzmanor.salon.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.util.Date;

public class ForumThread implements Serializable {
	protected Date date;
	protected String iconURL;
	protected int id;
	protected boolean sticky;
	protected String title;

	
	@Override
	public void serialize(Parcel parcel) throws ParcelOverflowException {
	}

	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
		// Field order must match the sender's layout; swapping the two string reads would silently
		// exchange title and icon URL.
		this.id = parcel.getInt();
		this.date = parcel.getDate();
		this.title = parcel.getString();
		this.iconURL = parcel.getString();
		this.sticky = parcel.getBoolean();
	}
	
	public String getTitle() {
		return title;
	}

	public Date getDate() {
		return date;
	}	
	
	public boolean isSticky() {
		return sticky;
	}

	public String getIconURL() {
		return iconURL;
	}
	
	public void setIconURL(String url) {
		iconURL = url;
	}
	
	public int getID() {
		return id;
	}
}
