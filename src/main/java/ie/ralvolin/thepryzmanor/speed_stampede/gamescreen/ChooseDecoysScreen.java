package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.core.input.controller.DragDropController;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.layout.Layout;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.touch.DragRecognizer;
import ie.ralvolin.thepryzmanor.core.controller.ClockController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ConfirmationOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.KickedOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.LoadingOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.NavigableZoomOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.TutorialOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.DecoyPhase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.GameplayPhase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.Phase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Pairing;
import ie.ralvolin.thepryzmanor.speed_stampede.view.DescriptorView;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This screen allows the player to browse through their decoy stamps and assign different stamps
 * to different opponents.
 * <p/>
 * Each stamp may only be assigned to one opponent.
 */
public class ChooseDecoysScreen extends SpeedStampedeScreen<DecoyPhase>
    implements DragRecognizer.DragEventListener, DragDropController.Listener, StateMachine.Listener,
    NavigableZoomOverlay.StampNavigationListener {
  /**
   * The number of seconds left on the timer at which a completed selection is submitted
   * automatically; if less time than this is left when the selection is completed, it is
   * submitted immediately.
   */
  public static final float SUBMIT_TIMEOUT = 4;

  /**
   * Decoy slots, one per opponent shown. Each holds a "descriptor" view, a "stamp" view and an
   * "instructions" view.
   */
  private List<View> descriptors;
  private List<View> decoyContainers;
  private View topPincer, bottomPincer;
  private Label minutesDigits;
  private Label secondsDigits;
  private Stamp dragStamp;
  private View nextButton;
  private ClockController timer;

  private View stampContainer;
  private Stamp focus;

  /**
   * The index of the stamp to give the focus to when this screen appears. This will then be
   * updated by the next/previous clicks and by stamp selections.
   */
  private int index;
  private DragDropController dragController;
  private Set<Pairing> chosenDecoys;
  private Template descriptor;
  private Template stampTemplate;
  private LoadingOverlay loadingOverlay;
  private WaitComponent submitTimeout;

  public ChooseDecoysScreen(Game parent, StateMachine stateMachine, DecoyPhase phase) {
    super(parent, "choose_decoys", stateMachine, phase);
    descriptors = new ArrayList<>();
    decoyContainers = new ArrayList<>();
    focus = null;
    // A TreeSet needs Pairing to be Comparable. A pairing that compares equal to one already
    // present is not added.
    chosenDecoys = new TreeSet<>();
    loadingOverlay = new LoadingOverlay(getGame());
    // The wait period of 0 is only a placeholder. checkCompletedSelection sets the real period
    // before each start.
    submitTimeout = new WaitComponent(this, 0) {
      @Override
      public void trigger() {
        onNextClicked(null);
      }
    };
  }

  @Override
  public void onLayoutConstructed(LayoutManager manager, Layout layout) {
    super.onLayoutConstructed(manager, layout);

    // Only the decoy containers' recognizers report drag starts to this screen. dragStamp's
    // recognizer feeds the DragDropController, and the containers are its drop targets.
    DragRecognizer recognizer = new DragRecognizer(dragStamp);
    recognizer.ignoreSlop(true);
    dragStamp.addRecognizer(recognizer);
    dragStamp.setInteractive(true);
    dragController = new DragDropController(recognizer, dragStamp);
    dragController.getPublisher().registerListener(this);

    for (int i = 0; i < decoyContainers.size(); i++) {
      View container = decoyContainers.get(i);
      DragRecognizer containerRecognizer = new DragRecognizer(container, this);
      container.addRecognizer(containerRecognizer);
      dragController.getDropTargets().add(container);
      container.setInteractive(true);
    }

    // index is 0 unless it was set before the layout was built.
    insertStamps(getPhase().getDecoys(), stampContainer, index);

    // Opponents beyond the number of descriptor slots are ignored. Slots beyond the number of
    // opponents stay without a descriptor.
    int i = 0;
    // Assign the correct descriptor to each available slot.
    for (SpeedStampedePlayer player : getStateMachine().getOpponents()) {
      if (i == descriptors.size()) {
        break;
      }

      attachDescriptor(descriptors.get(i++), player.getDescriptor());
    }

    // The timer is created here and started in resume, so the layout must be built before the
    // first resume.
    timer = new ClockController(this, null, minutesDigits, secondsDigits);
  }

  @Override
  public void resume() {
    super.resume();

    // If the player was kicked while this screen was hidden, go straight back to the main menu.
    if (getStateMachine().getState() == StateMachine.State.KICKED) {
      getGame().popToScreen(MainMenu.class);
    } else {
      // The remaining time is in seconds and the clock takes milliseconds, so 30 becomes 30000.
      timer.start(getPhase().getRemainingTime() * 1000L);

      Music.Play(getAssetContext(), "speed-stampede-setup-phase");

      final Descriptor playerDescriptor = getStateMachine().getLocalPlayer().getDescriptor();

      if (getStateMachine().shouldShowInstructions(TutorialOverlay.Section.STAGE2_INTRO1)) {
        // The second tutorial page is deferred. It starts 0.5 s after the first page is confirmed.
        final Task task = new Task(this) {
          @Override
          public void run() {
            presentModalScreen(new TutorialOverlay(getGame(), TutorialOverlay.Section.STAGE2_INTRO2) {
              @Override
              public void resume() {
                super.resume();

                getSectionDescriptor().setDescriptor(playerDescriptor);
              }
            }, true);
          }
        };

        presentModalScreen(new TutorialOverlay(getGame(), TutorialOverlay.Section.STAGE2_INTRO1) {
          @Override
          public void onConfirm() {
            super.onConfirm();

            new WaitComponent(ChooseDecoysScreen.this, 0.5f) {
              @Override
              public void trigger() {
                task.start();
              }
            }.start();
          }
        }, true);
      }
    }
  }

  /**
   * Attach the specified descriptor to the specified container.
   *
   * @param container  The content view to attach the descriptor to.
   * @param descriptor The descriptor to attach.
   */
  protected void attachDescriptor(View container, Descriptor descriptor) {
    DescriptorView descriptorView = (DescriptorView) container.attach(this.descriptor)
        .getViewById("descriptor");
    descriptorView.setDescriptor(descriptor);
  }

  /**
   * Called when the user clicks on one of the stamp images at the bottom of the screen. This
   * brings the stamp to the front.
   *
   * @param sender The stamp that was selected.
   */
  public void onStampClicked(View sender) {
    // The row stamp's data is its index in the decoy list, set in insertStamps.
    focusStamp(getPhase().getDecoys(), stampContainer, (Integer) sender.getData());
  }

  public void onNextDecoyClicked(View sender) {
    // ++index also changes the field. focusStamp then stores the final index after wrapping and
    // skipping.
    focusStamp(getPhase().getDecoys(), stampContainer, ++index, true);
  }

  public void onPreviousDecoyClicked(View sender) {
    focusStamp(getPhase().getDecoys(), stampContainer, --index, false);
  }

  protected void insertStamps(List<Integer> stamps, View container, int index) {
    container.clearChildren();

    for (int i = 0; i < stamps.size(); i++) {
      Stamp attached = (Stamp) container.attach(stampTemplate);
      // Row stamps carry their list index as data. dragStamp instead carries a stamp ID.
      attached.setData(i);
      attached.setStampID(stamps.get(i));
    }

    container.layout();

    focusStamp(stamps, container, index);
  }

  /**
   * Given a list of stamp IDs and a container to insert them into, brings the specified stamp to
   * the focus. This method scans forwards if the index lies past the current index and backwards
   * otherwise; if you wish to specify direction, use
   * {@link #focusStamp(java.util.List, ie.ralvolin.game.graphics.view.View, int, boolean)} instead.
   *
   * @param stamps    A list of the stamps that may be brought to focus.
   * @param container The container that the stamps are inserted into.
   * @param index     The index of the stamp to bring to focus; this will loop around to the start if
   *                  an invalid index is provided.
   */
  protected void focusStamp(List<Integer> stamps, View container, int index) {
    // The direction is inferred from the current index. An equal index scans backwards.
    focusStamp(stamps, container, index, index > this.index);
  }

  /**
   * Given a list of stamp IDs and a container to insert them into, brings the specified stamp to
   * the focus.
   *
   * @param stamps         A list of the stamps that may be brought to focus.
   * @param container      The container that the stamps are inserted into.
   * @param index          The index of the stamp to bring to focus; this will loop around to the start
   *                       if an invalid index is provided.
   * @param forwardLooking A boolean that determines whether the focus should scan forwards or
   *                       backwards if it can't find a visible stamp.
   */
  protected void focusStamp(List<Integer> stamps, View container, int index, boolean forwardLooking) {
    // Wrap the index around at either end of the container.
    if (index >= container.getChildren().size()) {
      // Only one step of wrap-around is applied. With 5 stamps, 5 becomes 0 and -1 becomes 4.
      index = 0;
    } else if (index < 0) {
      index = container.getChildren().size() - 1;
    }

    if (!container.getChild(index).isVisible()) {
      // If the stamp we selected is invisible, try and choose the next stamp. If none are visible,
      // return without doing anything.
      boolean visible = false;

      // Checking for at least one visible stamp guarantees the recursion below ends. It reaches a
      // visible stamp within one pass over the container.
      for (int i = 0; i < container.getChildren().size(); i++) {
        if (container.getChild(i).isVisible()) {
          visible = true;
          break;
        }
      }

      if (!visible) {
        return;
      }

      // Otherwise, recurse to the next index with the requested direction.
      if (forwardLooking) {
        index++;
      } else {
        index--;
      }

      focusStamp(stamps, container, index, forwardLooking);
      return;
    }

    Stamp newFocus = (Stamp) container.getChild(index);

    // Refocusing the current stamp must not scale it again, because the scale would compound.
    if (focus != null && newFocus == focus) {
      // If this is already focused, then don't do anything.
      this.index = index;
    } else {
      // The new focus gets bigger; the old focus shrinks; the focus is then assigned back to the new focus
      newFocus.setData(index);
      newFocus.setStampID(stamps.get(index));
      // The old focus is reset below, which undoes this 1.25 scale.
      newFocus.localTransform.scale(1.25f, 1.25f);
      // dragStamp mirrors the focused stamp, and its data holds the stamp ID rather than the
      // index.
      dragStamp.setStampID(stamps.get(index));
      dragStamp.setData(stamps.get(index));

      Vector2 stampPosition = newFocus.positionInWindow();
      Vector2 pincerPosition = bottomPincer.positionInWindow();

      // Both pincers move by the same horizontal offset, measured from the bottom pincer. This
      // keeps them aligned with each other over the new focus.
      topPincer.localTransform.translate(stampPosition.x - pincerPosition.x, 0);
      bottomPincer.localTransform.translate(stampPosition.x - pincerPosition.x, 0);

      if (focus != null) {
        focus.localTransform.reset();
      }

      focus = newFocus;

      stampContainer.layout();

      this.index = index;
    }
  }

  @Override
  public void onDragStart(DragRecognizer recognizer, Vector2 coordinates) {
    View decoyContainer = recognizer.getView();

    if (decoyContainers.contains(decoyContainer)) {
      // If we grabbed a decoy container, we can take the stamp off it.
      Stamp stamp = (Stamp) decoyContainer.getViewById("stamp");

      if (stamp.isVisible()) {
        // The drag stamp is placed over the grabbed container before it takes focus, so the drag
        // continues from where the stamp was.
        getLayoutManager().dropFocus();

        Vector2 dragPosition = dragStamp.positionInWindow();
        Vector2 decoyPosition = decoyContainer.positionInWindow();
        dragStamp.localTransform.translate(decoyPosition.x - dragPosition.x,
            decoyPosition.y - dragPosition.y);
        // The ID is copied before removeStamp, because removeStamp resets the container's stamp.
        dragStamp.setStampID(stamp.getStampID());
        dragStamp.setData(stamp.getStampID());

        getLayoutManager().refocus(dragStamp);

        Sound.Play(getAssetContext(), "DragDescriptorOff");
        removeStamp(decoyContainer);
      }
    }
  }

  @Override
  public void onDrag(DragRecognizer recognizer, Vector2 previous, Vector2 current) {

  }

  @Override
  public void onDragEnd(DragRecognizer recognizer) {

  }

  /**
   * Add a newly completed pairing to the list of selected decoys.
   *
   * @param stampID    The ID of the stamp that was assigned; -1 is ignored.
   * @param descriptor The descriptor the stamp was assigned to.
   */
  protected void addPairing(int stampID, Descriptor descriptor) {
    // -1 means no stamp, so nothing is paired.
    if (stampID == -1) {
      return;
    }

    chosenDecoys.add(new Pairing(descriptor, stampID));

    // The assigned stamp is hidden from the row because each stamp may go to only one opponent.
    for (int i = 0; i < stampContainer.getChildren().size(); i++) {
      Stamp stamp = (Stamp) stampContainer.getChild(i);

      if (stamp.getStampID() == stampID) {
        stamp.setVisible(false);

        // If the hidden stamp had the focus, move on to the next visible one. Otherwise, point
        // dragStamp back at the focused stamp instead of the assigned one.
        if (focus.getStampID() == stampID) {
          onNextDecoyClicked(null);
        } else {
          dragStamp.setStampID(focus.getStampID());
          dragStamp.setData(focus.getStampID());
        }
      }
    }

    checkCompletedSelection();
  }

  /**
   * Remove the pairing associated with the given stampID from the list of selected decoys.
   *
   * @param stampID The ID of the stamp whose pairing should be removed.
   */
  protected void removePairing(int stampID) {
    // Removing through the iterator avoids a ConcurrentModificationException while iterating the
    // set.
    for (Iterator<Pairing> it = chosenDecoys.iterator(); it.hasNext(); ) {
      Pairing p = it.next();

      if (p.getStamp() == stampID) {
        it.remove();
      }
    }

    for (int i = 0; i < stampContainer.getChildren().size(); i++) {
      Stamp stamp = (Stamp) stampContainer.getChild(i);

      if (stamp.getStampID() == stampID) {
        stamp.setVisible(true);
      }
    }

    checkCompletedSelection();
  }

  private void checkCompletedSelection() {
    // The selection is complete when there is one pairing per opponent. The next button is
    // tappable only then.
    boolean completed = (chosenDecoys.size() == getStateMachine().getOpponents().size());
    nextButton.setInteractive(completed);

    // Any change cancels a pending auto-submit, so the countdown restarts from the new state.
    submitTimeout.stop();

    float timeLeft = timer.getTimeLeft() / 1000.0f;

    if (completed) {
      if (timeLeft < SUBMIT_TIMEOUT) {
        onNextClicked(null);
      } else {
        // With 10 s left, the wait is 6 s, so the selection is submitted when 4 s remain.
        submitTimeout.setWaitPeriod(timeLeft - SUBMIT_TIMEOUT);
        submitTimeout.start();
      }
    }
  }

  /**
   * Remove a stamp from the specified decoy container.
   *
   * @param container The decoy container to remove the stamp from.
   */
  protected void removeStamp(View container) {
    Stamp stamp = (Stamp) container.getViewById("stamp");

    container.getViewById("instructions").setVisible(true);
    // The pairing is removed by the stamp's ID before the stamp is reset below.
    removePairing(stamp.getStampID());

    stamp.setVisible(false);
    stamp.reset();
    stamp.setData(null);
  }

  /**
   * Assign a stamp to the specified decoy container.
   *
   * @param container The decoy container to assign the stamp to.
   * @param stampID   The ID of the stamp to assign.
   */
  protected void assignStamp(View container, int stampID) {
    // A stamp may sit in only one container, so it is first taken off any other container holding
    // it.
    for (int i = 0; i < decoyContainers.size(); i++) {
      View decoyContainer = decoyContainers.get(i);
      Stamp stamp = (Stamp) decoyContainer.getViewById("stamp");

      if (stamp.isVisible() && stamp.getStampID() == stampID && stampID != -1) {
        removeStamp(decoyContainer);
      }
    }

    Stamp stamp = (Stamp) container.getViewById("stamp");

    // A stamp already in the target is released back to the row before the new one is placed.
    if (stamp.isVisible()) {
      removeStamp(container);
    }

    // An ID of -1 only clears the container.
    if (stampID != -1) {
      stamp.setVisible(true);
      stamp.setStampID(stampID);
      container.getViewById("instructions").setVisible(false);
      DescriptorView descriptorContainer = (DescriptorView) container.getViewById("descriptor");

      addPairing(stampID, descriptorContainer.getDescriptor());
    }
  }

  public void onNextClicked(View sender) {
    // This is reached both from the button and from the auto-submit, whose sender is null. It
    // submits only while opponentsHaveAssignedDecoys returns false.
    if (!getPhase().opponentsHaveAssignedDecoys()) {
      getStateMachine().chooseDecoys(chosenDecoys);
      submitTimeout.stop();
      presentModalScreen(loadingOverlay);
    }
  }

  public void onZoomClicked(View sender) {
    presentModalScreen(new NavigableZoomOverlay(getGame(), ((Stamp) sender).getStampID(), this),
        true);
  }

  @Override
  public void onStateChanged(StateMachine machine, StateMachine.State state) {

  }

  @Override
  public void onPhaseReady(StateMachine machine, StateMachine.State state, Phase phase) {
    if (state == StateMachine.State.GET_READY && phase instanceof GameplayPhase) {
      // The loading overlay is handed the gameplay screen instead of it being pushed here.
      loadingOverlay.pushGameplayScreen(
          new GameplayScreen(getGame(), getStateMachine(), (GameplayPhase) phase, loadingOverlay));
    }
  }

  @Override
  public void onKicked(StateMachine machine) {
    presentModalScreen(new KickedOverlay(getGame()));
  }

  @Override
  public void onBackPressed() {
    presentModalScreen(new ConfirmationOverlay(getGame(), "exit") {
      @Override
      public void onConfirm() {
        getStateMachine().leaveGame();
        getGame().popToScreen(MainMenu.class);
      }
    });
  }

  // DragDropController.Listener methods

  @Override
  public void onDragStart(DragDropController controller, View view) {
    // These drag visuals are undone in both release handlers.
    dragStamp.setOpacity(0.6f);
    dragStamp.localTransform.scale(0.5f, 0.5f);
    View corners = dragStamp.getViewById("corners");

    if (corners != null) {
      corners.setVisible(false);
    }
  }

  @Override
  public void onViewDraggedOntoDropTarget(DragDropController controller, View view, View dropTarget) {
  }

  @Override
  public void onViewDraggedAwayFromDropTarget(DragDropController controller, View view, View dropTarget) {
  }

  @Override
  public void onViewReleasedInsideDropTarget(DragDropController controller, View view, View dropTarget) {
    // dragStamp's data holds the stamp ID set in focusStamp or onDragStart.
    assignStamp(dropTarget, (Integer) dragStamp.getData());
    dragStamp.localTransform.reset();
    dragStamp.centerIn(dragStamp.getParent());
    dragStamp.setOpacity(1.0f);

    View corners = dragStamp.getViewById("corners");
    if (corners != null) {
      corners.setVisible(true);
    }

    Sound.Play(getAssetContext(), "DropDescriptorIntoTarget");
  }

  @Override
  public void onViewReleasedOutsideDropTarget(DragDropController controller, View view) {
    // A stamp dropped outside any container goes back to the row, and the row refocuses on it. If
    // the ID is not among the decoys, the focus is unchanged.
    int stampID = dragStamp.getStampID();
    dragStamp.localTransform.reset();
    dragStamp.centerIn(dragStamp.getParent());
    dragStamp.setOpacity(1.0f);

    View corners = dragStamp.getViewById("corners");
    if (corners != null) {
      corners.setVisible(true);
    }

    for (int i = 0; i < getPhase().getDecoys().size(); i++) {
      if (getPhase().getDecoys().get(i) == stampID) {
        focusStamp(getPhase().getDecoys(), stampContainer, i);
        break;
      }
    }
  }

  @Override
  public int onPreviousStampSelected() {
    onPreviousDecoyClicked(null);
    // The ID now on dragStamp is the newly focused stamp, which the zoom overlay displays next.
    return dragStamp.getStampID();
  }

  @Override
  public int onNextStampSelected() {
    onNextDecoyClicked(null);
    return dragStamp.getStampID();
  }
}
