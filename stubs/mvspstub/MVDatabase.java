/*
 * Stand-in for an MVSP database server: no such server can be had here, so mvspstub answers
 * MVSPConnector itself, keeping real state from what its clients send. This file is its
 * database: users, accounts, files with their dictionaries and items, the MVSP-enabled account
 * list and the item locks, loaded from a plain data file (MVDEMO.txt) and from then on changed
 * only by clients. Nothing is written back; each server instance keeps its own copy in memory.
 */
package mvspstub;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The data behind one stand-in server, shared by its sessions, which synchronize on it around
 * every read or change.
 * <p>
 * Data file, one entry a line (blank lines and # comments skipped; ^ is the attribute mark, ] the
 * value mark, \ the subvalue mark):
 * <pre>
 * USER name^password                     a user LOGON accepts (the password may be empty)
 * ACCOUNT name^password^ENABLED|DISABLED an account; the lines below it belong to it
 * FILE name                              declares a file (and its dictionary DICT name)
 * DICT file name^A^n                     dictionary item: name reads attribute n (0 = item id)
 * file itemid^attr1^attr2...             an item of the file
 * </pre>
 */
final class MVDatabase {

	/** The attribute, value and subvalue marks, and the attribute mark as a string. */
	static final char AM = '\u00fe', VM = '\u00fd', SVM = '\u00fc';
	static final String S_AM = String.valueOf(AM);

	/** Orders values as sorts and indexes do: empty first, then numbers by value, then text. */
	static final Comparator<String> VALUE_ORDER = MVDatabase::compareValues;

	/** A file: its items in the order they were first written, and its dictionary. */
	static final class MVFile {
		final String m_name;
		final Map<String, String> m_items = new LinkedHashMap<>();
		/** The dictionary, null when this file is one. */
		final MVFile m_dict;

		MVFile(String name, boolean withDictionary) {
			m_name = name;
			m_dict = withDictionary ? new MVFile("DICT " + name, false) : null;
		}
	}

	/** An account: its password, whether MVSP may log to it, its files by name. */
	static final class MVAccount {
		final String m_name;
		final String m_password;
		boolean m_enabled;
		final Map<String, MVFile> m_files = new TreeMap<>();

		MVAccount(String name, String password, boolean enabled) {
			m_name = name;
			m_password = password;
			m_enabled = enabled;
		}
	}

	/** Users (name to password), accounts (by name, case aside), locks (file, item id, session). */
	private final Map<String, String> m_users = new HashMap<>();
	private final Map<String, MVAccount> m_accounts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<MVFile, Map<String, Object>> m_locks = new HashMap<>();

