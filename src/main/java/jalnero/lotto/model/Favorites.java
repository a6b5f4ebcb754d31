/*
 * Keeps favourite bets as serialized strings in an in-memory list, newest first, mirrored to
 * favourites.db in the app's files directory. The constructor loads the file with readUTF. toggle
 * adds or removes a bet and rewrites the whole file with writeUTF. The query methods filter by
 * game using the same prefixes Game.parse checks for those games.
 */
package jalnero.lotto.model;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Favorites
{
	public interface Listener
	{
		void onFavoritesChanged();
	}

	private Context context;
	private List<String> favourites;

	public Favorites(Context context)
	{
		this.context = context;
		favourites = new ArrayList<String>();
		File file = context.getFileStreamPath("favourites.db");
		if (file.exists())
			try (DataInputStream dataInput = new DataInputStream(
						new BufferedInputStream(new FileInputStream(file))))
			{
				// Reads modified-UTF-8 strings until the buffered stream reports no more bytes; if
				// an error occurs, the entries read so far are kept.
				while (dataInput.available() > 0)
					favourites.add(dataInput.readUTF());
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
	}
	private static boolean matchesGame(String game, String serialized)
	{
		// Only the six game keys below are known; any other key, such as one for Toto, throws
		// IllegalArgumentException.
		if (game.equals("otos"))
			return serialized.startsWith("L5") ||
					serialized.startsWith("K5");
		else if (game.equals("hatos"))
			return serialized.startsWith("L6") ||
					serialized.startsWith("K6");
		else if (game.equals("skandi"))
			return serialized.startsWith("LS");
		else if (game.equals("keno"))
			return serialized.startsWith("KN") ||
					serialized.startsWith("KK");
		else if (game.equals("eurojackpot"))
			return serialized.startsWith("EJ") ||
					serialized.startsWith("KEJ");
		else if (game.equals("putto"))
			return serialized.startsWith("PT");
		else
			throw new IllegalArgumentException(game);
	}

	public void toggle(String serialized)
	{
		// Matching uses String.equals, so only an exact serialized string counts. A string already
		// present is removed; a new one goes to index 0, so lists come out newest first.
		if (favourites.contains(serialized))
			favourites.remove(serialized);
		else
			favourites.add(0, serialized);
		// The whole list is written over the file on each toggle; if writing fails, the in-memory
		// change still stands.
		try (DataOutputStream dataOutput = new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(
							context.getFileStreamPath("favourites.db")))))
		{
			for (String fav : favourites)
				dataOutput.writeUTF(fav);
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}
	public boolean isFavourite(String serialized)
	{
		return favourites.contains(serialized);
	}
	public List<String> getFavourites(String game)
	{
		List<String> favs = new ArrayList<String>();
		for (String fav : favourites)
			if (matchesGame(game, fav))
				favs.add(fav);
		return favs;
	}
	public boolean hasFavourite(String game)
	{
		for (String fav : favourites)
			if (matchesGame(game, fav))
				return true;
		return false;
	}
}
