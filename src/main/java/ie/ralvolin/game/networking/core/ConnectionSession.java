/*
 * Declares an empty class with no fields or behaviour.
 */
package ie.ralvolin.game.networking.core;

public class ConnectionSession {

}
