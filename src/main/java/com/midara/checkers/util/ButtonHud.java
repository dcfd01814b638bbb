/*
 * Lists the four game HUD buttons as enum constants.
 */
package com.midara.checkers.util;

public enum ButtonHud
{
	Undo,
	NewGame,
	Menu,
	Rules,
}
