/*
 * Stand-in for an MVSP database server: no such server can be had here, so mvspstub answers
 * MVSPConnector itself, keeping real state from what its clients send. This file is one client
 * session: it reads the CR-terminated commands, keeps the session's state (user, account, select
 * list, index roots, transaction) and frames each reply as MVSPConnector.strip() and
 * readFromServer() expect. Supported: the greeting, LOGON, LOGTO, EXIT, CALL / CALLC (hello,
 * MVSP.ACCOUNT.MAINT.SUB and the MVAPI.QUERY.STREAM streamed query), EXECUTE (LIST, SORT, TIME),
 * AQLQUERY GRID, CLEARSELECT, FILE (READ READU READV READVU WRITE WRITEU WRITEV WRITEVU DELETE
 * RELEASE CACHERELEASE SELECT READNEXT), ROOT, KEY, CLOSEROOT, TRANSACTION (BEGIN COMMIT ROLLBACK
 * STATUS). Before the first command: the enterprise-licence client-id exchange (MVIPConstants)
 * and the telnet logins that follow the server's telnet greetings.
 */
package mvspstub;

import static mvspstub.MVDatabase.AM;
import static mvspstub.MVDatabase.S_AM;
import static mvspstub.MVDatabase.SVM;
import static mvspstub.MVDatabase.VM;

import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.connector.MVIPConstants;
import com.bramemex.mvapi.exceptions.MVErrors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * One client connection of an {@link MVSPStubServer}, on its own thread. Commands other than
 * LOGON and EXIT need a LOGON first; files are looked up in the account of the last LOGTO (none
 * before it). Error replies ([MVSP999]) hold &lt;1&gt; command &lt;2&gt; ERROR &lt;3&gt; message
 * &lt;4...&gt; details, the message one MVErrors.raiseServerError maps where there is one.
 * <p>
 * FILE: attribute 1 of the reply is the status, then the data (status 0) or a message. Statuses:
 * 0 done, 1 end of the select list (READNEXT), 201 unknown file (MVErrors.MV_FILE_NOT_FOUND), 202
 * unknown item (MVErrors.MV_ITEM_NOT_FOUND), 203 bad request (no item id, bad attribute number),
 * 235 item locked by another session. READU, READVU, WRITEU and WRITEVU lock the item for this
 * session (READU and READVU also when the item does not exist); WRITE, WRITEV, DELETE and RELEASE
 * drop the lock; RELEASE with no item id drops every lock in the file, with no path every lock;
 * the locks go when the session ends. Another session cannot READU, WRITE or DELETE a locked item.
 * SELECT makes the select list of the file's item ids, sorted (reply 0 AM count).
 * <p>
 * Index roots: ROOT file AM name opens an index over the dictionary name's attribute: the
 * (value, item id) pairs of every value of every item, sorted by value then item id, read live at
 * each KEY. Attribute 1 of the reply is the handle (empty, with a message, for an unknown file or
 * name). KEY handle AM operator AM key AM itemid answers &lt;1&gt; status &lt;2&gt; key &lt;3&gt;
 * item id; status 0 found, 1 nothing there, 2 unknown handle, 3 unknown operator. Operators:
 * x the first entry whose key equals the key; c the first entry whose key is at or after the key;
 * n the entry after (key, item id), an empty item id standing before the key's items and an empty
 * key and item id before the whole index; p the entry before (key, item id), an empty item id
 * standing after the key's items and an empty key and item id after the whole index; f the first
 * entry; l the last.
 * <p>
 * Transactions: after TRANSACTION BEGIN this session's writes and deletes are held apart, seen
 * only by this session (reads, SELECT, queries, indexes), applied on COMMIT and dropped on
 * ROLLBACK or when the session ends. Replies: BEGIN 0, STATUS 0 AM TRANSACTION ACTIVE AM changes,
 * COMMIT and ROLLBACK 0 AM changes; STATUS, COMMIT and ROLLBACK with none open, and BEGIN with one
 * open, get an error reply. Locks are not tied to transactions.
 */
final class MVSPSession implements Runnable {

	private static final String START = "[MVSP000]", ERROR_START = "[MVSP999]", ESCAPED_START = "[MVSP500]";
	private static final String END = "[MVSP001]", ESCAPED_END = "[MVSP@001]";
	/** The one character between a start marker and the payload, and the payload and the end. */
	private static final char SEPARATOR = '\n';

