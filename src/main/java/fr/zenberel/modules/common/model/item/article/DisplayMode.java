/*
 * How associated articles are laid out; LIST is the only mode defined.
 */
package fr.zenberel.modules.common.model.item.article;

public enum DisplayMode { LIST }
