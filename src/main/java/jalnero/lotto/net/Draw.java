/*
 * Base for a game's current draw state, read from an uncompressed local file named after the game
 * and refreshed through a RemoteFile. loadFile reads a fixed header, lets the subclass's readBody
 * consume its own part, then reads the prize. Start and next-draw timestamps already in the past
 * are reset to zero, so the rest of the class treats zero as "not upcoming". buildSummary and
 * buildLastDraw turn this state into styled NText, and the static helpers turn packed draw ids and
 * dates into resource-based strings.
 */
package jalnero.lotto.net;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jalnero.lotto.R;
import jalnero.lotto.ui.NStyle;
import jalnero.lotto.ui.NText;
import jalnero.lotto.util.RemoteFile;

public abstract class Draw {

	public interface Listener {
		public void onLoaded();

		public void onLoadStarted();

		public void onLoadFinished();
	}

	private static final DateFormat weekdayFormat = new SimpleDateFormat("EEEE HH:mm", Locale.getDefault());
	private static final NumberFormat integerFormat = NumberFormat.getIntegerInstance();
	private static final NumberFormat decimalFormat = new DecimalFormat("#,##0.#");
	private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMMM d.", Locale.getDefault());

	private long fromDate;
	private long nextDate;
	private long prize;
	private int drawId;

	/**
	 * Loads an existing copy first, then hands the file to RemoteFile with a 180000 ms (three
	 * minute) interval. onUpdated re-reads into the same fields without resetting them, so a field
	 * that a failed read does not reach keeps its earlier value.
	 */
	protected Draw(Context context, Listener listener, String pathname) {
		final File file = context.getFileStreamPath(pathname + "draw.db");

		if (file.exists()) {
			loadFile(file);
		}

		new RemoteFile(file, 180000L, new RemoteFile.Listener() {

			@Override
			public void onLoading() {
				listener.onLoadStarted();
			}

			@Override
			public void onUpdated() {
				loadFile(file);
				listener.onLoaded();
			}

			@Override
			public void onLoaded() {
				listener.onLoadFinished();
			}
		});
	}

	protected static String formatTimestamp(long timestamp) {
		return timestamp == 0 ? "-" : new SimpleDateFormat("yyyy.MM.dd-HH:mm", Locale.getDefault()).format(new Date(timestamp));
	}

	public static final String formatDrawDate(Context context, int drawId) {
		// The id is split into three arguments: drawId / 1000, (drawId % 1000) / 10 and drawId %
		// 10, so 24127 gives "24", 12 and 7. An id of -1 returns null. Keno and Puttó ids get
		// their last digit in loadFile.
		return drawId == -1 ? null : formatMessage(context, R.string.jatekhetnap, String.valueOf(drawId / 1000), drawId % 1000 / 10, drawId % 10);
	}

	private static final String formatMessage(Context context, int resourceId, Object... args) {
		String pattern = context.getResources().getString(resourceId);
		return MessageFormat.format(pattern, args);
	}