	/** FILE statuses besides 0 and MVErrors' 201 and 202. */
	static final int S_END_OF_LIST = 1, S_BAD_REQUEST = 203, S_LOCKED = 235;
	private static final String S_NOT_SUPPORTED = "ERROR: COMMAND NOT SUPPORTED BY THIS SERVER VERSION";

	/** An open index root. */
	private record Root(MVDatabase.MVFile file, int attribute) {
	}

	private final MVSPStubServer m_server;
	private final MVDatabase m_db;
	private final Socket m_socket;
	private final int m_number;
	private InputStream m_in;
	private OutputStream m_out;
	private String m_user;
	private MVDatabase.MVAccount m_account;
	private Deque<String> m_selectList;
	private final Map<Integer, Root> m_roots = new HashMap<>();
	private int m_lastRoot;
	/** Writes of the open transaction (a null body: deleted), or null with none open. */
	private Map<MVDatabase.MVFile, Map<String, String>> m_pending;
	private boolean m_exit;
	/** True until the first command: telnet client-id bytes are taken out of the lines. */
	private boolean m_connecting = true;

	MVSPSession(MVSPStubServer server, Socket socket, int number) {
		m_server = server;
		m_db = server.database();
		m_socket = socket;
		m_number = number;
	}

	@Override
	public void run() {
		try {
			connect();
			String line;
			while (!m_exit && (line = readLine()) != null) {
				line = line.startsWith("\n") ? line.substring(1) : line; // a CR LF client
				if (!line.isEmpty()) { // lone empty lines are ignored
					try {
						command(unescape(line));
					} catch (RuntimeException e) {
						error(line.split("[ \u00fe]", 2)[0], "ERROR: INTERNAL ERROR", String.valueOf(e));
					}
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			synchronized (m_db) {
				m_db.unlockAll(null, this);
			}
			close();
			m_server.sessionEnded(this);
		}
	}

	/** Closes the connection; the session then ends. */
	void close() {
		try {
			m_socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/**
	 * Sets up the connection: everything between accepting the socket (TLS sockets handshake on
	 * first use) and the first command happens here. The first line, a lone CR (anything else
	 * ends the session), asks for the greeting, the text MVSPConnector.setConnectionProperties
	 * parses: &lt;1&gt; MVSP VERSION v SERVER &lt;2&gt; MVSP SERVER PORT p PLATFORM os &lt;3&gt;
	 * ENVIRONMENT=... With a telnet greeting set, that comes at the end of the telnet login
	 * (see {@link #telnetLogin}). Until then readLine runs the client-id exchange (see
	 * {@link #clientId}).
	 */
	private void connect() throws IOException {
		m_in = new BufferedInputStream(m_socket.getInputStream());
		m_out = new BufferedOutputStream(m_socket.getOutputStream());
		if (!nextLine().isEmpty()) {
			throw new IOException("the first line must be a lone CR");
		}
		boolean loggedIn = telnetLogin(m_server.greeting());
		m_connecting = false;
		if (!loggedIn) {
			return;
		}
		String version = m_server.getVersion();
		String platform = System.getProperty("os.name", "UNKNOWN").replaceAll("\\s+", "_");
		reply("MVSP VERSION " + version + " SERVER" + AM + "MVSP SERVER PORT " + m_server.getPort() + " PLATFORM "
				+ platform + AM + "ENVIRONMENT=MVSP stand-in " + version);
	}

	/**
	 * Greets with the telnet text and plays the telnet login MVSPConnector then types, answering
	 * in raw text where the client reads raw text and framed where it reads a framed reply;
	 * returns false if the login failed (the session then waits for EXIT).
	 * MVBASE: the text and "User: "; then, empty lines skipped, the user MVSP gets the TCL prompt
	 * ":" and MVSP.MAIN the MVSP VERSION reply. UNIVERSE: the text and "login: "; the user gets
	 * "Enter password: "; the password, if LOGON would refuse the pair, "Invalid
	 * domain/user/password" (the login fails), else "Account name or path: "; the account (the
	 * client answers MVSP) gets the framed reply "user logged on: account", each further TCL line
	 * (LOGTO MVSP, MVSP) a framed prompt "&gt;", and MVSP.MAIN the MVSP VERSION reply.
	 */
	private boolean telnetLogin(MVSPStubServer.Greeting greeting) throws IOException {
		if (greeting == MVSPStubServer.Greeting.MVSP) {
			return true;
		}
		boolean mvBase = greeting == MVSPStubServer.Greeting.MVBASE;
		text(greeting.m_text + "\r\n" + (mvBase ? "User: " : "login: "));
		if (mvBase) {
			expect("MVSP");
			text("\r\n:");
			expect("MVSP.MAIN");
			return true;
		}
		String user = nextLine();
		text("Enter password: ");
		String password = nextLine();
		boolean known;
		synchronized (m_db) {
			known = m_db.checkUser(user, password);
		}
		text(known ? "\r\nAccount name or path: " : "\r\nInvalid domain/user/password\r\n");
		if (known) {
			reply(user + " logged on: " + nextLine());
			while (!nextLine().equals("MVSP.MAIN")) {
				reply(">");
			}
		}
		return known;
	}

	/** Reads the next non-empty line, ending the session if it is not the one expected. */
	private void expect(String expected) throws IOException {
		String line;
		while ((line = nextLine()).isEmpty()) {
			// keystrokes
		}
		if (!line.equals(expected)) {
			text("\r\n[ERROR] " + line + "?\r\n");
			throw new IOException("telnet login: expected " + expected + ", got " + line);
		}
	}

	private void command(String line) throws IOException {
		List<String> parts = MVDatabase.split(line, AM);
		String[] head = parts.get(0).strip().split(" ", 2);
		String verb = head[0].toUpperCase(Locale.ROOT);
		String arg = head.length > 1 ? head[1].strip() : "";
		if (m_user == null && !verb.equals("LOGON") && !verb.equals("EXIT")) {
			error(verb, "ERROR: NOT LOGGED ON");
			return;
		}
		switch (verb) {
			case "LOGON" -> logon(arg, part(parts, 1));
			case "LOGTO" -> logTo(arg, part(parts, 1));
			case "EXIT" -> {
				reply("EXIT OK");
				m_exit = true;
			}
			case "CALL", "CALLC" -> call(verb, arg, parts);
			case "EXECUTE" -> execute(arg);
			case "AQLQUERY" -> aqlQuery(arg, part(parts, 1), part(parts, 2));
			case "CLEARSELECT" -> {
				m_selectList = null;
				reply("0");
			}
			case "FILE" -> file(arg.toUpperCase(Locale.ROOT), parts);
			case "ROOT" -> root(arg, part(parts, 1));
			case "KEY" -> key(arg, part(parts, 1), part(parts, 2), part(parts, 3));
			case "CLOSEROOT" -> reply(m_roots.remove(number(arg)) != null ? "0" : "2");
			case "TRANSACTION" -> transaction(arg.toUpperCase(Locale.ROOT));
			default -> error(verb, "ERROR: UNKNOWN COMMAND", verb);
		}
	}

	/** LOGON user AM password AM ...: LOGON OK AM user AM session number, or an error reply. */
	private void logon(String user, String password) throws IOException {
		boolean known;
		synchronized (m_db) {
			known = m_db.checkUser(user, password);
		}
		if (known) {
			m_user = user;
			reply("LOGON OK" + AM + user + AM + m_number);
		} else {
			reply(MVErrors.S_INVALID_USER + AM + user, true);
		}
	}

	/** LOGTO account [AM password]: account AM LOGTO OK, or "" AM why AM account. */
	private void logTo(String name, String password) throws IOException {
		String refusal = null;
		synchronized (m_db) {
			MVDatabase.MVAccount account = m_db.account(name);
			if (account == null || !account.m_password.equals(password)) {
				refusal = "INVALID ACCOUNT OR PASSWORD";
			} else if (!account.m_enabled) {
				refusal = "ACCOUNT NOT ENABLED FOR MVSP";
			} else {
				m_account = account;
				m_selectList = null;
			}
		}
		reply(refusal == null ? m_account.m_name + AM + "LOGTO OK" : AM + refusal + AM + name);
	}

	/**
	 * CALL name AM data: each attribute of data is a parameter; the reply is 0 AM name, then the
	 * parameters as the subroutine left them. CALL name VM n, then n lines, a parameter each: the
	 * reply is 0 AM name, then one reply per parameter. An unknown name gets one error reply.
	 */
	private void call(String verb, String arg, List<String> parts) throws IOException {
		int vm = arg.indexOf(VM);
		boolean listForm = vm >= 0 && parts.size() == 1;
		String name = listForm ? arg.substring(0, vm).strip() : arg;
		List<String> params = new ArrayList<>(parts.subList(1, parts.size()));
		for (int i = listForm ? number(arg.substring(vm + 1)) : 0; i > 0; i--) {
			String param = readLine();
			if (param == null) {
				throw new EOFException();
			}
			params.add(unescape(param));
		}
		if (name.startsWith("MVAPI.QUERY.STREAM")) {
			stream(verb, params);
			return;
		}
		int count = params.size();
		if (!subroutine(name, params)) {
			error(verb, MVErrors.S_SUB_NOT_IN_MD, name);
		} else if (listForm) {
			frame("0" + AM + name, false);
			for (String param : params.subList(0, count)) {
				frame(param, false);
			}
			m_out.flush();
		} else {
			reply("0" + AM + name + (params.isEmpty() ? "" : AM + String.join(S_AM, params)));
		}
	}

	/**
	 * Runs a subroutine on its parameters, in place: hello(P1, ..., Pn) sets each Pi to "Hello " +
	 * Pi; MVSP.ACCOUNT.MAINT.SUB(FUNCTION, ACCOUNT), FUNCTION one of GETENABLEDACCOUNTS, ENABLE,
	 * DISABLE, sets FUNCTION to the status (0 done, 4 no such account, 5 already so, 9 unknown
	 * function) and, for GETENABLEDACCOUNTS, ACCOUNT to the enabled accounts, value-mark separated.
	 *
	 * @return false if there is no such subroutine
	 */
	private boolean subroutine(String name, List<String> params) {
		if (name.equals("hello")) {
			params.replaceAll(value -> "Hello " + value);
			return true;
		}
		if (!name.equals("MVSP.ACCOUNT.MAINT.SUB")) {
			return false;
		}
		while (params.size() < 2) {
			params.add("");
		}
		String function = params.get(0).strip().toUpperCase(Locale.ROOT);
		synchronized (m_db) {
			switch (function) {
				case "GETENABLEDACCOUNTS" -> {
					params.set(0, "0");
					params.set(1, String.join(String.valueOf(VM), m_db.enabledAccounts()));
				}
				case "ENABLE", "DISABLE" -> params.set(0, "" + m_db.setEnabled(params.get(1), function.equals("ENABLE")));
				default -> params.set(0, "9");
			}
		}
		return true;
	}

	/**
	 * EXECUTE command AM data: attribute 1 of the reply is the returning value, then a line of
	 * captured output an attribute. LIST and SORT print a line per item, its column values
	 * separated by one space (value marks shown as ], subvalue marks as \), and return the item
	 * count; TIME prints HH:MM:SS DD MMM YYYY and returns the seconds past midnight; any other verb
	 * prints "[1] Verb x not found" and returns "". No verb reads the data.
	 */
	private void execute(String command) throws IOException {
		String word = command.split("\\s+", 2)[0];
		switch (word.toUpperCase(Locale.ROOT)) {
			case "LIST", "SORT" -> {
				List<String[]> rows = query("EXECUTE", () -> MVQuery.parse(command));
				if (rows != null) {
					StringBuilder out = new StringBuilder().append(rows.size());
					rows.forEach(row -> out.append(AM).append(String.join(" ", row).replace(VM, ']').replace(SVM, '\\')));
					reply(out.toString());
				}
			}
			case "TIME" -> reply(LocalTime.now().toSecondOfDay() + S_AM
					+ ZonedDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss dd MMM yyyy", Locale.ENGLISH)));
			case "" -> reply("");
			default -> reply(AM + "[1] Verb " + word + " not found");
		}
	}

	/**
	 * AQLQUERY GRID AM options AM query: a row per item (an attribute each), its column values
	 * separated by value marks (value marks inside a value become subvalue marks). The options
	 * are accepted and not interpreted.
	 */
	private void aqlQuery(String mode, String options, String text) throws IOException {
		if (!mode.equalsIgnoreCase("GRID")) {
			error("AQLQUERY", MVErrors.S_AQL_ERROR, "UNSUPPORTED QUERY MODE " + mode, options, text);
			return;
		}
		List<String[]> rows = query("AQLQUERY", () -> MVQuery.parse(text));
		if (rows != null) {
			reply(String.join(S_AM, rows.stream().map(row -> Arrays.stream(row).map(value -> value.replace(VM, SVM))
					.collect(Collectors.joining(String.valueOf(VM)))).toList()));
		}
	}

	/**
	 * MVAPI.QUERY.STREAM &lt;1&gt; file &lt;2&gt; selection &lt;3&gt; sort &lt;4&gt; item ids
	 * &lt;5&gt; names &lt;6&gt; keywords (TOP n, from version 1.5): [MVAPI_STREAM_START], then a
	 * row each (one digit giving the width of the size, the size, the row: its values separated
	 * by attribute marks), then the digit 0 and a closing reply [MVAPI_STREAM_END] AM rows. The
	 * whole stream is written before the next command is read.
	 */
	private void stream(String verb, List<String> params) throws IOException {
		String keywords = m_server.supports(1, 5, 0) ? part(params, 5) : "";
		List<String[]> rows = query(verb, () -> MVQuery.forStream(part(params, 0), part(params, 1), part(params, 2),
				part(params, 3), part(params, 4), keywords));
		if (rows != null) {
			frame("[MVAPI_STREAM_START]", false);
			for (String[] row : rows) {
				String body = String.join(S_AM, row);
				String size = String.valueOf(body.length());
				write(size.length() + size + body);
			}
			write("0");
			reply("[MVAPI_STREAM_END]" + AM + rows.size());
		}
	}

	private interface QuerySource {
		MVQuery parse() throws MVQuery.QueryException;
	}

	/**
	 * Parses and runs a query on what this session sees. On an error it sends the error reply
	 * raiseServerError maps (S_FILE_NOT_FOUND AM file, S_ADI_NOT_FOUND AM name, S_AQL_ERROR AM
	 * message AM where AM query) and returns null.
	 */
	private List<String[]> query(String verb, QuerySource source) throws IOException {
		MVQuery query;
		try {
			query = source.parse();
			synchronized (m_db) {
				MVDatabase.MVFile file = file(query.file());
				if (file != null) {
					return query.run(view(file), view(file.m_dict));
				}
			}
		} catch (MVQuery.QueryException e) {
			if (e.m_unknownName) {
				error(verb, MVErrors.S_ADI_NOT_FOUND, e.getMessage());
			} else {
				error(verb, MVErrors.S_AQL_ERROR, e.getMessage(), e.m_near, e.m_query);
			}
			return null;
		}
		error(verb, MVErrors.S_FILE_NOT_FOUND, query.file());
		return null;
	}

	// ------------------------------------------------------------------ FILE

	private void file(String cmd, List<String> parts) throws IOException {
		if (cmd.matches("(READ|WRITE)VU?") && !m_server.supports(1, 2, 0)) {
			error("FILE", S_NOT_SUPPORTED, cmd, m_server.getVersion());
			return;
		}
		String payload;
		synchronized (m_db) {
			payload = fileCommand(cmd, part(parts, 1), part(parts, 2), parts);
		}
		if (payload == null) {
			error("FILE", "ERROR: UNKNOWN FILE COMMAND", cmd);
		} else {
			reply(payload);
		}
	}

	/** Runs a FILE command, holding the database lock; returns the reply, null if unknown. */
	private String fileCommand(String cmd, String path, String id, List<String> parts) {
		if (cmd.equals("READNEXT")) {
			String next = m_selectList == null ? null : m_selectList.poll();
			m_selectList = next == null ? null : m_selectList;
			return next == null ? S_END_OF_LIST + S_AM + "END OF SELECT LIST" : "0" + AM + next;
		}
		if (cmd.equals("RELEASE") && path.isBlank()) {
			m_db.unlockAll(null, this);
			return "0";
		}
		MVDatabase.MVFile file = file(path);
		if (file == null) {
			return MVErrors.MV_FILE_NOT_FOUND + S_AM + MVErrors.S_FILE_NOT_FOUND + " " + path;
		}
		Object holder = m_db.lockHolder(file, id);
		boolean lockedByOther = holder != null && holder != this;
		String locked = S_LOCKED + S_AM + "ITEM " + id + " IS LOCKED BY ANOTHER SESSION";
		String notFound = MVErrors.MV_ITEM_NOT_FOUND + S_AM + "ITEM " + id + " NOT FOUND";
		String attribute = parts.get(parts.size() - 1);
		switch (cmd) {
			case "READ", "READU", "READV", "READVU" -> {
				if (cmd.endsWith("U") && !m_db.lock(file, id, this)) {
					return locked;
				}
				String item = read(file, id);
				if (item == null) {
					return notFound;
				}
				boolean single = cmd.startsWith("READV");
				return single && number(attribute) < 0 ? S_BAD_REQUEST + S_AM + "INVALID ATTRIBUTE NUMBER " + attribute
						: "0" + AM + (single ? MVQuery.value(id, item, number(attribute)) : item);
			}
			case "WRITE", "WRITEU", "WRITEV", "WRITEVU" -> {
				boolean single = cmd.startsWith("WRITEV");
				if (id.isEmpty() || single && (parts.size() < 5 || number(attribute) < 1)) {
					return S_BAD_REQUEST + S_AM + (id.isEmpty() ? "NO ITEM ID" : "INVALID ATTRIBUTE NUMBER " + attribute);
				}
				if (lockedByOther) {
					return locked;
				}
				String body = String.join(S_AM, parts.subList(Math.min(3, parts.size()), parts.size() - (single ? 1 : 0)));
				String item = read(file, id);
				body = single ? MVDatabase.replaceAttribute(item == null ? "" : item, number(attribute), body) : body;
				write(file, id, body);
				if (cmd.endsWith("U")) {
					m_db.lock(file, id, this);
				} else {
					m_db.unlock(file, id, this);
				}
				return "0";
			}
			case "DELETE" -> {
				if (lockedByOther || read(file, id) == null) {
					return lockedByOther ? locked : notFound;
				}
				write(file, id, null);
				m_db.unlock(file, id, this);
				return "0";
			}
			case "RELEASE" -> {
				if (id.isEmpty()) {
					m_db.unlockAll(file, this);
				} else {
					m_db.unlock(file, id, this);
				}
				return "0";
			}
			case "CACHERELEASE" -> {
				return "0";
			}
			case "SELECT" -> {
				List<String> ids = new ArrayList<>(view(file).keySet());
				ids.sort(MVDatabase.VALUE_ORDER);
				m_selectList = new ArrayDeque<>(ids);
				return "0" + AM + ids.size();
			}
			default -> {
				return null;
			}
		}
	}

	// ------------------------------------------------------------------ indexes

	/** ROOT file AM name: handle AM file AM name, or "" AM message AM the unknown file or name. */
	private void root(String path, String name) throws IOException {
		String payload;
		synchronized (m_db) {
			MVDatabase.MVFile file = file(path);
			int attribute = file == null ? -1 : MVDatabase.attributeOf(view(file.m_dict), name);
			if (attribute >= 0) {
				m_roots.put(++m_lastRoot, new Root(file, attribute));
			}
			payload = file == null ? AM + MVErrors.S_FILE_NOT_FOUND + AM + path
					: attribute < 0 ? AM + MVErrors.S_ADI_NOT_FOUND + AM + name
					: m_lastRoot + S_AM + file.m_name + AM + name;
		}
		reply(payload);
	}

	private void key(String handle, String operator, String key, String id) throws IOException {
		Root root = m_roots.get(number(handle));
		List<String[]> entries = new ArrayList<>();
		synchronized (m_db) {
			if (root != null) {
				view(root.file()).forEach((itemId, item) -> MVDatabase.split(MVQuery.value(itemId, item, root.attribute()),
						VM).forEach(value -> entries.add(new String[] { value, itemId })));
			}
		}
		entries.sort((a, b) -> compareEntry(a, b[0], b[1], 0));
		boolean whole = key.isEmpty() && id.isEmpty();
		int last = entries.size() - 1;
		int found = switch (root == null ? "" : operator.strip().toLowerCase(Locale.ROOT)) {
			case "x" -> first(entries, e -> e[0].equals(key));
			case "c" -> first(entries, e -> MVDatabase.compareValues(e[0], key) >= 0);
			case "n" -> whole ? (last < 0 ? -1 : 0) : first(entries, e -> compareEntry(e, key, id, 1) > 0);
			case "p" -> whole ? last
					: IntStream.rangeClosed(0, last).filter(i -> compareEntry(entries.get(i), key, id, -1) < 0).max()
							.orElse(-1);
			case "f" -> last < 0 ? -1 : 0;
			case "l" -> last;
			default -> -2;
		};
		if (root == null || found == -2) {
			String why = root == null ? "INVALID ROOT HANDLE " + handle : "UNKNOWN OPERATOR " + operator;
			reply((root == null ? "2" : "3") + AM + AM + AM + why);
		} else {
			reply(found < 0 ? "1" + AM + AM : "0" + AM + entries.get(found)[0] + AM + entries.get(found)[1]);
		}
	}

	/**
	 * Compares an index entry with a (key, item id) position; emptyId is how the entry compares
	 * with an empty item id of the same key (0: as with the empty value, 1: after, -1: before).
	 */
	private static int compareEntry(String[] entry, String key, String id, int emptyId) {
		int c = MVDatabase.compareValues(entry[0], key);
		return c != 0 ? c : id.isEmpty() && emptyId != 0 ? emptyId : MVDatabase.compareValues(entry[1], id);
	}

	private static int first(List<String[]> entries, Predicate<String[]> test) {
		return IntStream.range(0, entries.size()).filter(i -> test.test(entries.get(i))).findFirst().orElse(-1);
	}

	// ------------------------------------------------------------------ transactions

	private void transaction(String operation) throws IOException {
		boolean begin = operation.equals("BEGIN");
		String refusal = !m_server.supports(1, 4, 0) ? S_NOT_SUPPORTED
				: !List.of("BEGIN", "COMMIT", "ROLLBACK", "STATUS").contains(operation)
						? "ERROR: UNKNOWN TRANSACTION OPERATION"
				: begin && m_pending != null ? "ERROR: TRANSACTION ALREADY ACTIVE"
				: !begin && m_pending == null ? "ERROR: NO TRANSACTION ACTIVE" : null;
		if (refusal != null) {
			error("TRANSACTION", refusal, operation);
			return;
		}
		if (begin) {
			m_pending = new LinkedHashMap<>();
			reply("0");
			return;
		}
		int changes = m_pending.values().stream().mapToInt(Map::size).sum();
		if (operation.equals("STATUS")) {
			reply("0" + AM + "TRANSACTION ACTIVE" + AM + changes);
			return;
		}
		Map<MVDatabase.MVFile, Map<String, String>> pending = m_pending;
		m_pending = null;
		if (operation.equals("COMMIT")) {
			synchronized (m_db) {
				pending.forEach((file, items) -> items.forEach((id, body) -> write(file, id, body)));
			}
		}
		reply("0" + AM + changes);
	}

	// ------------------------------------------------------------------ data as this session sees it

	/** Finds a file in the session's account; the caller holds the database lock. */
	private MVDatabase.MVFile file(String path) {
		return m_db.file(m_account, path);
	}

	/** Reads an item as this session sees it, or null. */
	private String read(MVDatabase.MVFile file, String id) {
		Map<String, String> pending = m_pending == null ? Map.of() : m_pending.getOrDefault(file, Map.of());
		return pending.containsKey(id) ? pending.get(id) : file.m_items.get(id);
	}

	/** Writes (body null: deletes) an item, held back while a transaction is open. */
	private void write(MVDatabase.MVFile file, String id, String body) {
		if (m_pending != null) {
			m_pending.computeIfAbsent(file, f -> new LinkedHashMap<>()).put(id, body);
		} else if (body == null) {
			file.m_items.remove(id);
		} else {
			file.m_items.put(id, body);
		}
	}

	/** @return the items of a file as this session sees them (none for a null file) */
	private Map<String, String> view(MVDatabase.MVFile file) {
		Map<String, String> items = new LinkedHashMap<>(file == null ? Map.of() : file.m_items);
		if (file != null && m_pending != null) {
			m_pending.getOrDefault(file, Map.of()).forEach((id, body) -> {
				if (body == null) {
					items.remove(id);
				} else {
					items.put(id, body);
				}
			});
		}
		return items;
	}

	// ------------------------------------------------------------------ wire

	/**
	 * @return one CR-terminated line (ISO-8859-1) without the CR, null at the end of input; while
	 *         connecting, without the client-id exchange's bytes
	 */
	private String readLine() throws IOException {
		StringBuilder line = new StringBuilder();
		for (int b; (b = m_in.read()) >= 0;) {
			if (b == '\r') {
				return line.toString();
			}
			if (!m_connecting || !clientId(b)) {
				line.append((char) b);
			}
		}
		return null;
	}

	/** @return the next line, without the LF of a CR LF client; EOFException at the end of input */
	private String nextLine() throws IOException {
		String line = readLine();
		if (line == null) {
			throw new EOFException();
		}
		return line.startsWith("\n") ? line.substring(1) : line;
	}

	/**
	 * The client-id exchange MVIPHelper runs (telnet AUTHENTICATION negotiation), raw bytes ahead
	 * of the first CR: a byte b starting m_telnetSendBuffer (IAC DO AUTHENTICATION) is answered at
	 * once with m_clientIdRequest; one starting m_clientIdResponseHead is skipped with the id
	 * bytes (which hold no IAC SE) and m_clientIdResponseTail.
	 *
	 * @return true if b started one of them, now read; false, with nothing more read, if not
	 */
	private boolean clientId(int b) throws IOException {
		if (follows(b, MVIPConstants.m_telnetSendBuffer)) {
			m_out.write(MVIPConstants.m_clientIdRequest);
			m_out.flush();
			return true;
		}
		if (!follows(b, MVIPConstants.m_clientIdResponseHead)) {
			return false;
		}
		for (int next; (next = m_in.read()) >= 0;) {
			if (follows(next, MVIPConstants.m_clientIdResponseTail)) {
				return true;
			}
		}
		throw new EOFException();
	}

	/** @return true if b and the bytes after it are the sequence (then read), else false (none read) */
	private boolean follows(int b, byte[] sequence) throws IOException {
		if (b != (sequence[0] & 0xFF)) {
			return false;
		}
		m_in.mark(sequence.length);
		for (int i = 1; i < sequence.length; i++) {
			if (m_in.read() != (sequence[i] & 0xFF)) {
				m_in.reset();
				return false;
			}
		}
		return true;
	}

	/**
	 * Undoes MVSPConnector.escape in one left-to-right pass: the MVConstants sequences DLE DLE,
	 * DLE J and DLE M become DLE, LF and CR. Clients escape only for servers from 1.0.20 on.
	 */
	private String unescape(String line) {
		char dle = (char) MVConstants.ESC_DLE_SEQ[0];
		if (line.indexOf(dle) < 0 || !m_server.supports(1, 0, 20)) {
			return line;
		}
		String escaped = new String(new char[] { (char) MVConstants.ESC_DLE_SEQ[1], (char) MVConstants.ESC_LF_SEQ[1],
				(char) MVConstants.ESC_CR_SEQ[1] });
		String plain = dle + "\n\r";
		StringBuilder sb = new StringBuilder(line.length());
		for (int i = 0; i < line.length(); i++) {
			int which = line.charAt(i) == dle && i + 1 < line.length() ? escaped.indexOf(line.charAt(i + 1)) : -1;
			sb.append(which < 0 ? line.charAt(i) : plain.charAt(which));
			i += which < 0 ? 0 : 1;
		}
		return sb.toString();
	}

	private void reply(String payload) throws IOException {
		reply(payload, false);
	}

	private void reply(String payload, boolean error) throws IOException {
		frame(payload, error);
		m_out.flush();
	}

	/**
	 * Writes one framed reply: [MVSP000] (or [MVSP999]), a separator, the payload, a separator,
	 * [MVSP001]. A payload holding [MVSP001] goes as [MVSP500] with the marker written [MVSP@001].
	 */
	private void frame(String payload, boolean error) throws IOException {
		boolean escape = payload.contains(END);
		String start = (error ? ERROR_START : "") + (escape ? ESCAPED_START : error ? "" : START);
		write(start + SEPARATOR + (escape ? payload.replace(END, ESCAPED_END) : payload) + SEPARATOR + END);
	}

	/** Sends an error reply: command AM ERROR AM message AM details... */
	private void error(String command, String message, String... details) throws IOException {
		reply(command + AM + "ERROR" + AM + message + (details.length == 0 ? "" : AM + String.join(S_AM, details)), true);
	}

	private void write(String text) throws IOException {
		m_out.write(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Sends unframed text, as a telnet server does. */
	private void text(String text) throws IOException {
		write(text);
		m_out.flush();
	}

	private static String part(List<String> parts, int i) {
		return i < parts.size() ? parts.get(i) : "";
	}

	/** @return the text as a non-negative number, -1 if it is not one */
	private static int number(String text) {
		String s = text.strip();
		return s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
	}
}
