/*
 * Stand-in for an MVSP database server: no such server can be had here, so mvspstub answers
 * MVSPConnector itself, keeping real state from what its clients send. This file is its query
 * language, used by EXECUTE LIST/SORT, AQLQUERY GRID and the MVAPI.QUERY.STREAM streamed query:
 * item-id lists, WITH selections (] and [ wildcards, AND, OR, NOT), BY / BY-DSND sorts, TOP n and
 * ID-SUPP / (I. Every answer is computed from the items the asking session sees, its own
 * uncommitted transaction writes included.
 */
package mvspstub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One parsed query:
 * <pre>
 * [LIST|SORT] [DICT] file ["itemid"...] [name...]
 *     [WITH [NOT] name [op "value"...] [AND|OR [NOT] name [op "value"...]]...]...
 *     [BY name | BY-DSND name]... [TOP n] [ID-SUPP] [(options)]
 * </pre>
 * Names are the file's dictionary names. op is = EQ # NE &lt;&gt; &lt; LT &gt; GT &lt;= LE &gt;= GE.
 * With = and #, a value ending in ] matches values starting with the rest, one starting with [
 * values ending with it, both: values containing it. Several quoted values after an operator are
 * alternatives; a quoted value without an operator means =; a name alone means "not empty". A
 * multivalued attribute matches if any of its values does. AND binds tighter than OR; a further
 * WITH means AND. Without BY, items come in item-id order (explicit item ids: in the order
 * given); numbers compare by value.
 * <p>
 * Columns of LIST lines and AQL rows: the item id unless ID-SUPP or the I option is given, then
 * the named attributes, or with no names every attribute the dictionary defines, in attribute
 * order. Streamed rows hold exactly the named attributes (the item id when none are named).
 */
final class MVQuery {

	/** A query the stand-in cannot run: a syntax error, or a name the dictionary lacks. */
	static final class QueryException extends Exception {
		private static final long serialVersionUID = 1L;
		/** Whether the message is an unknown dictionary name; where the error is; the query. */
		final boolean m_unknownName;
		final String m_near;
		final String m_query;

		QueryException(String message, boolean unknownName, String near, String query) {
			super(message);
			m_unknownName = unknownName;
			m_near = near;
			m_query = query;
		}
	}

	/** A word, or a quoted string without its quotes. */
	private record Token(String text, boolean quoted) {
		String upper() {
			return quoted ? "" : text.toUpperCase(Locale.ROOT);
		}
	}

	/** One WITH condition: op is null for "not empty", else one of = # &lt; &gt; &lt;= &gt;=. */
	private static final class Condition {
		final String m_name;
		final boolean m_negate;
		String m_op;
		final List<String> m_values = new ArrayList<>();
		int m_attribute;

		Condition(String name, boolean negate) {
			m_name = name;
			m_negate = negate;
		}

		boolean matches(List<String> values) {
			return values.stream().anyMatch(this::test) != m_negate;
		}

		private boolean test(String value) {
			if (m_op == null) {
				return !value.isEmpty();
			}
			boolean hit = m_values.stream().anyMatch(wanted -> switch (m_op) {
				case "=", "#" -> like(value, wanted);
				case "<" -> MVDatabase.compareValues(value, wanted) < 0;
				case ">" -> MVDatabase.compareValues(value, wanted) > 0;
				case "<=" -> MVDatabase.compareValues(value, wanted) <= 0;
				default -> MVDatabase.compareValues(value, wanted) >= 0;
			});
			return hit != m_op.equals("#");
		}

		private static boolean like(String value, String pattern) {
			boolean lead = pattern.startsWith("[");
			boolean trail = pattern.endsWith("]") && pattern.length() > (lead ? 1 : 0);
			String core = pattern.substring(lead ? 1 : 0, trail ? pattern.length() - 1 : pattern.length());
			if (lead || trail) {
				return lead && trail ? value.contains(core) : lead ? value.endsWith(core) : value.startsWith(core);
			}
			return MVDatabase.compareValues(value, core) == 0;
		}
	}

	private static final Map<String, String> OPERATORS = Map.ofEntries(Map.entry("=", "="), Map.entry("EQ", "="),
			Map.entry("#", "#"), Map.entry("NE", "#"), Map.entry("<>", "#"), Map.entry("<", "<"), Map.entry("LT", "<"),
			Map.entry(">", ">"), Map.entry("GT", ">"), Map.entry("<=", "<="), Map.entry("LE", "<="), Map.entry(">=", ">="),
			Map.entry("GE", ">="));

	private final String m_text;
	private String m_file;
	private final List<String> m_columns = new ArrayList<>();
	private List<String> m_itemIds;
	/** The conditions (OR of AND groups) and the sort keys (name, true for descending). */
	private final List<List<Condition>> m_groups = new ArrayList<>();
	private final List<Map.Entry<String, Boolean>> m_sorts = new ArrayList<>();
	private int m_top = -1;
	private boolean m_idSupp;
	private boolean m_stream;

