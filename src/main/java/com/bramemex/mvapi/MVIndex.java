package com.bramemex.mvapi;

import com.bramemex.mvapi.connector.MVConnector;
import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.i18n.Resources;
import com.bramemex.mvapi.utility.MVString;

/**
 * Traverses an index of a file. The constructor opens the index root; each fileKey call moves
 * from the current key and item id with an operator and takes the key and item id found.
 */
public class MVIndex {
	/**
	 * The connector of the connection the index was opened on.
	 */
	private MVConnector m_connector;
	private String m_fileName;
	private String m_indexName;
	/**
	 * The root handle the server returned.
	 */
	private int m_root;
	/**
	 * Whether the root is still open.
	 */
	private boolean m_isRootOpen;
	private String m_key;
	private String m_itemId;

	/**
	 * Opens the root of an index.
	 *
	 * @param connection    - an open connection
	 * @param indexFileName - the file the index belongs to
	 * @param indexName     - the name of the index
	 * @throws MVException ROOT_ERROR when the reply holds no root handle
	 */
	public MVIndex(MVConnection connection, String indexFileName, String indexName) throws MVException {
		m_connector = connection.getConnector();
		m_fileName = indexFileName;
		m_indexName = indexName;
		m_key = "";
		m_itemId = "";
		String root = MVString.extract(m_connector.root(indexFileName, indexName), 1);
		try {
			m_root = Integer.parseInt(root);
		} catch (NumberFormatException e) {
			throw new MVException(e, Resources.getText("root.error") + " " + indexFileName + " " + indexName, MVErrors.ROOT_ERROR);
		}
		m_isRootOpen = true;
	}

	public void setKey(String key) {
		m_key = key;
	}

	public String getKey() {
		return m_key;
	}

	public void setItemId(String itemId) {
		m_itemId = itemId;
	}

	public String getItemId() {
		return m_itemId;
	}

	public String getFileName() {
		return m_fileName;
	}

	public String getIndexName() {
		return m_indexName;
	}

	/**
	 * Moves in the index from the current key and item id. The reply is &lt;1&gt; status
	 * &lt;2&gt; key &lt;3&gt; item id; on status 0 the key and item id are taken.
	 *
	 * @param operator - the server's key operator
	 * @throws MVException KEY_INDEX_ERROR when the root is closed, KEY_ERROR on a nonzero status
	 */
	public void fileKey(String operator) throws MVException {
		if (!m_isRootOpen) {
			throw new MVException(Resources.getText("key.index.error"), MVErrors.KEY_INDEX_ERROR);
		}
		String reply = m_connector.key(m_root, operator, m_key, m_itemId);
		String status = MVString.extract(reply, 1);
		if (!status.equals("0")) {
			throw new MVException(Resources.getText("key.error") + " " + status, MVErrors.KEY_ERROR);
		}
		m_key = MVString.extract(reply, 2);
		m_itemId = MVString.extract(reply, 3);
	}

	/**
	 * Closes the root of the index.
	 */
	public void fileCloseRoot() throws MVException {
		m_connector.closeRoot(m_root);
		m_isRootOpen = false;
	}
}
