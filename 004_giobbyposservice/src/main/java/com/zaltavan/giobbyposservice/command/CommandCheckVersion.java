/*
 * Downloads a JSON description of the latest published version and logs it. It then warns the
 * client over ClientConnection when the client's Zaltavan version is older than the service
 * requires, or otherwise when a newer service version is published. It runs only through the
 * driver-less execute(); the driver form throws ILLEGAL_EXECUTION. Any failure, including download
 * and parse errors, is only logged, so the client then gets no message.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.Application;
import com.zaltavan.giobbyposservice.ClientConnection;
import com.zaltavan.giobbyposservice.Log;
import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;
import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Compares the client's Zaltavan version with the required one, and the running service with the
 * published one, then notifies the client.
 */
public class CommandCheckVersion extends AbstractCommand {

	/**
	 * Version strings received from the client in params, compared part by part against the values
	 * Application requires.
	 */
	private final String zaltavanMajorVersion;
	private final String zaltavanMinorVersion;

	public CommandCheckVersion(String zaltavanMajorVersion, String zaltavanMinorVersion) {
		this.zaltavanMajorVersion = zaltavanMajorVersion;
		this.zaltavanMinorVersion = zaltavanMinorVersion;
	}

	@Override
	public void execute() {
		try {
			// Fetched first: if the download fails, the exception is logged and the Zaltavan
			// compatibility check is skipped too.
			VersionInfo versionInfo = getAvailableVersionInfo();
			Log.info("Current Zaltavan version: {}:{}", zaltavanMajorVersion, zaltavanMinorVersion);
			Log.info("Current service version: {}", Application.version());
			Log.info("Requested Zaltavan version: {}:{}", Application.zaltavanMajorVersion(), Application.zaltavanMinorVersion());
			Log.info("Version available: {} - {}:{}", versionInfo.getPosVersion(), versionInfo.getZaltavanMajorVersion(), versionInfo.getZaltavanMinorVersion());
			// An old Zaltavan takes priority; the new-version notice is sent only when Zaltavan is
			// compatible, never both.
			if (isZaltavanVersionEarlierThenRequested()) {
				// Zaltavan current version is earlier then requested
				Log.error("Wrong Zaltavan version - requested {}:{} - current {}:{}", Application.zaltavanMajorVersion(), Application.zaltavanMinorVersion(), zaltavanMajorVersion, zaltavanMinorVersion);
				ClientConnection.getInstance().sendMessage(PosMessage.WRONG_ZALTAVAN_VERSION.text("Versione di Zaltavan non compatibile - versione attuale: " + zaltavanMajorVersion + ':' + zaltavanMinorVersion + " - versione richiesta: " + Application.zaltavanMajorVersion() + ':' + Application.zaltavanMinorVersion()));
			} else if (isNewServiceVersionLater(versionInfo)) {
				// a new version is later then current
				ClientConnection.getInstance().sendMessage(PosMessage.NEW_VERSION_AVAILABLE);
			}
		} catch (IOException ex) {
			Log.error(ex.getMessage(), ex.getMessage());
		} catch (Exception e) {
			// Also catches runtime errors such as the NullPointerException from a missing JSON
			// field or a null parse result, so the command itself never throws.
			Log.error(e.getMessage(), e.getMessage());
		}
	}

	/**
	 * Majors decide first; minors count only when majors are equal. Example: current
	 * 3:1, required 3:2 gives true. Numeric parts compare as numbers, other parts as strings.
	 */
	private boolean isZaltavanVersionEarlierThenRequested() {
		int major = compareVersions(zaltavanMajorVersion, Application.zaltavanMajorVersion());
		return major < 0 || (major == 0 && compareVersions(zaltavanMinorVersion, Application.zaltavanMinorVersion()) < 0);
	}

	/**
	 * True only when the published service version is strictly higher; an equal version sends
	 * nothing.
	 */
	private boolean isNewServiceVersionLater(VersionInfo versionInfo) {
		return compareVersions(versionInfo.getPosVersion(), Application.version()) > 0;
	}

	/**
	 * Splits on dots and pads the shorter side with "0", so 1.2 equals 1.2.0. Parts made only of
	 * digits compare as BigInteger, so 10 beats 9 and long numbers cannot overflow; otherwise
	 * String.compareTo applies, so 1.2a against 1.10 compares "2a" with "10" character by
	 * character and 1.2a comes out higher. The first nonzero result is returned, and only its sign
	 * matters.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+") ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public void execute(IPrinterDriver printerDriver) throws PosException {
		throw new PosException(PosMessage.ILLEGAL_EXECUTION);
	}

	/**
	 * Gson target for the downloaded JSON; fields are matched by name, so the keys must be
	 * posVersion, zaltavanMajorVersion and zaltavanMinorVersion.
	 */
	public class VersionInfo {

		private String posVersion;
		private String zaltavanMajorVersion;
		private String zaltavanMinorVersion;

		public String getPosVersion() {
			return posVersion;
		}

		public void setPosVersion(String posVersion) {
			this.posVersion = posVersion;
		}

		public String getZaltavanMajorVersion() {
			return zaltavanMajorVersion;
		}

		public void setZaltavanMajorVersion(String zaltavanMajorVersion) {
			this.zaltavanMajorVersion = zaltavanMajorVersion;
		}

		public String getZaltavanMinorVersion() {
			return zaltavanMinorVersion;
		}

		public void setZaltavanMinorVersion(String zaltavanMinorVersion) {
			this.zaltavanMinorVersion = zaltavanMinorVersion;
		}

	}

	/**
	 * Reads the whole response line by line with the default charset, rejoins the lines with the
	 * platform separator, trims the text and parses it; Gson returns null for an empty body.
	 */
	private VersionInfo getAvailableVersionInfo() throws MalformedURLException, IOException {
		final URL url = new URL("http://www.vendor.example/pos/info.json");
		final StringBuilder stringBuilder = new StringBuilder();
		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()))) {
			String inputLine;
			while ((inputLine = bufferedReader.readLine()) != null) {
				stringBuilder.append(inputLine).append(System.lineSeparator());
			}
		}
		return GsonFactory.getInstance().fromJson(stringBuilder.toString().trim(), VersionInfo.class);
	}

}
