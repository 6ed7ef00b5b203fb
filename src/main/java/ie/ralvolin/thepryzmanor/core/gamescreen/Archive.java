package ie.ralvolin.thepryzmanor.core.gamescreen;

/**
 * Empty class with no fields or methods.
 */
public class Archive { }
