/*
 * Info screen that shows one of four content frames inside a scroll view and switches between them
 * with a horizontal slide. After layout, only the 1-tos frame stays in the frame container. The
 * other frames are detached but kept, and while detached their content is loaded and unloaded
 * alongside the screen's own. A top menu click attaches the chosen frame, slides both frames, then
 * removes the old one. A bottom menu click first scrolls to the top and then runs the same switch.
 */
package ie.ralvolin.thepryzmanor.ecosystem.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.MoveAnimation;
import ie.ralvolin.game.graphics.animation.WaitAnimation;
import ie.ralvolin.game.graphics.animation.curves.QuadraticCurve;
import ie.ralvolin.game.graphics.layout.Layout;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.view.LinearLayout;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.View;

public class InfoScreen extends EcosystemViewController {
	
	protected ScrollView mainView;
	protected LinearLayout frameContainer;
	
	protected View tos;
	protected View privacy;
	protected View about;
	protected View credits;
	
	/**
	 * This is true while a scroll or slide is in progress, and the click handlers return early
	 * while it is set. resume clears it.
	 */
	protected boolean isAnimating;

	public InfoScreen(Game parent) {
		super(parent, true, "tpm-info");
	}
	
	@Override
	public void onLayoutConstructed(LayoutManager layoutManager, Layout layout) {
		super.onLayoutConstructed(layoutManager, layout);
		this.mainView = (ScrollView)this.getLayoutManager().getViewById("main");
		this.frameContainer = (LinearLayout)this.mainView.getViewById("frame-container");
		this.tos = this.frameContainer.getViewById("1-tos");
		this.privacy = this.frameContainer.getViewById("2-privacy");
		this.about = this.frameContainer.getViewById("3-about");
		this.credits = this.frameContainer.getViewById("4-credits");
		// The chained removals leave only 1-tos attached, so it is the frame shown first.
		this.frameContainer.removeChild(this.privacy, false).removeChild(this.about, false).removeChild(this.credits, false);
	}
	
	@Override
	public void loadContent() {
		super.loadContent();
		// Only detached frames are loaded here; the hasParent check skips the one currently in the
		// container.
		if(!this.privacy.hasParent()) this.privacy.loadContent();
		if(!this.about.hasParent()) this.about.loadContent();
		if(!this.credits.hasParent()) this.credits.loadContent();
	}
	
	@Override
	public void resume() {
		super.resume();
		this.isAnimating = false;
	}
	
	@Override
	public void unloadContent() {
		super.unloadContent();
		if(!this.privacy.hasParent()) this.privacy.unloadContent();
		if(!this.about.hasParent()) this.about.unloadContent();
		if(!this.credits.hasParent()) this.credits.unloadContent();
	}
	
	public void onTopMenuClicked(final View sender) {
		// The shown frame is child 0, because once each transition ends only one frame remains
		// attached.
		final View source = this.frameContainer.getChild(0);

		View target = 	sender.identifier.equals("tos") 	? this.tos :
						sender.identifier.equals("privacy") ? this.privacy : 
						sender.identifier.equals("about") 	? this.about :
						sender.identifier.equals("credits") ? this.credits : null;
		
		// Nothing happens when the shown frame is clicked, when the identifier is unknown, or when
		// a transition is running.
		if(source == target || target == null || this.isAnimating) return;
		
		this.mainView.setInteractive(false);
		// substring(2) strips the order prefix; for example, 2-privacy becomes privacy, which
		// selects menu-top-privacy.
		this.mainView.getViewById("menu-top-"+source.identifier.substring(2)).setVisible(false);
		this.mainView.getViewById("menu-top-"+target.identifier.substring(2)).setVisible(true);
		this.mainView.getViewById("menu-bottom-"+source.identifier.substring(2)).setVisible(false);
		this.mainView.getViewById("menu-bottom-"+target.identifier.substring(2)).setVisible(true);
		
		// The target is attached and laid out before its width is used for the offset.
		this.frameContainer.addChild(target);
		this.getLayoutManager().getSceneRoot().layout();
		
		// Slide direction follows the order prefix of the frame identifiers
		final float offScreenDeltaX = (source.width + target.width) / (target.identifier.charAt(0) <= source.identifier.charAt(0) ? -2 : 2);

		// The offset is half the combined widths, and its sign comes from the prefix comparison.
		// Going from 1-tos to 3-about, '3' > '1' gives a positive offset, so the target starts
		// right of centre and slides left. Going back makes it negative.
		source.x = this.frameContainer.width / 2.0f;
		target.x = this.frameContainer.width / 2.0f + offScreenDeltaX;

		final View targetView = target;
		
		WaitAnimation wait = new WaitAnimation(this, 0.1f);
		wait.addListener(new Animation.Listener() {
			@Override public void animationDidBegin(Animation animation) {}
			@Override
			public void animationDidEnd(Animation animation) {
				MoveAnimation moveTarget = new MoveAnimation(InfoScreen.this, new QuadraticCurve(), 0.5f, targetView, InfoScreen.this.frameContainer.width/2.0f, targetView.y);
				// The source moves by the opposite offset, so both frames travel the same distance
				// in the same direction over the same 0.5 seconds.
				MoveAnimation moveSource = new MoveAnimation(InfoScreen.this, new QuadraticCurve(), 0.5f, source, InfoScreen.this.frameContainer.width/2.0f-offScreenDeltaX, source.y);
				// Only the source's end listener finishes the transition, by restoring interaction
				// and clearing isAnimating.
				moveSource.addListener(new Animation.Listener() {
					@Override public void animationDidBegin(Animation animation) {}
					@Override
					public void animationDidEnd(Animation animation) {
						MoveAnimation sourceAnim = (MoveAnimation)animation;
						InfoScreen.this.frameContainer.removeChild(sourceAnim.getTarget(), false); //Remove the old content bundle
						InfoScreen.this.getLayoutManager().getSceneRoot().layout();
						InfoScreen.this.mainView.setInteractive(true);
						InfoScreen.this.isAnimating = false;
					}						
				});
				
				moveTarget.start();
				moveSource.start();
			}				
		});
		wait.start();
		// The flag stays set across the wait and both slides. Only the source move's end listener
		// clears it.
		this.isAnimating = true;
	}
	
	public void onBottomMenuClicked(final View sender) {
		if(this.isAnimating) return;
		this.mainView.setInteractive(false);
		this.mainView.addAnimationListener(new Animation.Listener() {
			@Override public void animationDidBegin(Animation animation) {}
			
			@Override
			public void animationDidEnd(Animation animation) {
				// The listener removes itself, so it acts only for this one scroll.
				InfoScreen.this.mainView.removeAnimationListener(this);
				// The flag is cleared first; otherwise onTopMenuClicked would stop at its
				// isAnimating guard.
				InfoScreen.this.isAnimating = false;
				InfoScreen.this.onTopMenuClicked(sender);
				// If no slide started (same frame or unknown identifier), interaction is restored
				// here. Otherwise the slide's end listener restores it.
				if(!InfoScreen.this.isAnimating) InfoScreen.this.mainView.setInteractive(true);
			}
		});
		this.mainView.scrollToTop(true, 0.5f);
		this.isAnimating =true;
	}
	
	public void onHomeClicked(View sender) {
		// Returns to the menu, dropping this screen from the stack.
		this.game.popToScreen(MenuScreen.class);
	}
}