	private void loadFile(File file) {
		// The stream order is fixed: fromDate, drawId, nextDate, the subclass body, then prize.
		// readBody must consume exactly its own part, or prize is read from the wrong bytes.
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			fromDate = in.readLong();
			drawId = in.readInt();
			nextDate = in.readLong();
			readBody(in);
			prize = in.readLong();

			long now = System.currentTimeMillis();

			// After loading, each of fromDate and nextDate is either zero or still in the future.
			if (fromDate < now) {
				fromDate = 0;
			}
			if (nextDate < now) {
				nextDate = 0;
			}
			// azonosító meghatározása keno/puttó esetén, a napokból értelmezhető számsor képzése
			if ((getClass() == KenoDraw.class || getClass() == PuttoDraw.class) && drawId != 0 && nextDate != 0) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(nextDate);
				int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				drawId = drawId * 10 + (weekday == 0 ? 7 : weekday);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public NText toText(Context context) {
		return buildSummary(context, 'W', R.string.nextprice, true);
	}

	protected NText buildSummary(Context context, char type, int priceTextId, boolean forintPrize) {
		NText result = new NText();
		Date date;

		if (fromDate != 0) {
			date = new Date(fromDate);
			result.appendNewline().appendResourceText(context, R.string.fromdate).appendText(" ").appendText(weekdayFormat.format(date)).appendSpace();

			if (isToday(date)) {
				result.bold().backgroundColor(NStyle.highlightColor);
			}
		}

		if (drawId != 0) {
			result.appendNewline().appendText(type == 'W' ? formatDrawId(context, drawId) : type == 'D' ? formatDrawDate(context, drawId) : formatTotoDrawId(context, drawId))
					.appendSpace();
		}

		if (fromDate == 0 && nextDate != 0) {
			date = new Date(nextDate);

			result.appendNewline().appendResourceText(context, R.string.nextdate).appendText(" ").appendText(weekdayFormat.format(date)).appendSpace();

			if (isToday(date)) {
				result.bold().backgroundColor(NStyle.highlightColor);
			}
		}

		// Prizes are scaled to words: 1,500,000,000 gives 1.5 "milliárd". From 10,000,000 the
		// millions are integer-divided, so 25,900,000 shows as 25; from 1,000,000 one decimal is
		// kept, so 2,340,000 gives 2.3. Thousands split the same way at 10,000 and 1,000, and
		// smaller amounts print whole.
		String prizeText = prize >= 1000000000
				? decimalFormat.format(prize / 1000000000f) + " milliárd"
				: prize >= 10000000
						? integerFormat.format(prize / 1000000) + " millió"
						: prize >= 1000000
								? decimalFormat.format(prize / 1000000f) + " millió"
								: prize >= 10000
										? integerFormat.format(prize / 1000) + " ezer"
										: prize >= 1000
												? decimalFormat.format(prize / 1000f) + " ezer"
												: integerFormat.format(prize);

		if (prize != 0) {
			result.appendNewline().appendResourceText(context, priceTextId).appendText(" ").appendText(prizeText).appendSpace().appendText(forintPrize ? " Ft" : " €");
		}

		return result;
	}

	protected NText buildLastDraw(Context context, int color, String drawIdText, int date) {
		NText result = new NText();

		result.appendResourceText(context, R.string.lastdraw).setColor(color).appendSpace().appendNewline();
		result.appendText((CharSequence) drawIdText).appendSpace().appendText(" • ");
		appendMonthDay(result, date);
		// date uses the same year*10000 + month*100 + day packing as todayKey, so equality means
		// the last draw was today.
		if (date == todayKey()) {
			result.bold().backgroundColor(NStyle.highlightColor);
		}
		result.appendNewline();

		return result;
	}

	private void appendMonthDay(NText textSb, int date) {

		// (date / 100) % 100 gives the same month as Archive's (date % 10000) / 100 for this
		// packed form.
		textSb.appendText((CharSequence) monthDayFormat.format(new Date(date / 10000 - 1900, (date / 100) % 100 - 1, date % 100)));
	}

	protected abstract void readBody(DataInputStream in) throws IOException;

	protected void appendTierLine(NText textSb, String tierName, int count, long prize, boolean hitsShown, boolean forintPrize) {
		textSb.appendNewline().appendText(tierName).appendSpace().appendText(hitsShown ? " találat: " : ": ").appendText(String.valueOf(count)).appendSpace().appendText(" db, ")
				.appendText(integerFormat.format(prize)).appendSpace().appendText(forintPrize ? " Ft" : " €");
	}

	protected void appendNumbers(NText textSb, int[] numbers) {
		appendNumbers(textSb, numbers, 0, numbers.length);
	}

	protected void appendNumbers(NText textSb, int[] numbers, int start, int end) {

		for (int i = start; i < end; i++) {
			textSb.appendText(String.valueOf(numbers[i])).appendSpace();
		}
	}

	protected static int[] readUnsignedBytes(DataInputStream in, int number) throws IOException {
		int[] result = new int[number];

		for (int i = 0; i < result.length; i++) {
			result[i] = in.readUnsignedByte();
		}

		return result;
	}

	public static final String formatTotoDrawId(Context context, int drawId) {
		return drawId == -1 ? null : formatMessage(context, R.string.totojatekhet, String.valueOf(drawId / 1000), drawId % 1000 / 10, drawId % 10);
	}

	public static final String formatDrawId(Context context, int drawId) {
		return drawId == -1 ? null : formatMessage(context, R.string.jatekhet, String.valueOf(drawId / 100), drawId % 100);
	}

	protected static int todayKey() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Compares both dates as rendered by the default date format, so only the calendar day
	 * matters, not the time.
	 */
	private static final boolean isToday(Date date) {
		DateFormat format = DateFormat.getDateInstance();
		return format.format(date).equals(format.format(new Date()));
	}

	public int getDrawId() {
		return drawId;
	}

	/**
	 * Open while the next draw is ahead and either no start time is pending or that start has
	 * passed.
	 */
	public boolean isSalesOpen() {
		long now = System.currentTimeMillis();
		return now < nextDate && (fromDate == 0 || now > fromDate);
	}

	public boolean isRunning() {

		// When both timestamps were zeroed as past, max is 0 and the result is false.
		return System.currentTimeMillis() < Math.max(fromDate, nextDate);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + formatTimestamp(fromDate) + " " + drawId + " " + formatTimestamp(nextDate) + " " + prize;
	}
}
