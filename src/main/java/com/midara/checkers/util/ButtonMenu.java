/*
 * Lists the eight menu buttons as enum constants.
 */
package com.midara.checkers.util;

public enum ButtonMenu
{
	Settings,
	Statistics,
	RateUs,
	InviteFriends,
	Facebook,
	FAQ,
	GDPR,
	Rules,
}
