/*
 * Defines a serializable player identified by a numeric ID and a username, both settable.
 */
package ie.ralvolin.game.networking.authentication.model;

import ie.ralvolin.game.networking.core.Serializable;

public interface Player extends Serializable
{

	public int getID();

	public String getUsername();

	public void setID(int value);

	public void setUsername(String value);

}
