/*
 * Maps a Locale to a flag drawable and to a Language constant by its lowercased language code. The
 * country only separates English and Portuguese variants.
 */
package com.midara.checkers.util;

import com.midara.checkers.R;

import java.util.Locale;

public class LocaleUtils
{
	public static int getFlag(Locale locale)
	{
		String language = locale.getLanguage().toLowerCase();
		String country = locale.getCountry().toLowerCase();
		switch (language)
		{
			case "en":
				// Any English country but gb, such as en_AU, gets the US flag.
				return country.equals("gb") ? R.drawable.icon_britain : R.drawable.icon_states;
			case "fr":
				return R.drawable.icon_france;
			case "de":
				return R.drawable.icon_germany;
			case "it":
				return R.drawable.icon_italy;
			case "ja":
				return R.drawable.icon_japan;
			case "nl":
				return R.drawable.icon_netherlands;
			case "pt":
				// pt_BR gets the Brazil flag, and every other Portuguese locale gets Portugal.
				return country.equals("br") ? R.drawable.icon_brazil : R.drawable.icon_portugal;
			case "ru":
				return R.drawable.icon_russia;
			case "es":
				return R.drawable.icon_spain;
			case "tr":
				return R.drawable.icon_turkey;
			default:
				// Polish has no case here, so pl gives the international icon even though
				// getLanguage returns Language.pl.
				return R.drawable.icon_international;
		}
	}

	public static Language getLanguage(Locale locale)
	{
		String language = locale.getLanguage().toLowerCase();
		String country = locale.getCountry().toLowerCase();
		switch (language)
		{
			case "en":
				// Only English is split by country; pt_BR and pt_PT both give Language.pt.
				return country.equals("gb") ? Language.enGB : Language.enUS;
			case "pl":
				return Language.pl;
			case "ja":
				return Language.ja;
			case "tr":
				return Language.tr;
			case "es":
				return Language.es;
			case "it":
				return Language.it;
			case "pt":
				return Language.pt;
			case "de":
				return Language.de;
			case "ru":
				return Language.ru;
			case "fr":
				return Language.fr;
			case "nl":
				return Language.nl;
			default:
				return Language.Default;
		}
	}
}
