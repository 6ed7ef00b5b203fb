/*
 * Binds one forum thread to a row view and turns taps on that row into a listener callback. The
 * constructor wires a click recognizer to onThreadClicked by reflection. bind must then be called
 * to attach that recognizer and fill the title, icon and date views. Each click passes this
 * controller and its thread to the listener.
 */
package ie.ralvolin.thepryzmanor.salon.controller;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.layout.ClickAdapter;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.touch.ClickRecognizer;
import ie.ralvolin.thepryzmanor.salon.model.ForumThread;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ThreadController {

	protected final static String TAG = "Thread Controller";

	protected ForumThread thread;

	protected ClickRecognizer recognizer;

	protected View root;

	protected Listener listener;

	public ThreadController(View root, ForumThread thread, Listener listener)
	{
		this.root = root;
		this.thread = thread;
		this.listener = listener;

		try
		{
			// The handler is found by name on the runtime class, so renaming onThreadClicked or
			// changing its View parameter makes getMethod throw; the error is only logged and
			// recognizer stays null.
			recognizer = new ClickRecognizer(new ClickAdapter(this, this.getClass().getMethod("onThreadClicked", View.class)), root);
		}
		catch (NoSuchMethodException e)
		{
			Logger.wtf(TAG, "Unable to Bind to OnClick Method: " + e.getMessage());
		}
	}

	public void bind()
	{
		root.addRecognizer(recognizer).setInteractive(true);
		((Label) root.getViewById("topicName")).setText(thread.getTitle());
		String iconURL = thread.getIconURL();
		if (iconURL != null)
			((Sprite) root.getViewById("icon")).setTextureURI(iconURL);
		// Sticky threads get no date, so the topicDate label keeps whatever text the row template
		// gave it.
		if (!thread.isSticky())
		{
			// The US locale keeps month names in English, giving a full month name followed by a
			// two-digit day such as 05, shown in the device's default time zone.
			SimpleDateFormat dateForm = new SimpleDateFormat("MMMM dd", Locale.US);
			dateForm.setTimeZone(TimeZone.getDefault());
			String formattedDate = dateForm.format(thread.getDate());
			((Label) root.getViewById("topicDate")).setText(formattedDate);
		}
	}

	public void onThreadClicked(View sender)
	{
		// With a null listener, clicks do nothing.
		if (listener != null)
			listener.onThreadSelected(this, thread);
	}

	public static interface Listener {
		public void onThreadSelected(ThreadController source, ForumThread thread);
	}
}
