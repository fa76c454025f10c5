package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;

/**
 * Handed to AbstractContainer.onOpen before the inventory exists. The container reads the type and
 * title back from it after onOpen, and a cancelled context opens nothing.
 */
@Getter
@Setter
public class OpenViewContext {
    private final AbstractContainer container;
    private final ContainerView containerView;
    /**
     * Starts from what the view last showed, so a reopened view keeps its size and title unless
     * onOpen changes them.
     */
    private ContainerType containerType;
    private String containerTitle;
    private boolean cancelled;

    public OpenViewContext(AbstractContainer container, ContainerView containerView) {
        this.container = container;
        this.containerView = containerView;
        this.containerType = containerView.getContainerType() == null ? ContainerType.CONTAINER_9X3 : containerView.getContainerType();
        this.containerTitle = containerView.getContainerTitle() == null ? "" : containerView.getContainerTitle();
    }

    public Player getViewer() {
        return containerView.getViewer();
    }
}
