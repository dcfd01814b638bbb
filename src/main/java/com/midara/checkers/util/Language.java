/*
 * Lists the languages that LocaleUtils.getLanguage maps locales to, plus Default.
 */
package com.midara.checkers.util;

public enum Language
{
	Default,
	enGB,
	enUS,
	pl,
	ja,
	tr,
	es,
	it,
	pt,
	de,
	ru,
	fr,
	nl
}
