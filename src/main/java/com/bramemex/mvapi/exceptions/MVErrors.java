/*
 * Holds numeric error codes, fixed server reply prefixes and raiseServerError, which turns a
 * failed server reply into an MVException with a localized message from Resources and one of these
 * codes. raiseServerError never returns normally: it tests the reply against the prefixes in a
 * fixed order and throws on the first match, falling back to SERVER_ERROR. Some checks look at
 * field 3 of the reply, some at the start of the whole reply, and the last ones anywhere in the
 * raw buffer.
 */
package com.bramemex.mvapi.exceptions;

import com.bramemex.mvapi.i18n.Resources;
import com.bramemex.mvapi.utility.MVString;

public class MVErrors {

   /**
    * Error codes given to MVException and returned by its getErrorCode.
    */
   public static final int URL_PARSE_ERROR = 1000;
   public static final int NOT_CONNECTED = 1001;
   public static final int CALL_RETURNED_ERROR = 1002;
   public static final int RESULT_SET_INVALID_ROW = 1003;
   public static final int RESULT_SET_EOF = 1004;
   public static final int RESULT_SET_EMPTY = 1005;
   public static final int CONNECTION_ERROR = 1006;
   public static final int INVALID_ACCOUNT_OR_PASSWORD = 1007;
   public static final int SOCKET_IO_ERROR = 1008;
   public static final int MVSP_ACCOUNT_MAINT_ERROR = 1009;
   public static final int EXECUTE_CMD_NULL = 1010;
   public static final int CALL_SUBNAME_NULL = 1011;
   public static final int STREAM_OPEN_ERROR = 1012;
   public static final int STREAM_HEADER_READ_ERROR = 1013;
   public static final int ITEM_BYTE_COUNT_ERROR = 1014;
   public static final int MVSP_PROTOCOL_ERROR = 1015;
   public static final int STREAM_NOT_OPEN = 1016;
   public static final int INVALID_USER_OR_PASSWORD = 1017;
   public static final int FILE_NOT_FOUND = 1018;
   public static final int ADI_NOT_FOUND = 1019;
   public static final int EXECUTION_ABORTED = 1020;
   public static final int AQL_ERROR = 1021;
   public static final int COLUMN_NOT_FOUND = 1022;
   public static final int SERVER_ERROR =  1023;
   public static final int SERVER_CONNECT =  1024;
   public static final int TOO_MANY_USERS = 1025;
   public static final int ROOT_FILE_NULL = 1026;
   public static final int ROOT_ERROR = 1027;
   public static final int KEY_ERROR = 1028;
   public static final int KEY_INDEX_ERROR = 1029;
   public static final int TRX_NOT_SUPPORTED = 1100;

   public static final int CONNPOOL_ALREADY_OPEN = 2000;
   public static final int CONNPOOL_INVALID_PARAMS = 2001;


   /**
    * Text prefixes compared with server replies in raiseServerError.
    */
   public static final String S_FILE_NOT_FOUND = "ERROR: UNABLE TO OPEN";
   public static final String S_ADI_NOT_FOUND = "ERROR: UNABLE TO READ ADI";
   public static final String S_INVALID_USER = "INVALID USERNAME OR PASSWORD";
   public static final String S_INVALID_ACCOUNT = "INVALID USERNAME OR PASSWORD";
   public static final String S_EXECUTION_ABORTED = "EXECUTION ABORTED";
   public static final String S_AQL_ERROR = "ERROR: UNEXPECTED RETURN CODE FROM AQL";
   public static final String S_SUB_NOT_IN_MD = "ERROR: DOES NOT EXIST IN THE MASTER DICTIONARY OF THIS ACCOUNT";
   public static final String S_SUB_FILE_NOT_FOUND = "ERROR: UNABLE TO OPEN DICT";
   public static final String S_SUB_NOT_BIN = "ERROR: NOT A BINARY ITEM";
   public static final String S_SUB_NOT_CAT = "ERROR: NOT A CATALOGED SUBROUTINE";
   public static final String S_TOO_MANY_USERS = "Too many users";

   public static final int MV_FILE_NOT_FOUND = 201;
   public static final int MV_ITEM_NOT_FOUND = 202;

   public static final String S_USER_LIC_EXCEEDED = "user licenses exceeded";   

   /**
    * result is the delimited reply read with MVString.extract; field 3 holds the response text and
    * fields 4 to 6 hold details. buffer is the raw server text, used for the abort message and the
    * user-limit checks.
    */
   public static void raiseServerError(String result, String buffer) throws MVException {
       String response = MVString.extract(result, 3);

       // Order matters because the first matching check throws, so a reply is classified by the
       // earliest test it passes.
       if (response.startsWith(S_FILE_NOT_FOUND)) {
           // Field 4 of the reply is placed in front of the localized file-not-found text.
           throw new MVException(MVString.extract(result,4) + " " + Resources.getText("file.not.found"),FILE_NOT_FOUND);
       }

       if (response.startsWith(S_ADI_NOT_FOUND)) {
           throw new MVException(MVString.extract(result,4) + " " +Resources.getText("adi.not.found"),ADI_NOT_FOUND);
       }

       if (result.startsWith(S_INVALID_USER)) {
           throw new MVException(Resources.getText("invalid.user.or.password"), INVALID_USER_OR_PASSWORD);
       }

       if (result.startsWith(S_INVALID_ACCOUNT)) {
           throw new MVException(Resources.getText("logto.invalid.account"), INVALID_ACCOUNT_OR_PASSWORD);
       }

       if (response.startsWith(S_AQL_ERROR)) {
           // The AQL message puts the localized heading and fields 4, 5 and 6 on separate lines,
           // joined with the platform line separator.
           String ls = System.getProperty("line.separator");
           StringBuilder sb = new StringBuilder();
           sb.append(Resources.getText("aql.error")).append(ls);
           sb.append(MVString.extract(result,4)).append(ls);
           sb.append(MVString.extract(result,5)).append(ls);
           sb.append(MVString.extract(result,6));

           throw new MVException(sb.toString(),AQL_ERROR);
       }

       if (result.startsWith(S_EXECUTION_ABORTED)) {

           // keep only the server text before the [MVSP999] marker
           String serverError = null;
           // For buffer "ABC [MVSP999]" pos is 4 and substring(0, 3) gives "ABC", so the one
           // character just before the marker is dropped as well. A marker at index 0, or no
           // marker at all, keeps the whole buffer.
           int pos = buffer.indexOf("[MVSP999]");
           if (pos > 0) {
               serverError = buffer.substring(0,pos - 1);
           } else {
               serverError = buffer;
           }
           throw new MVException(Resources.getText("execution.aborted") + ":" + serverError, 
                   EXECUTION_ABORTED);
       }

       // Both phrases map to the same too.many.users text and the TOO_MANY_USERS code.
       if (buffer.contains(S_TOO_MANY_USERS)) {
           throw new MVException(Resources.getText("too.many.users"),
                   TOO_MANY_USERS);
       }
       if (buffer.contains(S_USER_LIC_EXCEEDED)) {
           throw new MVException(Resources.getText("too.many.users"),
                   TOO_MANY_USERS);
       }
       // Reached only when no check matched. The localized text is joined directly to field 3 with
       // no separator, then a space and the whole buffer follow.
       throw new MVException(Resources.getText("server.error") + response + " " + buffer, SERVER_ERROR);
   }
}
