/*
 * Keeps a list of past draw results for one game, read from a gzip-compressed local file named
 * after the game type and refreshed through a RemoteFile. The constructor loads whatever file is
 * already present, then registers callbacks that report loading to the Listener and, on an update,
 * clear the list, re-read the file and hand the archive to onLoaded. loadItems reads records back
 * to back and picks one Item subclass per game type. Each subclass constructor consumes exactly
 * its own record layout, and its toText renders a header line, the drawn numbers and, where the
 * record keeps them, the prize tiers that were hit.
 */
package jalnero.lotto.net;

import android.content.Context;
import android.text.format.DateUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import jalnero.lotto.ui.NText;
import jalnero.lotto.util.RemoteFile;

/**
 * The archive is itself the list of items, so a reference held elsewhere sees the contents change
 * in place when an update clears and refills it.
 */
public class Archive extends ArrayList<Archive.Item> {

	/**
	 * onLoadStarted mirrors RemoteFile's onLoading and onLoadFinished its onLoaded; onLoaded
	 * receives this archive only after an update has been re-read into it.
	 */
	public interface Listener {
		public void onLoaded(Archive archive);

		public void onLoadStarted();

		public void onLoadFinished();
	}

	/**
	 * Serves both as the prefix of the file name and as the selector for which Item subclass
	 * decodes each record.
	 */
	private String gameType;

	public Archive(Context context, String gameType, Listener listener) {
		this.gameType = gameType;
		// The game type becomes a prefix, so "otos" gives "otosarchive.db" among the app's private
		// files.
		final File file = context.getFileStreamPath(gameType + "archive.db");

		// Reading the existing copy first lets the list hold cached results before any refresh is
		// reported; with no file the list starts empty.
		if (file.exists()) {
			loadItems(file);
		}

		// RemoteFile gets the same file and a one-day interval; this list is only touched again
		// through its callbacks.
		new RemoteFile(file, DateUtils.DAY_IN_MILLIS, new RemoteFile.Listener() {

			@Override
			public void onLoaded() {
				listener.onLoadFinished();
			}

			@Override
			public void onLoading() {
				listener.onLoadStarted();
			}

			@Override
			public void onUpdated() {
				// Clearing before re-reading keeps records from the old file from staying
				// alongside the new ones.
				clear();
				loadItems(file);
				listener.onLoaded(Archive.this);
			}
		});
	}

