package fr.zenberel.modules.common;

/**
 * A view that items can be added to the dashboard from.
 */
public interface AddToDashboardInterface {
}
