/*
 * Message board screen that lists forum threads as tappable rows. The list is fetched first:
 * requestThreadList sends the request while the calling screen stays on top, and on success
 * onThreadListReceived sorts the threads and has the game branch from the menu to this screen.
 * loadContent then builds one row and one ThreadController per thread, or pops the screen if no
 * list was received. Choosing a row hands the thread to a ThreadScreen in the same way.
 */
package ie.ralvolin.thepryzmanor.salon.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.LinearLayout;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.salon.controller.ThreadController;
import ie.ralvolin.thepryzmanor.salon.message.SalonMessageMap;
import ie.ralvolin.thepryzmanor.salon.message.forum.ThreadListResponse;
import ie.ralvolin.thepryzmanor.salon.model.ForumThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ForumScreen extends SalonViewController implements ThreadController.Listener {

	private static final String TAG = "Salon Message Board";

	protected static final String[] DEFAULT_ICONS = new String[]{ "assets://icon-chair-1", "assets://icon-chair-2", "assets://icon-chair-3" };

	protected static final String DEFAULT_STICKY_ICON = "assets://icon-sol";

	protected static final float REQUEST_TIMEOUT = 10.0f;

	protected List<ForumThread> threads;

	protected Template regularTopic, pinnedTopic, evenRegularContainer, oddRegularContainer, evenPinnedContainer, oddPinnedContainer;

	protected LinearLayout list;

	protected List<ThreadController> controllers = new ArrayList<ThreadController>();

	public ForumScreen(Game parent, MessageStream stream) {
		super(parent, true, "message-board-topics", stream);
		this.getLayoutManager().setDisposeOnUnload(true);
	}

	@Override
	public void loadContent()
	{
		super.loadContent();
		populateGameList();
	}

	@Override
	public void unloadContent()
	{
		super.unloadContent();
		// Closes one modal screen still open when the screen unloads, such as an error overlay.
		if (isPresentingModalScreen())
			popModalScreen();
	}

	@Override
	public void resume()
	{
		super.resume();
		Music.Play(this.getAssetContext(), "bgm", true);
	}

	public void requestThreadList(final GameScreen previous)
	{
		// The handler is tied to the previous screen, which is where any error overlay appears,
		// since this screen is not shown yet.
		request(SalonMessageMap.THREAD_LIST_REQUEST.getRequest(), new ResponseHandler(previous) {
			@Override
			public void onSuccess(MessageStream stream, Request request, Response response)
			{
				ForumScreen.this.onThreadListReceived((ThreadListResponse) response);
			}
			@Override
			public void onFailure(MessageStream stream, Request request, RequestError response)
			{
				previous.popAllModalScreens();
				previous.presentModalScreen(new ErrorOverlay(ForumScreen.this.getGame(), "error", "Error", "Unable to retrieve available threads from the server. Please try again later."));
			}
		});
	}

	public void onThreadListReceived(ThreadListResponse message)
	{
		threads = message.getThreads();
		// Sticky threads first, then newest first
		Collections.sort(threads, new Comparator<ForumThread>() {
			@Override
			public int compare(ForumThread lhs, ForumThread rhs) {
				// When the sticky flags differ, they alone decide: a sticky rhs returns 1 and
				// moves lhs after it. When the flags are equal, the dates are compared in reverse,
				// so an older lhs against a newer rhs gives a positive result and the newer thread
				// comes first.
				return rhs.isSticky() == lhs.isSticky() ? rhs.getDate().compareTo(lhs.getDate()) : rhs.isSticky() ? 1 : -1;
			}
		});

		// The screen is only shown after the list is stored, which lets populateGameList find the
		// list during loadContent.
		getGame().branchFromScreen(MenuScreen.class, this);
	}

	private void populateGameList()
	{
		// Without a received list there is nothing to show, so the screen closes itself.
		if (threads == null)
		{
			getGame().popScreen();
			return;
		}

		// Clearing drops the controllers from an earlier load, so each row has exactly one
		// controller.
		controllers.clear();
		int index = 0;
		for (ForumThread thread : threads)
		{
			// index counts every thread, sticky ones included, so with two sticky threads first,
			// the first regular thread (index 2) gets the third chair icon. The chosen URL is
			// stored on the thread, so later loads keep it.
			if(thread.getIconURL() == null)
				thread.setIconURL(thread.isSticky() ? DEFAULT_STICKY_ICON : DEFAULT_ICONS[index%3]);

			// Even and odd positions use separate container templates, chosen by the same index as
			// the icons; the topic template is then attached inside that container.
			View container = list.attach(thread.isSticky() ? ((index & 1) == 0 ? evenPinnedContainer : oddPinnedContainer) : ((index & 1) == 0 ? evenRegularContainer : oddRegularContainer));
			container.attach(thread.isSticky() ? pinnedTopic : regularTopic);
			ThreadController controller = new ThreadController(container, thread, this);
			controller.bind();
			controllers.add(controller);
			index++;
		}

		// Layout runs once, after all rows are attached. The list's parent must be a ScrollView
		// for the cast below, and the list starts scrolled to the top.
		list.layout();
		((ScrollView)(list.getParent())).scrollToTop(false);
	}

	@Override
	public void onThreadSelected(ThreadController source, ForumThread thread)
	{
		// This screen is passed to requestChatContext, just as the calling screen is passed to
		// requestThreadList here.
		ThreadScreen screen = new ThreadScreen(this.getGame(), thread, getStream());
		screen.requestChatContext(this);
	}
}
