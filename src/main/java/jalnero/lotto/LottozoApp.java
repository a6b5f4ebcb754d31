/*
 * Main activity that, on creation, sets the process-wide locale and time zone, points RemoteFile
 * at its base URL, and tries once to update the security provider. It then opens the game page
 * saved under the "page" preference. The overridden hooks supply the banner ad and the drawer
 * view. initApp builds NStyle and applies the theme from the "theme" preference, which defaults to
 * isLightTheme().
 */
package jalnero.lotto;

import android.os.Bundle;
import android.view.View;

import app.ads.BannerAd;
import app.text.PageActivity;
import app.text.Theme;

import java.util.Locale;
import java.util.TimeZone;

import com.google.android.gms.security.ProviderInstaller;
import jalnero.lotto.ui.NStyle;
import jalnero.lotto.util.RemoteFile;
import jalnero.lotto.view.EuroJackpotPage;
import jalnero.lotto.view.GolTotoPage;
import jalnero.lotto.view.HatosLottoPage;
import jalnero.lotto.view.JokerPage;
import jalnero.lotto.view.KenoPage;
import jalnero.lotto.view.LaunchPage;
import jalnero.lotto.view.LuxorPage;
import jalnero.lotto.view.NavigationPage;
import jalnero.lotto.view.OtosLottoPage;
import jalnero.lotto.view.PuttoPage;
import jalnero.lotto.view.SettingsPage;
import jalnero.lotto.view.SkandinavLottoPage;
import jalnero.lotto.view.TotoPage;

public class LottozoApp extends PageActivity
{
	@Override
	protected BannerAd createPageListener()
	{
		return new BannerAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", Theme.backgroundColor, Theme.foregroundColor);
	}

	@Override
	protected View createDrawerView()
	{
		return new NavigationPage(this);
	}

	@Override
	protected void initApp()
	{
		boolean lightTheme = getPrefs().getBoolean("theme", isLightTheme());
		new NStyle(this, lightTheme);
		applyTheme(lightTheme, Theme.backgroundColor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// These defaults apply to every later Calendar.getInstance call, so the draw windows
		// computed in Game.findDrawKey are measured in CET.
		Locale.setDefault(new Locale("hu"));
		TimeZone.setDefault(TimeZone.getTimeZone("CET"));

		// A lotto.files system property overrides the default base URL.
		RemoteFile.baseUrl = System.getProperty("lotto.files", "https://files.example/lotto/");

		// The flag is saved before installIfNeeded runs, so the install is tried only on the first
		// launch, even if it throws; any failure is ignored.
		if (!getPrefs().getBoolean("checkssl", false))
			try
			{
				savePreferences("checkssl", true);
				ProviderInstaller.installIfNeeded(getApplicationContext());
			}
			catch (Throwable t)
			{
			}

		// A null or unrecognized value opens LaunchPage.
		String page = getPrefs().getString("page", null);
		setPage(
				"otos".equals(page) ? new OtosLottoPage(this) :
				"hatos".equals(page) ? new HatosLottoPage(this) :
				"skandinav".equals(page) ? new SkandinavLottoPage(this) :
				"keno".equals(page) ? new KenoPage(this) :
				"putto".equals(page) ? new PuttoPage(this) :
				"toto".equals(page) ? new TotoPage(this) :
				"goltoto".equals(page) ? new GolTotoPage(this) :
				"eurojackpot".equals(page) ? new EuroJackpotPage(this) :
				"luxor".equals(page) ? new LuxorPage(this) :
				"joker".equals(page) ? new JokerPage(this) :
				new LaunchPage(this));

		// After a restart, SettingsPage is also added after the restored page.
		if (wasRestarted())
			addPage(new SettingsPage(this));
	}
}