	private MVQuery(String text) {
		m_text = text;
	}

	/** @return the file the query reads ("DICT x" for a dictionary) */
	String file() {
		return m_file;
	}

	/** Parses a query, with or without a leading LIST or SORT. */
	static MVQuery parse(String text) throws QueryException {
		MVQuery q = new MVQuery(text);
		List<Token> tokens = tokenize(text);
		int i = !tokens.isEmpty() && List.of("LIST", "SORT").contains(tokens.get(0).upper()) ? 1 : 0;
		if (i >= tokens.size() || tokens.get(i).quoted()) {
			throw q.syntax("NO FILE NAME", i, tokens);
		}
		q.m_file = tokens.get(i++).text();
		if (q.m_file.equalsIgnoreCase("DICT")) {
			q.m_file = "DICT " + q.name(tokens, i++, "NO FILE NAME AFTER DICT");
		}
		while (i < tokens.size()) {
			Token token = tokens.get(i++);
			String word = token.upper();
			if (token.quoted()) {
				q.m_itemIds = q.m_itemIds == null ? new ArrayList<>() : q.m_itemIds;
				q.m_itemIds.add(token.text());
			} else if (word.startsWith("(") || word.equals("ID-SUPP")) {
				q.m_idSupp |= word.equals("ID-SUPP") || word.indexOf('I') >= 0;
			} else if (word.equals("WITH")) {
				if (q.m_groups.isEmpty()) {
					q.m_groups.add(new ArrayList<>());
				}
				i = q.parseCondition(tokens, i);
				while (i < tokens.size() && List.of("AND", "OR").contains(tokens.get(i).upper())) {
					if (tokens.get(i++).upper().equals("OR")) {
						q.m_groups.add(new ArrayList<>());
					}
					i = q.parseCondition(tokens, i);
				}
			} else if (word.equals("BY") || word.equals("BY-DSND")) {
				q.m_sorts.add(Map.entry(q.name(tokens, i++, word + " NEEDS A DICTIONARY NAME"), word.equals("BY-DSND")));
			} else if (word.equals("TOP")) {
				i = q.parseTop(tokens, i);
			} else if (word.equals("AND") || word.equals("OR")) {
				throw q.syntax(word + " WITHOUT A WITH BEFORE IT", i - 1, tokens);
			} else {
				q.m_columns.add(token.text());
			}
		}
		return q;
	}

	/**
	 * Builds the query of an MVAPI.QUERY.STREAM call from its parameters.
	 *
	 * @param selection "WITH ..." (WITH may be left out)
	 * @param sort "BY name ..." (BY may be left out)
	 * @param itemIds item ids separated by spaces
	 * @param names dictionary names separated by spaces: the attributes of each row
	 * @param keywords "TOP n", or empty
	 */
	static MVQuery forStream(String file, String selection, String sort, String itemIds, String names, String keywords)
			throws QueryException {
		String with = selection.strip();
		String by = sort.strip();
		with = with.isEmpty() || with.toUpperCase(Locale.ROOT).startsWith("WITH ") ? with : "WITH " + with;
		by = by.isEmpty() || by.toUpperCase(Locale.ROOT).startsWith("BY") ? by : "BY " + by;
		MVQuery q = parse(file.strip() + " " + with + " " + by);
		if (!q.m_columns.isEmpty() || q.m_itemIds != null) {
			throw q.syntax("UNEXPECTED WORDS IN SELECTION OR SORT", 0, tokenize(q.m_text));
		}
		q.m_stream = true;
		q.m_itemIds = itemIds.isBlank() ? null : List.of(itemIds.strip().split("\\s+"));
		q.m_columns.addAll(names.isBlank() ? List.of() : List.of(names.strip().split("\\s+")));
		List<Token> tokens = tokenize(keywords);
		for (int i = 0; i < tokens.size(); i = q.parseTop(tokens, i + 1)) {
			if (!tokens.get(i).upper().equals("TOP")) {
				throw q.syntax("UNKNOWN KEYWORD " + tokens.get(i).text(), i, tokens);
			}
		}
		return q;
	}

