/*
 * The module kinds; Config.getSources matches a kind's name against a source's "module" field.
 */
package fr.zenberel.modules.common.modules;

public enum ModuleType { SKI_PLUS }