	/** Reads a data file; an entry before any ACCOUNT line is an IOException too. */
	static MVDatabase load(Path path) throws IOException {
		MVDatabase db = new MVDatabase();
		MVAccount account = null;
		int lineNo = 0;
		for (String raw : Files.readAllLines(path, StandardCharsets.ISO_8859_1)) {
			lineNo++;
			String line = raw.strip();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] words = line.split(" ", 2);
			String rest = words.length > 1 ? words[1].strip() : "";
			List<String> fields = split(rest, '^');
			fields.add("");
			fields.add("");
			if (words[0].equals("USER")) {
				db.m_users.put(fields.get(0), fields.get(1));
			} else if (words[0].equals("ACCOUNT")) {
				account = new MVAccount(fields.get(0), fields.get(1), fields.get(2).equalsIgnoreCase("ENABLED"));
				db.m_accounts.put(account.m_name, account);
			} else if (account == null) {
				throw new IOException(path + ":" + lineNo + ": no ACCOUNT line before this one");
			} else if (words[0].equals("FILE")) {
				fileFor(account, rest);
			} else {
				// "file id^attributes" or "DICT file id^attributes"
				boolean dict = words[0].equals("DICT");
				String[] more = dict ? rest.split(" ", 2) : null;
				MVFile file = dict ? fileFor(account, more[0]).m_dict : fileFor(account, words[0]);
				String item = dict ? (more.length > 1 ? more[1].strip() : "") : rest;
				String[] idBody = item.split("\\^", 2);
				String body = idBody.length > 1 ? idBody[1] : "";
				file.m_items.put(idBody[0], body.replace('^', AM).replace(']', VM).replace('\\', SVM));
			}
		}
		return db;
	}

	private static MVFile fileFor(MVAccount account, String name) {
		return account.m_files.computeIfAbsent(name, n -> new MVFile(n, true));
	}

	boolean checkUser(String user, String password) {
		return password.equals(m_users.get(user));
	}

	/** @return the account with this name, case aside, or null */
	MVAccount account(String name) {
		return m_accounts.get(name.strip());
	}

	/** @return the names of the accounts MVSP may log to */
	List<String> enabledAccounts() {
		return m_accounts.values().stream().filter(a -> a.m_enabled).map(a -> a.m_name).toList();
	}

	/** Enables or disables an account for MVSP: 0 done, 4 no such account, 5 already so. */
	int setEnabled(String name, boolean enabled) {
		MVAccount account = account(name);
		if (account == null) {
			return 4;
		}
		if (account.m_enabled == enabled) {
			return 5;
		}
		account.m_enabled = enabled;
		return 0;
	}

	/** @return the file of a path ("FILE", "DICT FILE" or "ACCOUNT,FILE") in an account, or null */
	MVFile file(MVAccount current, String path) {
		String[] accountFile = path.split(",", 2);
		MVAccount account = accountFile.length > 1 ? account(accountFile[0]) : current;
		String name = accountFile[accountFile.length - 1].strip();
		boolean dict = name.startsWith("DICT ");
		MVFile file = account == null ? null : account.m_files.get(dict ? name.substring(5).strip() : name);
		return file == null || !dict ? file : file.m_dict;
	}

	/** @return the attribute number (0: item id) in attribute 2 of the name's dictionary item, or -1 */
	static int attributeOf(Map<String, String> dictItems, String name) {
		String n = field(dictItems.getOrDefault(name, ""), AM, 2).strip();
		return n.matches("\\d{1,9}") ? Integer.parseInt(n) : -1;
	}

	// ------------------------------------------------------------------ locks

	/** @return the session holding the item's lock, or null */
	Object lockHolder(MVFile file, String id) {
		return m_locks.getOrDefault(file, Map.of()).get(id);
	}

	/** Locks an item for a session unless another holds it; returns true if the session does. */
	boolean lock(MVFile file, String id, Object session) {
		Object holder = lockHolder(file, id);
		if (holder == null) {
			m_locks.computeIfAbsent(file, f -> new HashMap<>()).put(id, session);
		}
		return holder == null || holder == session;
	}

	/** Drops the session's lock on an item, if it holds it. */
	void unlock(MVFile file, String id, Object session) {
		m_locks.getOrDefault(file, new HashMap<>()).remove(id, session);
	}

	/** Drops every lock the session holds in a file, or in every file when file is null. */
	void unlockAll(MVFile file, Object session) {
		m_locks.forEach((f, locks) -> {
			if (file == null || f == file) {
				locks.values().removeIf(holder -> holder == session);
			}
		});
	}

	// ------------------------------------------------------------------ values

	/** Splits on a mark, keeping empty pieces ("" gives one empty piece). */
	static List<String> split(String s, char mark) {
		List<String> pieces = new ArrayList<>();
		int begin = 0;
		for (int pos; (pos = s.indexOf(mark, begin)) >= 0; begin = pos + 1) {
			pieces.add(s.substring(begin, pos));
		}
		pieces.add(s.substring(begin));
		return pieces;
	}

	/** @return piece n (1-based) of s split on mark, "" past the end */
	static String field(String s, char mark, int n) {
		List<String> pieces = split(s, mark);
		return n >= 1 && n <= pieces.size() ? pieces.get(n - 1) : "";
	}

	/** @return s with attribute n (1-based) replaced, adding empty attributes when s is shorter */
	static String replaceAttribute(String s, int n, String value) {
		List<String> pieces = s.isEmpty() ? new ArrayList<>() : split(s, AM);
		while (pieces.size() < n) {
			pieces.add("");
		}
		pieces.set(n - 1, value);
		return String.join(S_AM, pieces);
	}

	/** Compares values: the empty value first, then numbers by value, then text by character. */
	static int compareValues(String a, String b) {
		if (a.equals(b) || a.isEmpty() || b.isEmpty()) {
			return a.isEmpty() == b.isEmpty() ? 0 : a.isEmpty() ? -1 : 1;
		}
		BigDecimal na = number(a);
		BigDecimal nb = number(b);
		if (na != null && nb != null) {
			return na.compareTo(nb);
		}
		return na != null ? -1 : nb != null ? 1 : a.compareTo(b);
	}

	/** @return the value as a number, or null if it is not a plain decimal number */
	private static BigDecimal number(String s) {
		return s.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)") ? new BigDecimal(s) : null;
	}
}