	/** Runs the query on the items and dictionary the session sees: a row of column values per item. */
	List<String[]> run(Map<String, String> items, Map<String, String> dict) throws QueryException {
		List<Integer> columns = new ArrayList<>();
		if (m_stream ? m_columns.isEmpty() : !m_idSupp) {
			columns.add(0);
		}
		for (String name : m_columns) {
			columns.add(attribute(dict, name));
		}
		if (!m_stream && m_columns.isEmpty()) {
			dict.keySet().stream().map(name -> MVDatabase.attributeOf(dict, name)).filter(n -> n > 0).distinct().sorted()
					.forEach(columns::add);
		}
		for (List<Condition> group : m_groups) {
			for (Condition c : group) {
				c.m_attribute = attribute(dict, c.m_name);
			}
		}
		Comparator<String> order = (a, b) -> 0;
		for (Map.Entry<String, Boolean> sort : m_sorts) {
			int n = attribute(dict, sort.getKey());
			int direction = sort.getValue() ? -1 : 1;
			order = order.thenComparing((a, b) -> direction * MVDatabase.compareValues(
					MVDatabase.field(value(a, items.get(a), n), MVDatabase.VM, 1),
					MVDatabase.field(value(b, items.get(b), n), MVDatabase.VM, 1)));
		}

		List<String> ids = new ArrayList<>(m_itemIds != null ? m_itemIds : items.keySet());
		ids.removeIf(id -> !items.containsKey(id) || !selected(id, items.get(id)));
		if (m_itemIds == null) {
			ids.sort(MVDatabase.VALUE_ORDER);
		}
		ids.sort(order);
		List<String[]> rows = new ArrayList<>();
		for (String id : ids.subList(0, m_top >= 0 ? Math.min(m_top, ids.size()) : ids.size())) {
			rows.add(columns.stream().map(n -> value(id, items.get(id), n)).toArray(String[]::new));
		}
		return rows;
	}

	/** @return attribute n of an item, the item id for 0 */
	static String value(String id, String item, int n) {
		return n == 0 ? id : MVDatabase.field(item, MVDatabase.AM, n);
	}

	private boolean selected(String id, String item) {
		return m_groups.isEmpty() || m_groups.stream().anyMatch(group -> group.stream()
				.allMatch(c -> c.matches(MVDatabase.split(value(id, item, c.m_attribute), MVDatabase.VM))));
	}

	private int attribute(Map<String, String> dict, String name) throws QueryException {
		int n = MVDatabase.attributeOf(dict, name);
		if (n < 0) {
			throw new QueryException(name, true, "", m_text);
		}
		return n;
	}

	/** Parses a condition into the last OR group; returns the index after it. */
	private int parseCondition(List<Token> tokens, int i) throws QueryException {
		boolean negate = i < tokens.size() && List.of("NOT", "NO").contains(tokens.get(i).upper());
		Condition c = new Condition(name(tokens, negate ? ++i : i, "WITH NEEDS A DICTIONARY NAME"), negate);
		i++;
		if (i < tokens.size() && OPERATORS.containsKey(tokens.get(i).upper())) {
			c.m_op = OPERATORS.get(tokens.get(i++).upper());
			if (i >= tokens.size() || !tokens.get(i).quoted()) {
				throw syntax("A QUOTED VALUE MUST FOLLOW " + tokens.get(i - 1).text(), i, tokens);
			}
		} else if (i < tokens.size() && tokens.get(i).quoted()) {
			c.m_op = "=";
		}
		while (c.m_op != null && i < tokens.size() && tokens.get(i).quoted()) {
			c.m_values.add(tokens.get(i++).text());
		}
		m_groups.get(m_groups.size() - 1).add(c);
		return i;
	}

	/** @return the word at i, which must be there and not quoted */
	private String name(List<Token> tokens, int i, String message) throws QueryException {
		if (i >= tokens.size() || tokens.get(i).quoted()) {
			throw syntax(message, i, tokens);
		}
		return tokens.get(i).text();
	}

	private int parseTop(List<Token> tokens, int i) throws QueryException {
		if (i >= tokens.size() || !tokens.get(i).text().matches("\\d{1,9}")) {
			throw syntax("TOP NEEDS A NUMBER", i, tokens);
		}
		m_top = Integer.parseInt(tokens.get(i).text());
		return i + 1;
	}

	private QueryException syntax(String message, int at, List<Token> tokens) {
		List<String> near = tokens.subList(Math.min(at, tokens.size()), Math.min(at + 3, tokens.size())).stream()
				.map(Token::text).toList();
		String where = near.isEmpty() ? "AT END OF QUERY" : "NEAR " + String.join(" ", near);
		return new QueryException(message, false, where, m_text);
	}

	/** Splits a query into words, "quoted" or 'quoted' strings and (options). */
	private static List<Token> tokenize(String text) throws QueryException {
		List<Token> tokens = new ArrayList<>();
		for (int i = 0, n = text.length(); i < n;) {
			char c = text.charAt(i);
			int end;
			if (Character.isWhitespace(c)) {
				end = i + 1;
			} else if (c == '"' || c == '\'') {
				end = text.indexOf(c, i + 1);
				if (end < 0) {
					throw new QueryException("UNTERMINATED STRING", false, "NEAR " + text.substring(i), text);
				}
				tokens.add(new Token(text.substring(i + 1, end++), true));
			} else {
				end = c == '(' ? text.indexOf(')', i) : i;
				end = end < 0 ? n : end;
				while (c != '(' && end < n && " \t\"'".indexOf(text.charAt(end)) < 0) {
					end++;
				}
				tokens.add(new Token(text.substring(i, end).strip(), false));
				end += c == '(' && end < n ? 1 : 0;
			}
			i = end;
		}
		return tokens;
	}
}
