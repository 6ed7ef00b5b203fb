/*
 * Callback that receives a single value of type T through call.
 */
package ie.ralvolin.game.core.utilities;

public interface Result<T>
{
	public void call(T result);
}