	/**
	 * Records have no count or terminator: the loop reads while the decompressing stream reports
	 * bytes available, and each constructor call consumes one whole record. Any exception,
	 * including a truncated last record, ends reading; items added before it stay in the list and
	 * the error is only printed.
	 */
	private void loadItems(File file) {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {

			while (in.available() > 0) {
				// The chain maps a game type to its record class; a type not listed here yields a
				// null element.
				add(gameType == "otos" ? new OtosLottoItem(in)
						: gameType == "hatos" ? new HatosLottoItem(in)
								: gameType == "skandi" ? new SkandinavLottoItem(in)
										: gameType == "keno" ? new KenoItem(in)
												: gameType == "eurojackpot" ? new EuroJackpotItem(in)
														: gameType == "joker" ? new JokerItem(in)
																: gameType == "luxor" ? new LuxorItem(in)
																		: gameType == "toto" ? new TotoItem(in)
																				: gameType == "goltoto" ? new GoltotoItem(in)
																						: null);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Base for one archived draw; subclasses only decode in their constructors and render in
	 * toText, sharing the readers and formatters defined here.
	 */
	public abstract static class Item {

		private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy. MMMM d.", Locale.getDefault());
		private static final NumberFormat numberFormat = NumberFormat.getIntegerInstance();

		/**
		 * The date is packed as year*10000 + month*100 + day: date / 10000 is the year, (date %
		 * 10000) / 100 the month and date % 100 the day. The deprecated Date constructor wants the
		 * year minus 1900 and a zero-based month, hence the two offsets. Zero means no date and
		 * renders as "-".
		 */
		protected static String formatDate(int date) {
			if (date != 0) {
				return dateFormat.format(new Date(date / 10000 - 1900, (date % 10000) / 100 - 1, date % 100));
			} else {
				return "-";
			}
		}

		/**
		 * Renders one tier as "<tierName> találat: <count> db, <prize> Ft". With hitsShown false
		 * the "találat" is left out, and with forintPrize false the amount is in euro.
		 */
		protected static void appendTierLine(NText textSb, String tierName, int count, long prize, boolean hitsShown, boolean forintPrize) {
			textSb.appendNewline().appendText(tierName).appendSpace().appendText(hitsShown ? " találat: " : ": ").appendText(String.valueOf(count)).appendSpace().appendText(" db, ")
					.appendText(numberFormat.format(prize)).appendSpace().appendText(forintPrize ? " Ft" : " €");
		}

		/**
		 * Each number is followed by appendSpace; the range form prints indexes from start
		 * inclusive to end exclusive, so (numbers, 0, 7) prints the first seven.
		 */
		protected static void appendNumbers(NText textSb, int[] numbers) {
			appendNumbers(textSb, numbers, 0, numbers.length);
		}

		protected static void appendNumbers(NText textSb, int[] numbers, int start, int end) {

			for (int i = start; i < end; i++) {
				textSb.appendText(String.valueOf(numbers[i])).appendSpace();
			}
		}

		/**
		 * Reads the given number of bytes, each as a value from 0 to 255; readInts and readLongs
		 * below do the same with 4-byte and 8-byte big-endian values, and all of them throw
		 * EOFException if the stream ends early.
		 */
		protected static int[] readUnsignedBytes(DataInputStream in, int number) throws IOException {
			int[] result = new int[number];

			for (int i = 0; i < result.length; i++) {
				result[i] = in.readUnsignedByte();
			}

			return result;
		}

		protected static int[] readInts(DataInputStream in, int number) throws IOException {
			int[] result = new int[number];

			for (int i = 0; i < result.length; i++) {
				result[i] = in.readInt();
			}

			return result;
		}

		protected static long[] readLongs(DataInputStream in, int number) throws IOException {
			long[] result = new long[number];

			for (int i = 0; i < result.length; i++) {
				result[i] = in.readLong();
			}

			return result;
		}

		/**
		 * The Context is needed because the draw id text comes from message patterns in the app
		 * resources, looked up through Draw.
		 */
		public abstract NText toText(Context context);
	}

	/**
	 * Record layout: drawId int, date int, four tier counts, four tier prizes, then five numbers
	 * as single bytes. The reads must stay in this order because the stream has no field markers.
	 */
	private static class OtosLottoItem extends Item {

		private int drawId;
		private int date;
		private int[] counts;
		private long[] prizes;
		private int[] numbers;

		private OtosLottoItem(DataInputStream in) throws IOException {
			drawId = in.readInt();
			date = in.readInt();
			counts = readInts(in, 4);
			prizes = readLongs(in, 4);
			numbers = readUnsignedBytes(in, 5);
		}

		@Override
		public NText toText(Context context) {
			NText textSb = new NText();

			textSb.appendText((CharSequence) Draw.formatDrawId(context, drawId)).appendSpace().appendText(" • ").appendText(formatDate(date)).appendNewline();

			appendNumbers(textSb, numbers);

			// The offset after the numbers marks where the tier lines begin, so smallerFrom covers
			// only the tier lines and not the header or the numbers.
			int fromIndex = textSb.length();

			for (int i = 0; i < counts.length; i++) {
				// Tiers nobody hit are skipped. Index 0 is labelled "5", so counts[3] is labelled
				// "2".
				if (counts[i] != 0) {
					appendTierLine(textSb, String.valueOf(5 - i), counts[i], prizes[i], true, true);
				}
			}

			textSb.smallerFrom(fromIndex);
			return textSb;
		}
	}

	/**
	 * Same layout as the five-number record, but with five tiers and six numbers; tier labels run
	 * from "6" down to "2".
	 */
	private static class HatosLottoItem extends Item {

		private int drawId;
		private int date;
		private int[] counts;
		private long[] prizes;
		private int[] numbers;

		private HatosLottoItem(DataInputStream in) throws IOException {
			drawId = in.readInt();
			date = in.readInt();
			counts = readInts(in, 5);
			prizes = readLongs(in, 5);
			numbers = readUnsignedBytes(in, 6);
		}

		@Override
		public NText toText(Context context) {
			NText textSb = new NText();

			textSb.appendText((CharSequence) Draw.formatDrawId(context, drawId)).appendSpace().appendText(" • ").appendText(formatDate(date)).appendNewline();

			appendNumbers(textSb, numbers);

			int fromIndex = textSb.length();

			for (int i = 0; i < counts.length; i++) {
				if (counts[i] != 0) {
					appendTierLine(textSb, String.valueOf(6 - i), counts[i], prizes[i], true, true);
				}
			}

			textSb.smallerFrom(fromIndex);
			return textSb;
		}
	}

	/**
	 * Fourteen numbers are stored; toText prints them as two rows of seven, and the four tiers are
	 * labelled "7" down to "4".
	 */
	private static class SkandinavLottoItem extends Item {

		private int drawId;
		private int date;
		private int[] counts;
		private long[] prizes;
		private int[] numbers;

		private SkandinavLottoItem(DataInputStream in) throws IOException {
			drawId = in.readInt();
			date = in.readInt();
			counts = readInts(in, 4);
			prizes = readLongs(in, 4);
			numbers = readUnsignedBytes(in, 14);
		}

		@Override
		public NText toText(Context context) {
			NText textSb = new NText();

			textSb.appendText((CharSequence) Draw.formatDrawId(context, drawId)).appendSpace().appendText(" • ").appendText(formatDate(date)).appendNewline();

			appendNumbers(textSb, numbers, 0, 7);
			textSb.appendNewline();
			appendNumbers(textSb, numbers, 7, 14);

			int fromIndex = textSb.length();

			for (int i = 0; i < counts.length; i++) {
				if (counts[i] != 0) {
					appendTierLine(textSb, String.valueOf(7 - i), counts[i], prizes[i], true, true);
				}
			}

			textSb.smallerFrom(fromIndex);
			return textSb;
		}
	}

	/**
	 * Holds only the id, the date and twenty numbers, printed as two rows of ten with no tier
	 * lines. The id goes through Draw.formatDrawDate, which splits it into three parts rather than
	 * two.
	 */
	private static class KenoItem extends Item {

		private int drawId;
		private int date;
		private int[] numbers;

		private KenoItem(DataInputStream in) throws IOException {
			drawId = in.readInt();
			date = in.readInt();
			numbers = readUnsignedBytes(in, 20);
		}

		@Override
		public NText toText(Context context) {
			NText textSb = new NText();

			textSb.appendText((CharSequence) Draw.formatDrawDate(context, drawId)).appendSpace().appendText(" • ").appendText(formatDate(date)).appendNewline();

			appendNumbers(textSb, numbers, 0, 10);
			textSb.appendNewline();
			appendNumbers(textSb, numbers, 10, 20);

			return textSb;
		}
	}

	/**
	 * Twelve counts and twelve prizes are always read here, whereas EuroJackpotDraw's file stores
	 * a prize only for a nonzero count. The seven numbers print as five, a bullet, then two.
	 */
	private static class EuroJackpotItem extends Item {

		private int drawId;
		private int date;
		private int[] counts;
		private long[] prizes;
		private int[] numbers;

		private EuroJackpotItem(DataInputStream in) throws IOException {
			drawId = in.readInt();
			date = in.readInt();
			counts = readInts(in, 12);
			prizes = readLongs(in, 12);
			numbers = readUnsignedBytes(in, 7);
		}

		@Override
		public NText toText(Context context) {
			NText textSb = new NText();

			textSb.appendText((CharSequence) Draw.formatDrawId(context, drawId)).appendSpace().appendText(" • ").appendText(formatDate(date)).appendNewline();

			appendNumbers(textSb, numbers, 0, 5);
			textSb.appendText((CharSequence) " • ");
			appendNumbers(textSb, numbers, 5, 7);

			int fromIndex = textSb.length();

			String[] tierNames = { "5+2", "5+1", "5+0", "4+2", "4+1", "4+0", "3+2", "2+2", "3+1", "3+0", "1+2", "2+1" };

			for (int i = 0; i < counts.length; i++) {
				if (counts[i] != 0) {
					// Only the first two tiers, "5+2" and "5+1", get the euro sign; i > 1 gives
					// the rest " Ft". tierNames is indexed by the count position, so its order
					// must match the record.
					appendTierLine(textSb, tierNames[i], counts[i], prizes[i], true, i > 1);
				}
			}

			textSb.smallerFrom(fromIndex);
			return textSb;
		}
	}

	/**
	 * Layout matches the six-number lotto record: five counts, five prizes and six numbers, with
	 * tiers labelled "6" down to "2".
	 */
	private static class JokerItem extends Item {

		private int drawId;
		private int date;
		private int[] counts;
		private long[] prizes;
		private int[] numbers;

		private JokerItem(DataInputStream in) throws IOException {
			drawId = in.readInt();
			date = in.readInt();
			counts = readInts(in, 5);
			prizes = readLongs(in, 5);
			numbers = readUnsignedBytes(in, 6);
		}

		@Override
		public NText toText(Context context) {
			NText textSb = new NText();

			textSb.appendText((CharSequence) Draw.formatDrawId(context, drawId)).appendSpace().appendText(" • ").appendText(formatDate(date)).appendNewline();

			appendNumbers(textSb, numbers);

			int fromIndex = textSb.length();

			for (int i = 0; i < counts.length; i++) {
				if (counts[i] != 0) {
					appendTierLine(textSb, String.valueOf(6 - i), counts[i], prizes[i], true, true);
				}
			}

			textSb.smallerFrom(fromIndex);
			return textSb;
		}
	}

	private static class LuxorItem extends Item {

		private int drawId;
		private int date;
		private int[] numbers;

		private LuxorItem(DataInputStream in) throws IOException {
			drawId = in.readInt();
			date = in.readInt();
			// The number count is itself a byte stored before the numbers, so a Luxor record has
			// variable length, holding 0 to 255 numbers.
			numbers = readUnsignedBytes(in, in.readUnsignedByte());
		}

		@Override
		public NText toText(Context context) {
			NText textSb = new NText();

			textSb.appendText((CharSequence) Draw.formatDrawId(context, drawId)).appendSpace().appendText(" • ").appendText(formatDate(date)).appendNewline();

			appendNumbers(textSb, numbers);

			return textSb;
		}
	}

	private static class TotoItem extends Item {

		private int drawId;
		private int date;
		private int[] counts;
		private long[] prizes;
		private int[] numbers;

		private TotoItem(DataInputStream in) throws IOException {
			drawId = in.readInt();
			date = in.readInt();
			counts = readInts(in, 5);
			prizes = readLongs(in, 5);
			numbers = readUnsignedBytes(in, 14);
		}

		@Override
		public NText toText(Context context) {
			NText textSb = new NText();

			textSb.appendText((CharSequence) Draw.formatTotoDrawId(context, drawId)).appendSpace().appendText(" • ").appendText(formatDate(date)).appendNewline();

			// Each of the 14 stored bytes is shown as the character with that code, not as a
			// number.
			for (int number : numbers) {
				textSb.appendText(String.valueOf((char) number)).appendSpace();
			}

			int fromIndex = textSb.length();
			// Five tiers, labelled "13+1" down to "10" in the order the counts are stored.
			String[] tierNames = { "13+1", "13", "12", "11", "10" };

			for (int i = 0; i < counts.length; i++) {
				if (counts[i] != 0) {
					appendTierLine(textSb, tierNames[i], counts[i], prizes[i], true, true);
				}
			}

			textSb.smallerFrom(fromIndex);
			return textSb;
		}

	}

	/**
	 * Twenty-eight bytes hold fourteen pairs of character codes. toText prints row i as "i+1: "
	 * followed by numbers[2i] and numbers[2i+1], labels the fourteenth row "+1: " and puts bullets
	 * between rows.
	 */
	private static class GoltotoItem extends Item {

		private int drawId;
		private int date;
		private int[] counts;
		private long[] prizes;
		private int[] numbers;

		private GoltotoItem(DataInputStream in) throws IOException {
			drawId = in.readInt();
			date = in.readInt();
			counts = readInts(in, 3);
			prizes = readLongs(in, 3);
			numbers = readUnsignedBytes(in, 28);
		}

		@Override
		public NText toText(Context context) {
			NText textSb = new NText();

			textSb.appendText((CharSequence) Draw.formatTotoDrawId(context, drawId)).appendSpace().appendText(" • ").appendText(formatDate(date)).appendNewline();

			for (int i = 0; i < 14; i++) {
				textSb.appendText((CharSequence) (i < 13 ? (i + 1) + ": " : "+1: ")).appendSpace();
				textSb.appendText(String.valueOf((char) numbers[2 * i]))
						.appendText(String.valueOf((char) numbers[2 * i + 1])).appendText((CharSequence) (i < 13 ? " • " : null));
			}

			int fromIndex = textSb.length();

			for (int i = 0; i < counts.length; i++) {
				if (counts[i] != 0) {
					// Three tiers, labelled "6", "5" and "4".
					appendTierLine(textSb, String.valueOf(6 - i), counts[i], prizes[i], true, true);
				}
			}

			textSb.smallerFrom(fromIndex);
			return textSb;
		}

	}
}
