/*
 * Declares an empty Session class with no fields or methods.
 */
package ie.ralvolin.game.networking.authentication;

public class Session {
}
