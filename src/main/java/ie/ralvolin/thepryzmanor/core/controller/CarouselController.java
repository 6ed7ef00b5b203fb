/*
 * Shows a window of data-source items across a fixed list of container views, with the current
 * item always in the middle container. reload hides every container, then shows and configures
 * those items whose offset from the current index still lands inside the list. centerItem wraps an
 * index into range and reloads; next, previous and clicks on containers all go through it. The
 * item count is asked for again on each call, so changes in the data source show up on the next
 * reload.
 */
package ie.ralvolin.thepryzmanor.core.controller;

import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.touch.ClickRecognizer;

import java.util.List;

public class CarouselController implements ClickRecognizer.OnClickListener {

    public interface DataSource {
        void configureView(CarouselController controller, View containerView, int itemIndex);
        int itemCount(CarouselController controller);
    }

    public interface Listener {
        void itemCentered(CarouselController controller, int itemIndex);
    }

    private int index;
    private List<View> containers;
    private DataSource dataSource;
    private Listener listener;

    public CarouselController(DataSource dataSource, List<View> viewContainers) {
        this(dataSource, null, viewContainers);
    }

    public CarouselController(DataSource dataSource, Listener listener, List<View> viewContainers) {
        this.containers = viewContainers;
        this.dataSource = dataSource;
        this.listener = listener;
        for(View container : containers) {
            // Each container gets its own click recognizer that reports back to this controller,
            // so onClick can find the clicked container by its list position.
            container.addRecognizer(new ClickRecognizer(this, container))
                    .setInteractive(true);
        }
    }

    public void reload() {
        if(dataSource.itemCount(this) == 0)
            return;
        if(index >= dataSource.itemCount(this) || index < 0)
            index = 0;
        // The middle slot is size / 2. With 5 containers it is 2, and item i goes to slot 2 -
        // (index - i). With index 3, item 1 lands in slot 0 and item 5 in slot 4.
        int containerStart = containers.size() / 2;
        int i;
        for(i = 0; i < containers.size(); i++) {
            containers.get(i).setVisible(false);
        }
        for(i = 0; i < dataSource.itemCount(this); i++) {
            int viewIndex = containerStart - (index - i);
            // Items whose slot falls outside the container list stay hidden from the loop above.
            if(viewIndex <= -1 || viewIndex >= containers.size())
                continue;
            View targetView = containers.get(viewIndex);
            targetView.setVisible(true);
            dataSource.configureView(this, targetView, i);
        }
        if(listener != null)
            listener.itemCentered(this, index);
    }

    public void centerItem(int index) {
        if(dataSource.itemCount(this) == 0)
            return;
        // Wrapping is a single jump, not a modulo: anything below zero goes to the last item and
        // anything past the end goes to item 0. With 4 items, both 4 and 9 become 0.
        if(index < 0)
            index = dataSource.itemCount(this) - 1;
        else if(index >= dataSource.itemCount(this))
            index = 0;
        this.index = index;
        reload();
    }

    public void next() {
        // The pre-increment changes the field before centerItem checks and wraps the new value.
        centerItem(++index);
    }

    public void previous() {
        centerItem(--index);
    }

    @Override
    public void onClick(View sender) {
        int clickedContainerIndex = containers.indexOf(sender);
        if (clickedContainerIndex == -1)
            return;
        int containerCenterIndex = containers.size() / 2;
        // The offset of the clicked container from the middle is applied to the current index.
        // With 5 containers and index 7, clicking container 4 gives 7 - (2 - 4) = 9, which
        // centerItem then wraps if it is out of range.
        int targetIndex = index - (containerCenterIndex - clickedContainerIndex);
        centerItem(targetIndex);
    }

    public int getCurrentIndex() {
        return index;
    }

}
